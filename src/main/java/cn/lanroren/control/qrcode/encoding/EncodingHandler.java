/*
 * Renders text as a QR code bitmap with zxing, mapping each module of the BitMatrix to one opaque
 * black or white pixel.
 */
package cn.lanroren.control.qrcode.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Makes QR code images.
 */
public class EncodingHandler {

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    /** A square black-on-white QR code of text (UTF-8), widthAndHeight pixels wide. */
    public static Bitmap createQRCode(String text, int widthAndHeight) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
        // UTF-8 lets non-ASCII text be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The size is read back from the matrix, because the writer can return more than the
        // requested size when the code needs it.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major: with a width of 300, the point (5, 2) is at index 605.
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
