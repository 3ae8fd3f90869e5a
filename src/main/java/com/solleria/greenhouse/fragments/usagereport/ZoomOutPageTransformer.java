/*
 * The ViewPager calls this for each page as it scrolls, passing position 0 for the centred page
 * and 1 or -1 for a page one full width away.
 */
package com.solleria.greenhouse.fragments.usagereport;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they move off centre, and grow back as they come in.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else {
            // Example: at position 0.1 the scale is max(0.85, 0.9) = 0.9 and the alpha is 0.5 +
            // (0.05 / 0.15) × 0.5 ≈ 0.667. From |position| 0.15 outward, the scale holds at 0.85
            // and the alpha at 0.5.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                // The shift moves a shrunken page back toward the centre, partly closing the gap
                // that scaling leaves.
                page.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                page.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
