/*
 * Integer codes for the horizontal alignment of a print item.
 */
package mn.lambda.paypro.sdk.printer

object PrintItemAlign {
    val LEFT = 1
    val CENTER = 2
    val RIGHT = 3
}
