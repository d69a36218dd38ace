/*
 * Names which copy a receipt is printed for; Receipt defaults to CUSTOMER_COPY.
 */
package mn.lambda.paypro.sdk.printer

enum class ReceiptType {
    NONE,
    MERCHANT_COPY,
    CUSTOMER_COPY
}
