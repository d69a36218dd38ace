package mn.lambda.paypro.sdk.printer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

/**
 * Draws one receipt in black on white paper 384 px wide (a 58 mm thermal printer). The items of a
 * line stand side by side, each in a column widthPercent of the paper wide that starts where the
 * previous item's column ended; newline moves below the line's tallest item.
 */
class BitmapDraw(private val context: Context, private val options: PrinterOptions) {

    private val paperWidth = 384
    private var paper: Bitmap = newPaper(1024)
    private var canvas = Canvas(paper)
    private val fonts = HashMap<String, Typeface>()

    private var x = 0f
    private var y = 0f
    private var lineHeight = 0f

    /**
     * The paper cut to the height drawn so far, or null before anything is drawn.
     */
    val bitmap: Bitmap?
        get() {
            val height = Math.ceil((y + lineHeight).toDouble()).toInt()
            return if (height > 0) Bitmap.createBitmap(paper, 0, 0, paperWidth, height) else null
        }

    fun addText(text: String, textSize: Float, isBold: Boolean, align: Paint.Align, widthPercent: Int) {
        val fontName = if (isBold) options.boldFont else options.normalFont
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            typeface = fonts.getOrPut(fontName) { Typeface.createFromAsset(context.assets, fontName) }
            this.textSize = textSize
            textAlign = align
        }
        val metrics = paint.fontMetrics
        val height = metrics.descent - metrics.ascent
        val columnWidth = columnWidth(widthPercent)
        val textX = when (align) {
            Paint.Align.LEFT -> x
            Paint.Align.CENTER -> x + columnWidth / 2
            else -> x + columnWidth
        }
        ensureHeight(y + height)
        canvas.drawText(text, textX, y - metrics.ascent, paint)
        endItem(columnWidth, height)
    }

    fun addImage(bitmap: Bitmap?, align: Paint.Align, widthPercent: Int) {
        if (bitmap == null) return
        val columnWidth = columnWidth(widthPercent)
        // An image wider than its column is scaled down to it.
        val image = if (bitmap.width > columnWidth) {
            Bitmap.createScaledBitmap(bitmap, columnWidth.toInt(),
                Math.max(1, (bitmap.height * columnWidth / bitmap.width).toInt()), true)
        } else {
            bitmap
        }
        val left = when (align) {
            Paint.Align.LEFT -> x
            Paint.Align.CENTER -> x + (columnWidth - image.width) / 2
            else -> x + columnWidth - image.width
        }
        ensureHeight(y + image.height)
        canvas.drawBitmap(image, left, y, null)
        endItem(columnWidth, image.height.toFloat())
    }

    fun feedPaper(height: Float) {
        y += height
        ensureHeight(y)
    }

    fun newline() {
        y += lineHeight + options.lineSpace
        x = 0f
        lineHeight = 0f
        ensureHeight(y)
    }

    private fun columnWidth(widthPercent: Int): Float = paperWidth * widthPercent / 100f

    private fun endItem(columnWidth: Float, height: Float) {
        x += columnWidth
        lineHeight = Math.max(lineHeight, height)
    }

    private fun newPaper(height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(paperWidth, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        return bitmap
    }

    /**
     * Makes the paper at least bottom pixels long, keeping what is drawn on it.
     */
    private fun ensureHeight(bottom: Float) {
        if (bottom <= paper.height) return
        val longer = newPaper(Math.max(paper.height * 2, Math.ceil(bottom.toDouble()).toInt()))
        Canvas(longer).drawBitmap(paper, 0f, 0f, null)
        paper = longer
        canvas = Canvas(paper)
    }
}
