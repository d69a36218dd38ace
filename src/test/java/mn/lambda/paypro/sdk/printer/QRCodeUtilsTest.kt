/*
 * Checks that every QRCodeUtils form tested here yields a code that ZXing's QR reader reads back
 * unchanged. The cases are the default size, the sized form, an explicit size with non-ASCII
 * content, a higher error-correction level, and a size smaller than the code's modules.
 */
package mn.lambda.paypro.sdk.printer

import android.graphics.Bitmap
import android.graphics.Color

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRCodeUtilsTest {

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Transparent cells of create2dCodeSized are the paper: read them as white.
        for (i in pixels.indices) if (Color.alpha(pixels[i]) == 0) pixels[i] = Color.WHITE
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // PURE_BARCODE tells the reader the image holds only the code, unrotated, so no search for
        // finder patterns is needed.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    @Test
    fun eachFormDrawsAReadableCode() {
        assertEquals("https://paypro.mn/r/1", decode(QRCodeUtils.create2dCode("https://paypro.mn/r/1")))
        assertEquals("sized", decode(QRCodeUtils.create2dCodeSized("sized", 120)))

        val utf8 = QRCodeUtils.create2dCode("Төлбөр 1000₮", 200)
        // Asked for 200, the bitmap is exactly 200 pixels wide.
        assertEquals(200, utf8.width)
        assertEquals("Төлбөр 1000₮", decode(utf8))
        assertEquals("high", decode(QRCodeUtils.create2dCode("high", 150, ErrorCorrectionLevel.H)))
        // Asked smaller than its modules, the code comes whole at one pixel a module.
        assertEquals("https://paypro.mn/r/1", decode(QRCodeUtils.create2dCode("https://paypro.mn/r/1", 10)))
    }
}
