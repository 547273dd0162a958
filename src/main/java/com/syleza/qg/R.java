package com.syleza.qg;

public final class R {
    public static final class attr {
        public static final int adSize=0x7f010071;
        public static final int adSizes=0x7f010072;
        public static final int adUnitId=0x7f010073;
        public static final int circleCrop=0x7f010126;
        public static final int imageAspectRatio=0x7f010125;
        public static final int imageAspectRatioAdjust=0x7f010124;
    }
    public static final class string {
        public static final int accept=0x7f080066;
        public static final int auth_google_play_services_client_facebook_display_name=0x7f080097;
        public static final int auth_google_play_services_client_google_display_name=0x7f080098;
        public static final int common_google_play_services_api_unavailable_text=0x7f080026;
        public static final int common_google_play_services_enable_button=0x7f080027;
        public static final int common_google_play_services_enable_text=0x7f080028;
        public static final int common_google_play_services_enable_title=0x7f080029;
        public static final int common_google_play_services_install_button=0x7f08002b;
        public static final int common_google_play_services_install_text_phone=0x7f08002c;
        public static final int common_google_play_services_install_text_tablet=0x7f08002d;
        public static final int common_google_play_services_install_title=0x7f08002e;
        public static final int common_google_play_services_invalid_account_text=0x7f08002f;
        public static final int common_google_play_services_invalid_account_title=0x7f080030;
        public static final int common_google_play_services_network_error_text=0x7f080032;
        public static final int common_google_play_services_network_error_title=0x7f080033;
        public static final int common_google_play_services_notification_ticker=0x7f080035;
        public static final int common_google_play_services_sign_in_failed_text=0x7f080036;
        public static final int common_google_play_services_sign_in_failed_title=0x7f080037;
        public static final int common_google_play_services_unknown_issue=0x7f080038;
        public static final int common_google_play_services_unsupported_text=0x7f080039;
        public static final int common_google_play_services_unsupported_title=0x7f08003a;
        public static final int common_google_play_services_update_button=0x7f08003b;
        public static final int common_google_play_services_update_text=0x7f08003c;
        public static final int common_google_play_services_update_title=0x7f08003d;
        public static final int common_google_play_services_updating_text=0x7f08003e;
        public static final int common_google_play_services_updating_title=0x7f08003f;
        public static final int common_open_on_phone=0x7f080040;
        public static final int common_signin_button_text=0x7f080041;
        public static final int common_signin_button_text_long=0x7f080042;
        public static final int create_calendar_message=0x7f08009e;
        public static final int create_calendar_title=0x7f08009f;
        public static final int decline=0x7f0800a0;
        public static final int store_picture_message=0x7f0800d6;
        public static final int store_picture_title=0x7f0800d7;
    }
    public static final class style {
        public static final int Theme_IAPTheme=0x7f0b012c;
    }
    public static final class id {
        public static final int actions=0x7f0f022c;
        public static final int adjust_height=0x7f0f004b;
        public static final int adjust_width=0x7f0f004c;
        public static final int line1=0x7f0f021a;
        public static final int qg_app_icon_image=0x7f0f0229;
        public static final int qg_carousel_1=0x7f0f0226;
        public static final int qg_carousel_2=0x7f0f0227;
        public static final int qg_message=0x7f0f022b;
        public static final int qg_next_button=0x7f0f022d;
        public static final int qg_notification_image_full_content_view=0x7f0f0228;
        public static final int qg_prev_button=0x7f0f022e;
        public static final int qg_status_bar_slider_content=0x7f0f0225;
        public static final int qg_title=0x7f0f022a;
        public static final int standard=0x7f0f007e;
        public static final int none=0x7f0f001f;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f0c0006;
    }
    public static final class drawable {
        public static final int avatar=0x7f020066;
        public static final int common_full_open_on_phone=0x7f0200a1;
        public static final int common_ic_googleplayservices=0x7f0200a2;
        public static final int qg_next_button=0x7f020500;
        public static final int qg_prev_button=0x7f020501;
    }
    public static final class layout {
        public static final int qg_carousel=0x7f0400aa;
        public static final int qg_full_content_view=0x7f0400ab;
    }
    public static final class color {
        public static final int common_action_bar_splitter=0x7f0e003c;
    }
    public static final class styleable {
        /**
          @see #AdsAttrs_adSize
          @see #AdsAttrs_adSizes
          @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs={
                0x7f010071, 0x7f010072,
                0x7f010073
        };
        /**
          <p>This symbol is the offset where the {@link com.syleza.qg.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @see #AdsAttrs
         */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.syleza.qg.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @see #AdsAttrs
         */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.syleza.qg.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.

          @see #AdsAttrs
         */
        public static final int AdsAttrs_adUnitId = 2;
        /**
    @see #LoadingImageView_circleCrop
    @see #LoadingImageView_imageAspectRatio
    @see #LoadingImageView_imageAspectRatioAdjust
   */
  public static final int[] LoadingImageView = {
    0x7f010124, 0x7f010125, 0x7f010126
  };
  /**
    <p>This symbol is the offset where the {@link com.syleza.qg.R.attr#circleCrop}
    attribute's value can be found in the {@link #LoadingImageView} array.
   */
  public static final int LoadingImageView_circleCrop = 2;
  /**
    <p>This symbol is the offset where the {@link com.syleza.qg.R.attr#imageAspectRatio}
    attribute's value can be found in the {@link #LoadingImageView} array.
   */
  public static final int LoadingImageView_imageAspectRatio = 1;
  /**
    <p>This symbol is the offset where the {@link com.syleza.qg.R.attr#imageAspectRatioAdjust}
    attribute's value can be found in the {@link #LoadingImageView} array.
   */
  public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    };
}
