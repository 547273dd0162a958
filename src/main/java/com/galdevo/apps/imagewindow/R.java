package com.galdevo.apps.imagewindow;

public final class R {
    public static final class styleable {
        public static final int[] ImageWindow = {
            0x7f01011b, 0x7f01011c, 0x7f01011d, 0x7f01011e,
            0x7f01011f, 0x7f010120
        };
        /**
          <p>This symbol is the offset where the {@link com.galdevo.apps.imagewindow.R.attr#close_size}
          attribute's value can be found in the {@link #ImageWindow} array.


          @see #ImageWindow_close_size
         */
        public static final int ImageWindow_close_size = 0;
        /**
          <p>This symbol is the offset where the {@link com.galdevo.apps.imagewindow.R.attr#close_margin}
          attribute's value can be found in the {@link #ImageWindow} array.


          @see #ImageWindow_close_margin
         */
        public static final int ImageWindow_close_margin = 1;
        /**
          <p>This symbol is the offset where the {@link com.galdevo.apps.imagewindow.R.attr#close_color}
          attribute's value can be found in the {@link #ImageWindow} array.


          @see #ImageWindow_close_color
         */
        public static final int ImageWindow_close_color = 2;
        /**
          <p>This symbol is the offset where the {@link com.galdevo.apps.imagewindow.R.attr#corner_radius_image_window}
          attribute's value can be found in the {@link #ImageWindow} array.


          @see #ImageWindow_corner_radius_image_window
         */
        public static final int ImageWindow_corner_radius_image_window = 3;
        /**
          <p>This symbol is the offset where the {@link com.galdevo.apps.imagewindow.R.attr#image_margin}
          attribute's value can be found in the {@link #ImageWindow} array.


          @see #ImageWindow_image_margin
         */
        public static final int ImageWindow_image_margin = 4;
        /**
          <p>This symbol is the offset where the {@link com.galdevo.apps.imagewindow.R.attr#close_icon}
          attribute's value can be found in the {@link #ImageWindow} array.


          @see #ImageWindow_close_icon
         */
        public static final int ImageWindow_close_icon = 5;
    };
    public static final class drawable {
        public static final int close_button_drawable=0x7f02008e;
        public static final int ic_action_close=0x7f020424;
    }
    public static final class attr {
        public static final int close_color=0x7f01011d;
        public static final int close_icon=0x7f010120;
        public static final int close_margin=0x7f01011c;
        public static final int close_size=0x7f01011b;
        public static final int corner_radius_image_window=0x7f01011e;
        public static final int image_margin=0x7f01011f;
    }
    public static final class id {
        public static final int closeId=0x7f0f0006;
    }
}
