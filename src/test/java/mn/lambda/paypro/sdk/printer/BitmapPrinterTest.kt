/*
 * Renders receipts through BitmapPrinter with native graphics and checks the pixels. ZXing reads
 * the QR and Code 128 codes back from the image. Ink is located column by column to place each
 * text item within its column, and dark pixels are counted to tell bold text from normal. A
 * receipt with items that cannot be drawn must match one without them pixel for pixel.
 */
package mn.lambda.paypro.sdk.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BitmapPrinterTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * The lambda becomes the receipt's content, and the subtitle is null.
     */
    class LinesReceipt(private val content: Receipt.() -> Unit) : Receipt() {
        override fun getSubTitle(): String? = null

        override fun printContent() = content()
    }

    private fun render(content: Receipt.() -> Unit): Bitmap {
        val receipt = LinesReceipt(content)
        return BitmapPrinter(context, receipt.options).print(context, receipt)
    }

    /**
     * Copies rows top through top + height − 1, using the bitmap width as the stride.
     */
    private fun pixels(bitmap: Bitmap, top: Int = 0, height: Int = bitmap.height): IntArray {
        val pixels = IntArray(bitmap.width * height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, top, bitmap.width, height)
        return pixels
    }

    private fun decode(bitmap: Bitmap, format: BarcodeFormat): String {
        // The search is limited to the one expected format, with TRY_HARDER set, so the QR code
        // and the bars in the same image are read separately.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels(bitmap))
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)),
            mapOf(DecodeHintType.POSSIBLE_FORMATS to listOf(format), DecodeHintType.TRY_HARDER to true)).text
    }

    /**
     * Anti-aliased edges count as dark only if their red channel is below 128.
     */
    private fun isDark(pixel: Int) = Color.red(pixel) < 128

    /** The runs of columns that hold a dark pixel, as first..last column. */
    private fun inkColumns(bitmap: Bitmap): List<IntRange> {
        val pixels = pixels(bitmap)
        // Keeps every column that has at least one dark pixel in any row.
        val inked = (0 until bitmap.width).filter { x -> (0 until bitmap.height).any { y -> isDark(pixels[y * bitmap.width + x]) } }
        val runs = mutableListOf<IntRange>()
        for (x in inked) {
            // An inked column joins the last run when it lies at most 3 columns past that run's
            // end. For example, columns 10, 11 and 14 make one run, 10..14, while 15 after 11
            // would start a new run.
            runs.add(if (runs.isNotEmpty() && runs.last().last >= x - 3) runs.removeAt(runs.size - 1).first..x else x..x)
        }
        return runs
    }

    @Test
    fun receiptRendersToOneBitmap() {
        val bitmap = render {
            printText("ТӨЛБӨР", isBold = true)
            printPair("Дүн", "1500")
            addLine(PrintQrCodeItem("https://paypro.mn/r/42", 160))
            addLine(PrintBarCodeItem("PP-000042", 300, 60))
        }
        // The width is the paper's 384 pixels.
        assertEquals(384, bitmap.width)
        assertEquals("https://paypro.mn/r/42", decode(bitmap, BarcodeFormat.QR_CODE))
        assertEquals("PP-000042", decode(bitmap, BarcodeFormat.CODE_128))
        // The final 20 px paper skip is blank paper.
        assertTrue(pixels(bitmap, bitmap.height - 20, 20).all { it == Color.WHITE })
    }

    @Test
    fun textStandsInItsColumnByAlignmentInItsFont() {
        val columns = inkColumns(render {
            addLine(PrintTextItem("H", 19f, false, 20, PrintItemAlign.RIGHT),
                PrintTextItem("H", 19f, false, 50, PrintItemAlign.CENTER),
                PrintTextItem("H", 19f, false, 30, PrintItemAlign.LEFT))
        })
        // The three columns cover 20%, 50% and 30% of 384. The right-aligned H ends near 76.8. The
        // centred H sits near 76.8 + 96 = 172.8. The left-aligned H starts near 76.8 + 192 =
        // 268.8.
        assertEquals(3, columns.size)
        assertEquals(77.0, columns[0].last.toDouble(), 4.0)
        assertEquals(173.0, (columns[1].first + columns[1].last) / 2.0, 4.0)
        assertEquals(269.0, columns[2].first.toDouble(), 4.0)

        val normal = pixels(render { printText("HHHH") }).count(::isDark)
        val bold = pixels(render { printText("HHHH", isBold = true) }).count(::isDark)
        // The bold font must ink at least 20% more pixels than the normal font for the same text.
        assertTrue("bold $bold, normal $normal", bold > normal * 1.2)
    }

    @Test
    fun itemsThatCannotBeDrawnAreSkipped() {
        // This is valid Base64, but the bytes are not an image, so the item cannot be decoded.
        val notAnImage = Base64.encodeToString("not an image".toByteArray(),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        val bitmap = render {
            addLine(PrintImageItem(notAnImage))
            // These Cyrillic contents cannot be encoded as these bars, so the line is expected to
            // leave no trace.
            addLine(PrintBarCodeItem("Төлбөр", 300, 60))
            printText("OK")
        }
        // sameAs compares size, configuration and every pixel, so even a skipped item's spacing
        // would show up as a difference.
        assertTrue(bitmap.sameAs(render { printText("OK") }))
    }
}
