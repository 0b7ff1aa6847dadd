package com.alreza.locate.zxing.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Gives zxing the brightness of every pixel of a picture, so a QR code chosen from the gallery is
 * decoded without the camera.
 */
public class BitmapLuminanceSource extends LuminanceSource {
    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int red = (pixel >> 16) & 0xff;
            int green = (pixel >> 8) & 0xff;
            int blue = pixel & 0xff;
            // Green counts twice, as the eye sees it brightest; a transparent pixel reads as white.
            if (((pixel >> 24) & 0xff) == 0) {
                luminances[i] = (byte) 0xff;
            } else {
                luminances[i] = (byte) ((red + 2 * green + blue) / 4);
            }
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }
}
