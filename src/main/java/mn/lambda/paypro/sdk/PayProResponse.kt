/*
 * Outcome of one request to the PayPro app: the typed reply, or the message of a failure.
 */
package mn.lambda.paypro.sdk

sealed class PayProResponse<out T> {
    class Success<out T>(val data: T) : PayProResponse<T>()
    class Error(val message: String) : PayProResponse<Nothing>()
}
