/*
 * Builds a receipt as a list of rows, where each row is a list of print items (text, image or
 * paper skip) laid side by side. Subclasses must supply the subtitle and content and may add a
 * logo, title, header and footer. getPrintLines clears the shared lines list and fills it in a
 * fixed order: logo, title, subtitle, header, content, footer, then a paper skip. The print
 * helpers append to that same list, so they only place rows correctly when called from inside that
 * build.
 */
package mn.lambda.paypro.sdk.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream

abstract class Receipt(
    val options: PrinterOptions = PrinterOptions("Geologica-SemiBold.ttf", "Geologica-Bold.ttf", 23f, 19f, 17f, 0f)
) {
    /**
     * Each inner list is one printed row, and its items split the row width by widthPercent.
     */
    var lines: MutableList<List<PrintItem>> = mutableListOf()

    protected open val SPLITTER = "-------------------------------------"
    protected open val labelPercent = 40

    var receiptType = ReceiptType.CUSTOMER_COPY

    var isReprint: Boolean = false

    open var isPreRendered: Boolean = false

    fun addLine(vararg line: PrintItem) {
        lines.add(line.toList())
    }

    protected open fun paperSkip(height: Float) {
        addLine(PrintPaperSkipItem(height))
    }

    protected open fun getLogoPath(): String? = null

    protected open fun getTitle(): String? = null

    protected abstract fun getSubTitle(): String?

    protected open fun printHeader() {

    }

    protected abstract fun printContent()

    protected open fun printFooter() {

    }

    fun printSplitter() {
        addLine(PrintTextItem(SPLITTER, options.normalTextSize))
    }

    fun printText(
        text: String?,
        align: Int = PrintItemAlign.CENTER,
        textSize: Float = options.normalTextSize,
        isBold: Boolean = false
    ) {
        text?.let {
            addLine(PrintTextItem(it, textSize, isBold, 100, align))
        }
    }

    fun printPair(
        label: String?,
        value: String?,
        labelPercent: Int = this.labelPercent,
        textSize: Float = options.normalTextSize,
        isBold: Boolean = false
    ) {
        // The whole row is dropped if either side is null or empty. The label takes labelPercent
        // of the width and the value takes the rest, so the default 40 gives a 40/60 split.
        if (!label.isNullOrEmpty() && !value.isNullOrEmpty())
            addLine(
                PrintTextItem(label, textSize, isBold, widthPercent = labelPercent,
                    align = PrintItemAlign.LEFT),
                PrintTextItem(value, textSize, isBold, widthPercent = 100-labelPercent,
                    align = PrintItemAlign.RIGHT))
    }

    open fun getPrintLines(context: Context, refresh: Boolean = false): List<List<PrintItem>> {
        // Reuse already built lines unless a rebuild is requested and allowed
        if (lines.isNotEmpty() && (isPreRendered || !refresh))
            return lines

        // addLine only appends, so without this clear a rebuild would repeat every row.
        lines.clear()
        getLogoPath()?.let {
            // The logo asset is decoded, re-encoded as PNG and stored as Base64 that is URL-safe,
            // unwrapped and unpadded.
            val base64 = context.assets.open(it).use { inputStream ->
                val bitmap = BitmapFactory.decodeStream(inputStream)
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                Base64.encodeToString(byteArray, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            }
            addLine(PrintImageItem(base64))
        }
        getTitle()?.let {
            addLine(PrintTextItem(it, options.normalTextSize, true, 100, PrintItemAlign.CENTER))
        }
        getSubTitle()?.let {
            addLine(PrintTextItem(it, options.normalTextSize, false, 100, PrintItemAlign.CENTER))
        }
        printHeader()
        printContent()
        printFooter()
        paperSkip(20f)
        return lines
    }
}
