/*
 * Integer codes for an item's kind, stored in PrintItem.type.
 */
package mn.lambda.paypro.sdk.printer

object PrintItemType {
    val NONE = 0
    val TEXT = 1
    val IMAGE = 2
    val BARCODE = 3
    val QRCODE = 4
    val SKIP = 5
}
