package com.alreza.locate.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes the app shows and shares. The code text says what the ID is, so a scan can tell a
 * group from a person or a device: "group:&lt;GID&gt;", "device:&lt;UID&gt;" or "user:&lt;UID&gt;".
 */
public class QrCodeUtils {
    public static final String PREFIX_GROUP = "group:";
    public static final String PREFIX_DEVICE = "device:";
    public static final String PREFIX_USER = "user:";
    private static final int SIZE = 500;

    /**
     * @param color        colour of the dark modules; 0 gives black
     * @param isDeviceType the ID is a device's (ignored when isGroup)
     * @param isGroup      the ID is a group's
     * @param content      the ID
     * @return the code on a white square, or null when content is empty or cannot be encoded
     */
    public static Bitmap createQrCode(int color, boolean isDeviceType, boolean isGroup, String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        String text = (isGroup ? PREFIX_GROUP : isDeviceType ? PREFIX_DEVICE : PREFIX_USER) + content;
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        } catch (WriterException e) {
            return null;
        }
        int dark = color == 0 ? Color.BLACK : color;
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? dark : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
