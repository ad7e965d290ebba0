/*
 * Converts a ZXing bit matrix into an Android bitmap of the same size, with one pixel per module,
 * in a single pass over the rows and columns.
 */
package com.fenletro.app.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

public final class MatrixToImageWriter {

    private MatrixToImageWriter() {
    }

    /** The matrix as a bitmap: set modules black, the rest white. */
    public static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so (x, y) lands at index y * width + x. In a
                // 3-wide matrix, (1, 2) is index 7.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
