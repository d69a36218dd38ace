/*
 * Immutable holder for one card payment's merchant and terminal ids, amount, trace and batch
 * numbers, masked card number, references, approval code and date.
 */
package mn.lambda.paypro.sdk.payment.card

class CardPaymentResult (
    val merchantId: String,
    val terminalId: String,
    val amount: Double,
    val traceno: String,
    val batchno: String,
    val maskedPAN: String,
    val systemRef: String,
    val approveCode: String,
    val date: String
    )
