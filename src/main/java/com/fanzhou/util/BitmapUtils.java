/*
 * Scales a bitmap to a target height or width while keeping its aspect ratio, returning a new
 * filtered bitmap from Bitmap.createScaledBitmap.
 */
package com.fanzhou.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * A copy of src scaled to the given height, keeping its aspect ratio.
     */
    public static Bitmap scaleToHeight(Bitmap src, int height) {
        // Multiplying before dividing keeps precision: 400x300 scaled to height 150 gives
        // 400*150/300 = 200. The minimum of 1 keeps a very narrow result from reaching width 0.
        int width = Math.max(1, src.getWidth() * height / src.getHeight());
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * A copy of src scaled to the given width, keeping its aspect ratio.
     */
    public static Bitmap scaleToWidth(Bitmap src, int width) {
        // For example, 400x300 scaled to width 100 gives 300*100/400 = 75.
        int height = Math.max(1, src.getHeight() * width / src.getWidth());
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
