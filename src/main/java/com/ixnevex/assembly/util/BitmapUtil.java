/*
 * Scales a bitmap to exactly the given width and height, with filtering.
 */
package com.ixnevex.assembly.util;

import android.graphics.Bitmap;

public class BitmapUtil {
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
