/*
 * Font names, three text sizes and a line spacing to use when printing.
 */
package mn.lambda.paypro.sdk.printer

class PrinterOptions (
    val normalFont: String,
    val boldFont: String,
    val largeTextSize: Float,
    val normalTextSize: Float,
    val smallTextSize: Float,
    val lineSpace: Float
)
