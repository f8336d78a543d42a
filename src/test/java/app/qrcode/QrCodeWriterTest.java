/*
 * Checks QrCodeWriter by round trip: the encoded matrix is drawn as black and white pixels and
 * read back with ZXing's QRCodeReader. A margin hint must also give a matrix of the expected size
 * with a clear border.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.Test;

public class QrCodeWriterTest {

    @Test
    public void encodesTextThatDecodesBack() throws Exception {
        BitMatrix matrix = new QrCodeWriter().encode("PASS-0001|2026-12-16 10:00", BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Pixels are row-major ARGB, black for a set module and white otherwise, which is
                // the layout RGBLuminanceSource reads.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels)));
        assertEquals("PASS-0001|2026-12-16 10:00", new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    public void honoursTheMarginHint() throws Exception {
        // A short text fits a 21-module code: one module of margin on each side gives 23.
        BitMatrix matrix = new QrCodeWriter().encode("A1", BarcodeFormat.QR_CODE, 0, 0,
                Collections.singletonMap(EncodeHintType.MARGIN, 1));
        assertEquals(23, matrix.getWidth());
        // (0,0) lies in the one-module margin and must be clear; (1,1) is the first module of the
        // top-left finder pattern, which is always dark.
        assertFalse(matrix.get(0, 0));
        assertTrue(matrix.get(1, 1));
    }
}
