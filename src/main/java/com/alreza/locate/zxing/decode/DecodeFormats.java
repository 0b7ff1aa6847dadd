package com.alreza.locate.zxing.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.EnumSet;

/**
 * The barcode formats the scanner reads, in three groups. Gallery pictures are decoded with
 * BASE_FORMATS and EXTRA_FORMATS only: the one-dimensional barcodes of CAMERA_ONLY_FORMATS are
 * read from the live camera, where a miss is simply retried on the next frame.
 */
public class DecodeFormats {
    /**
     * QR codes: group, member and device codes of the app.
     */
    public static final Collection<BarcodeFormat> BASE_FORMATS = EnumSet.of(BarcodeFormat.QR_CODE);

    /**
     * Product and industrial one-dimensional barcodes, such as the serial label on a device.
     */
    public static final Collection<BarcodeFormat> CAMERA_ONLY_FORMATS = EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    /**
     * Other two-dimensional codes.
     */
    public static final Collection<BarcodeFormat> EXTRA_FORMATS = EnumSet.of(
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.AZTEC, BarcodeFormat.PDF_417);
}
