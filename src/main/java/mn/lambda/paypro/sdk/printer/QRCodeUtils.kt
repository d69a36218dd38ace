/*
 * Renders a string as a QR code bitmap with ZXing. It encodes the string to a BitMatrix, copies
 * the dark modules into an ARGB pixel array, then loads that array into a new Bitmap. The
 * one-argument and two-argument overloads delegate to fuller ones with fixed defaults.
 */
package mn.lambda.paypro.sdk.printer

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import java.nio.charset.StandardCharsets
import java.util.Hashtable

object QRCodeUtils {

    @Throws(WriterException::class)
    fun create2dCode(code: String?): Bitmap {
        // Uses a fixed default side of 300 pixels.
        return QRCodeUtils.create2dCodeSized(code, 300)

    }

    @Throws(WriterException::class)
    fun create2dCodeSized(code: String?, size: Int): Bitmap {
        // No hints are passed, so the margin, character set and error correction are ZXing's
        // defaults.
        val matrix: BitMatrix = MultiFormatWriter().encode(
            code,
            BarcodeFormat.QR_CODE, size, size
        )
        val width: Int = matrix.getWidth()
        val height: Int = matrix.getHeight()
        val pixels = IntArray(width * height)

        // Only dark modules are written. The rest stay 0, which in ARGB_8888 is fully transparent,
        // not white. The index is row-major: at width 300, x=5 and y=2 map to 2*300+5 = 605.
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (matrix[x, y]) {
                    pixels[y * width + x] = Color.BLACK
                }
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The stride equals the width, so each row of the array maps onto one row of the bitmap.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    @Throws(WriterException::class)
    fun create2dCode(code: String, qrLen: Int): Bitmap {
        // Uses the lowest error correction level, L.
        return create2dCode(code, qrLen, ErrorCorrectionLevel.L)
    }

    @Throws(WriterException::class)
    fun create2dCode(code: String, qrLen: Int, errorCorrection: ErrorCorrectionLevel?): Bitmap {
        val hints = Hashtable<EncodeHintType, Any?>()
        // Sets a quiet zone of one module around the code, narrower than ZXing's default of four.
        hints[EncodeHintType.MARGIN] = 1
        hints[EncodeHintType.CHARACTER_SET] = StandardCharsets.UTF_8.name()
        hints[EncodeHintType.ERROR_CORRECTION] = errorCorrection

        val bitMatrix = MultiFormatWriter().encode(
            code,
            BarcodeFormat.QR_CODE,
            qrLen, qrLen,
            hints
        )
        // Size is read from the matrix: ZXing scales up to qrLen when that is large enough, and
        // returns a larger matrix than requested when the code needs more modules.
        val width: Int = bitMatrix.getWidth()
        val height: Int = bitMatrix.getHeight()
        val pixels = IntArray(width * height)

        // Every pixel gets an opaque colour, so this bitmap has a white background, unlike the one
        // from create2dCodeSized.
        for (y in 0 until height) {
            for (x in 0 until width) {
                if (bitMatrix[x, y]) {
                    pixels[y * width + x] = Color.BLACK
                } else {
                    pixels[y * width + x] = Color.WHITE
                }
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

}
