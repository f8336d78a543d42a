/*
 * Turns text into a QR code bitmap through ZXing's Writer interface. encode checks its arguments
 * and reads the error correction level and margin from the hints. ZXing's Encoder then builds the
 * module grid, and renderMatrix scales that grid into a BitMatrix at least as large as requested,
 * centred inside a quiet zone.
 */
package app.qrcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrCodeWriter implements Writer {
    /**
     * Each dark module becomes a square of moduleSize pixels. Example: a 21x21 grid with quietZone
     * 4 and a 200x200 request gives a total of 29, a moduleSize of 200/29 = 6 and padding of
     * (200-126)/2 = 37 on each side.
     */
    private static BitMatrix renderMatrix(QRCode qrCode, int width, int height, int quietZone) {
        ByteMatrix matrix = qrCode.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int sourceWidth = matrix.getWidth();
        int sourceHeight = matrix.getHeight();
        int totalSourceWidth = sourceWidth + (quietZone << 1);
        int totalSourceHeight = sourceHeight + (quietZone << 1);
        // The output never shrinks below the grid plus its margins, so a 0x0 request for a 21x21
        // grid yields a 29x29 image with one pixel per module.
        int outputWidth = Math.max(width, totalSourceWidth);
        int outputHeight = Math.max(height, totalSourceHeight);
        // Taking the smaller ratio keeps modules square. Integer division leaves spare pixels,
        // which the padding below splits evenly between the two sides.
        int moduleSize = Math.min(outputWidth / totalSourceWidth, outputHeight / totalSourceHeight);
        int leftPadding = (outputWidth - (sourceWidth * moduleSize)) / 2;
        int topPadding = (outputHeight - (sourceHeight * moduleSize)) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        int outputY = topPadding;
        for (int y = 0; y < sourceHeight; y++) {
            int outputX = leftPadding;
            for (int x = 0; x < sourceWidth; x++) {
                if (matrix.get(x, y) == 1) {
                    output.setRegion(outputX, outputY, moduleSize, moduleSize);
                }
                outputX += moduleSize;
            }
            outputY += moduleSize;
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        // These defaults are the lowest error correction level, L, and a four-module margin. They
        // apply whenever hints is null or lacks the key.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Only toString is used, so the hint may be the enum itself or its name as a
                // String. An unknown name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A margin hint that is not numeric makes parseInt throw NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }
        return renderMatrix(Encoder.encode(contents, errorCorrectionLevel, hints), width, height, quietZone);
    }
}
