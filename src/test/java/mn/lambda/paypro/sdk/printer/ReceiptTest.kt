/*
 * Builds the print lines of a Receipt subclass that overrides every section, checks their order
 * and form, and then checks the caching of getPrintLines. Each line is a list of PrintItem.
 * describe turns text items into text|bold|width|align and skip items into their height, so whole
 * lines compare as strings. The contentBuilds count shows whether printContent ran again.
 */
package mn.lambda.paypro.sdk.printer

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiptTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    class SaleReceipt : Receipt() {
        // Counts how many times printContent runs, which shows when the lines were rebuilt rather
        // than reused.
        var contentBuilds = 0

        // An image asset that every Android system has.
        override fun getLogoPath() = "images/android-logo-mask.png"

        override fun getTitle() = "БАРИМТ"

        override fun getSubTitle() = "Харилцагчийн хувь"

        override fun printHeader() = printText("Дэлгүүр", PrintItemAlign.LEFT)

        override fun printContent() {
            contentBuilds++
            printPair("Дүн", "1500")
            printPair("Тайлбар", "")
            printSplitter()
        }

        override fun printFooter() = paperSkip(10f)
    }

    /**
     * Any item other than text or a skip is reduced to its type.
     */
    private fun describe(item: PrintItem): String = when (item) {
        is PrintTextItem -> "${item.text}|${item.isBold}|${item.widthPercent}|${item.align}"
        is PrintPaperSkipItem -> "skip ${item.height}"
        else -> "type ${item.type}"
    }

    @Test
    fun linesStandInReceiptOrder() {
        val lines = SaleReceipt().getPrintLines(context)
        // The logo is expected as the only item of the first line, in URL-safe Base64 with no
        // wrapping or padding. It must decode back to a bitmap.
        val logo = Base64.decode((lines[0].single() as PrintImageItem).base64Image,
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        assertNotNull(BitmapFactory.decodeByteArray(logo, 0, logo.size))
        // The empty Тайлбар pair is missing from the expected lines, because an empty value adds
        // no line. The pair splits 40/60, left and right aligned.
        assertEquals(listOf(
            listOf("БАРИМТ|true|100|${PrintItemAlign.CENTER}"),
            listOf("Харилцагчийн хувь|false|100|${PrintItemAlign.CENTER}"),
            listOf("Дэлгүүр|false|100|${PrintItemAlign.LEFT}"),
            listOf("Дүн|false|40|${PrintItemAlign.LEFT}", "1500|false|60|${PrintItemAlign.RIGHT}"),
            listOf("-------------------------------------|false|100|${PrintItemAlign.CENTER}"),
            listOf("skip 10.0"),
            listOf("skip 20.0")), lines.drop(1).map { line -> line.map(::describe) })
    }

    @Test
    fun builtLinesAreReusedUnlessRefreshIsAskedAndAllowed() {
        val receipt = SaleReceipt()
        val lines = receipt.getPrintLines(context)
        val size = lines.size
        // A second call without refresh returns the very same list, and printContent does not run
        // again.
        assertSame(lines, receipt.getPrintLines(context))
        assertEquals(1, receipt.contentBuilds)

        receipt.getPrintLines(context, refresh = true)
        assertEquals(2, receipt.contentBuilds)
        // A refresh replaces the old lines instead of appending to them, so the line count stays
        // the same.
        assertEquals(size, receipt.lines.size)

        receipt.isPreRendered = true
        // Once isPreRendered is set, a refresh request is ignored, and contentBuilds stays at 2.
        receipt.getPrintLines(context, refresh = true)
        assertEquals(2, receipt.contentBuilds)
    }
}
