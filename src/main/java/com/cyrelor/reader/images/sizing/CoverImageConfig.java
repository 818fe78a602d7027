/*
 * Gives the width at which covers are requested, through one shared instance; each getImageSize
 * call reads the display width in pixels afresh from the Resources passed in.
 */
package com.cyrelor.reader.images.sizing;

import android.content.res.Resources;

/**
 * The size at which covers are requested: the screen's width.
 */
public class CoverImageConfig {

    private static final CoverImageConfig INSTANCE = new CoverImageConfig();

    public static CoverImageConfig getInstance() {
        return INSTANCE;
    }

    /**
     * WorkGridAdapter divides this width by three for its grid cells.
     */
    public ImageSize getImageSize(Resources resources) {
        return new ImageSize(resources.getDisplayMetrics().widthPixels);
    }

    public static class ImageSize {
        public final int width;

        ImageSize(int width) {
            this.width = width;
        }
    }
}
