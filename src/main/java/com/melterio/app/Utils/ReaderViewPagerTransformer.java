package com.melterio.app.Utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animations. SLIDE_OVER: the next page slides over the current one, which stays in place,
 * shrinks and fades. ZOOM: pages shrink and fade as they move away from the centre.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    public enum TransformType {
        SLIDE_OVER,
        ZOOM
    }

    private final TransformType mTransformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        mTransformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        float alpha = 1;
        float scale = 1;
        float translationX = 0;

        switch (mTransformType) {
            case SLIDE_OVER:
                // Only the page leaving to the left is held back; the incoming page moves normally.
                if (position < 0 && position > -1) {
                    scale = 1 - (1 - MIN_SCALE) * -position;
                    alpha = Math.max(MIN_ALPHA, 1 + position);
                    translationX = page.getWidth() * -position;
                }
                break;
            case ZOOM:
                if (position >= -1 && position <= 1) {
                    scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
                    alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);
                    // Pulls the shrunk page back towards the centre.
                    float horzMargin = page.getWidth() * (1 - scale) / 2;
                    translationX = position < 0 ? horzMargin : -horzMargin;
                }
                break;
        }

        page.setAlpha(alpha);
        page.setTranslationX(translationX);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
