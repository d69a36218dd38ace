/*
 * Entry point for callers: each call sends one request to the PayPro app and reports the outcome
 * through a callback. The bank given at construction selects which app package the service calls
 * use. UID reads, device info and printing each create a fresh PayProClient that binds to the
 * app's service. Card payment goes through PayProProxyActivity and RequestRegistry instead.
 */
package mn.lambda.paypro.sdk

import android.content.Context
import android.content.Intent

import mn.lambda.paypro.sdk.payment.card.CardPaymentResult

class PayProApi(private val bank: String? = null) {

    fun readCardUID(context: Context, timeout: Int, callback: (PayProResponse<NFCCard>) -> Unit) {
        val client = PayProClient<NFCCard>(context, timeout, "cardUID", null, NFCCard::class.java, callback)
        client.execute(bank)
    }

    fun getDeviceInfo(context: Context, callback: (PayProResponse<DeviceInfo>) -> Unit) {
        val client = PayProClient<DeviceInfo>(context, 10, "deviceInfo", null, DeviceInfo::class.java, callback)
        client.execute(bank)
    }

    fun print(context: Context, payload: String, callback: (PayProResponse<Empty>) -> Unit) {
        val client = PayProClient<Empty>(context, 10, "print", payload, Empty::class.java, callback)
        client.execute(bank)
    }

    fun cardPayment(context: Context, amount: Double, callback: (PayProResponse<CardPaymentResult>) -> Unit) {
        // The returned id links the later activity result back to this callback.
        val reqId = RequestRegistry.enqueue(callback)
        val intent = Intent(context, PayProProxyActivity::class.java).apply {
            putExtra(PayProProxyActivity.EXTRA_AMOUNT, amount)
            putExtra(PayProProxyActivity.EXTRA_REQ_ID, reqId)
            // Required when starting an activity from a context that is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
