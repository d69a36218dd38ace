/*
 * Renders a one-dimensional code as a bitmap with its contents written under the bars. ZXing
 * encodes the contents into a bit matrix of the asked size, and each set cell is painted black on
 * a white bitmap. That bitmap is one text line taller than the matrix, so the text fits centred
 * below the bars.
 */
package mn.lambda.paypro.sdk.printer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

object BarCodeUtils {

    /**
     * Bars of the contents in the given format, black on white, with the contents written under
     * them; null when the format cannot encode the contents.
     */
    fun createBarCodeWithText(contents: String, format: BarcodeFormat, width: Int, height: Int): Bitmap? {
        // Both the checked and the argument failures of encode yield null instead of throwing.
        val matrix = try {
            MultiFormatWriter().encode(contents, format, width, height)
        } catch (e: WriterException) {
            return null
        } catch (e: IllegalArgumentException) {
            return null
        }
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            // The text is a quarter of the bar height, but never below 12: bars 60 high give 15,
            // and bars 40 high give 12.
            textSize = Math.max(12f, matrix.height / 4f)
            textAlign = Paint.Align.CENTER
        }
        val metrics = paint.fontMetrics
        val bitmap = Bitmap.createBitmap(matrix.width,
            matrix.height + Math.ceil((metrics.descent - metrics.ascent).toDouble()).toInt(), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix[x, y]) {
                    bitmap.setPixel(x, y, Color.BLACK)
                }
            }
        }
        // The ascent is negative, so this baseline puts the tops of the glyphs right at the bottom
        // of the bars.
        Canvas(bitmap).drawText(contents, matrix.width / 2f, matrix.height - metrics.ascent, paint)
        return bitmap
    }
}
