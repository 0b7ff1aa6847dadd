package com.alreza.locate.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmaps the app draws itself: a line of text as an image, avatars ready for upload, and map
 * markers made of an avatar on a pin background.
 */
public class TextBitmapUtils {
    /** Longest side of an uploaded avatar, in pixels. */
    private static final int AVATAR_SIZE = 200;

    /** One line of white text of the given size on a transparent bitmap that just fits it. */
    public static Bitmap createTextBitmap(int textPx, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textPx);
        paint.setColor(Color.WHITE);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }

    /**
     * A new square avatar: the centre of the image, scaled down to at most AVATAR_SIZE pixels.
     * The source bitmap is left as it is.
     */
    public static Bitmap processBitmap(Bitmap source) {
        int side = Math.min(source.getWidth(), source.getHeight());
        int target = Math.min(side, AVATAR_SIZE);
        Bitmap result = Bitmap.createBitmap(target, target, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(source.getWidth() - side) / 2f, -(source.getHeight() - side) / 2f);
        matrix.postScale(target / (float) side, target / (float) side);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * A map marker: the background with the avatar drawn as a circle inside it. The four fractions
     * of the background's width and height bound the avatar's place (left, right, top, bottom);
     * the circle is the largest that fits there, centred across and at the top. reverse draws the
     * avatar in grey (an offline member).
     */
    public static Bitmap composeMarker(Bitmap avatar, Bitmap bg, float left, float right, float top, float bottom, boolean reverse) {
        int width = bg.getWidth();
        int height = bg.getHeight();
        Bitmap marker = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(marker);
        canvas.drawBitmap(bg, 0, 0, null);
        float areaLeft = left * width;
        float areaWidth = (right - left) * width;
        float diameter = Math.min(areaWidth, (bottom - top) * height);
        float cx = areaLeft + areaWidth / 2;
        float cy = top * height + diameter / 2;
        float scale = diameter / Math.min(avatar.getWidth(), avatar.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - avatar.getWidth() * scale / 2, cy - avatar.getHeight() * scale / 2);
        BitmapShader shader = new BitmapShader(avatar, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        if (reverse) {
            ColorMatrix grey = new ColorMatrix();
            grey.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(grey));
        }
        canvas.drawCircle(cx, cy, diameter / 2, paint);
        return marker;
    }
}
