/*
 * Renders a receipt into a single bitmap. print takes the receipt's lines, hands each item to one
 * shared BitmapDraw according to its type, and ends every line with a newline. Before drawing,
 * images are decoded from Base64 and QR codes and barcodes are generated, then each is placed with
 * an alignment and width percent. A plain-text trace of the same content is built alongside and
 * written to the debug log.
 */
package mn.lambda.paypro.sdk.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.util.Base64
import android.util.Log
import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class BitmapPrinter(val context: Context, options: PrinterOptions) {

    /**
     * Text trace of the current receipt, used only for the debug log.
     */
    private var log = StringBuilder()
    /**
     * Built once per printer, so every print call draws through this same instance.
     */
    private val bitmapDraw: BitmapDraw = BitmapDraw(context, options)

    /**
     * Resets the trace, draws every line, logs the trace and returns BitmapDraw's bitmap,
     * asserting that it is non-null.
     */
    fun print(context: Context, receipt: Receipt): Bitmap {
        log = StringBuilder()
        drawBitmap(receipt.getPrintLines(context))
        Log.d("PayPRO SDK", "Print receipt:\n$log")
        return bitmapDraw.bitmap!!
    }

    /**
     * Maps a PrintItemAlign value to a Paint alignment. Any value other than LEFT or CENTER,
     * including an unknown one, becomes RIGHT.
     */
    private fun getAlign(align: Int): Paint.Align {
        return if (align == PrintItemAlign.LEFT) {
            Paint.Align.LEFT
        } else if (align == PrintItemAlign.CENTER) {
            Paint.Align.CENTER
        } else {
            Paint.Align.RIGHT
        }
    }

    /**
     * Each inner list is one printed line whose items are drawn in order. The cast in each branch
     * relies on the item's type tag matching its class.
     */
    private fun drawBitmap(printItems: List<List<PrintItem>>) {
        for (lineItems in printItems) {
            for (printItem in lineItems) {
                when (printItem.type) {
                    PrintItemType.TEXT -> {
                        val printItemText = printItem as PrintTextItem
                        bitmapDraw.addText(printItemText.text, printItemText.textSize, printItemText.isBold,
                            getAlign(printItemText.align), printItemText.widthPercent)
                        log.append(printItemText.text)
                    }
                    PrintItemType.IMAGE -> {
                        val printItemImage = printItem as PrintImageItem
                        // URL-safe Base64 without padding or line wraps
                        val bytes = Base64.decode(printItemImage.base64Image.toByteArray(), Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        bitmapDraw.addImage(bitmap, getAlign(printItemImage.align), printItemImage.widthPercent)
                    }
                    PrintItemType.QRCODE -> {
                        val printItemQrCode = printItem as PrintQrCodeItem
                        // If the QR code cannot be encoded, the item is logged and dropped, and
                        // the rest of the line still prints.
                        try {
                            val bitmap: Bitmap = QRCodeUtils.create2dCode(printItemQrCode.qrCode, printItemQrCode.height, ErrorCorrectionLevel.L)
                            bitmapDraw.addImage(bitmap, getAlign(printItemQrCode.align), printItemQrCode.widthPercent)
                            log.append("[!qrCode ").append(printItemQrCode.qrCode).append("]")
                        } catch (e: WriterException) {
                            Log.e("PayPRO SDK", "Create QR code bitmap failed. " + printItemQrCode.qrCode)
                        }
                    }
                    PrintItemType.BARCODE -> {
                        val printItemBarCode = printItem as PrintBarCodeItem
                        val bitmap = BarCodeUtils.createBarCodeWithText(printItemBarCode.barcode, BarcodeFormat.CODE_128, printItemBarCode.width, printItemBarCode.height)
                        // A null result means the barcode could not be generated, so nothing is
                        // drawn for it.
                        if (bitmap == null) {
                            Log.e("PayPRO SDK", "Create barcode bitmap failed. " + printItemBarCode.barcode)
                        } else {
                            bitmapDraw.addImage(bitmap, getAlign(printItemBarCode.align),
                                printItemBarCode.widthPercent)
                            log.append("[!barCode ").append(printItemBarCode.barcode).append("]")
                        }
                    }
                    PrintItemType.SKIP -> {
                        val printItemSkip = printItem as PrintPaperSkipItem
                        bitmapDraw.feedPaper(printItemSkip.height)
                        // A paper skip shows up as blank space in the text trace.
                        log.append(" ").append("  ")
                    }
                }
            }
            // Runs after every inner list, even an empty one, so an empty list still advances one
            // line.
            bitmapDraw.newline()
            log.append("\n")
        }
    }
}
