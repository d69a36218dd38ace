/*
 * Holds pending card payment callbacks keyed by a random UUID, so an activity result that arrives
 * later can find its caller. enqueue stores a callback and returns its id; complete removes it and
 * invokes it with a success or error response.
 */
package mn.lambda.paypro.sdk

import android.os.Bundle

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import mn.lambda.paypro.sdk.payment.card.CardPaymentResult

object RequestRegistry {
    private val map = ConcurrentHashMap<String, (PayProResponse<CardPaymentResult>) -> Unit>()

    fun enqueue(cb: (PayProResponse<CardPaymentResult>) -> Unit): String {
        val id = UUID.randomUUID().toString()
        map[id] = cb
        return id
    }

    fun complete(reqId: String, bundle: Bundle?) {
        // Removal makes completion one-shot: an unknown or already completed id returns without
        // calling anything.
        val cb = map.remove(reqId) ?: return
        // Success needs a bundle with succeed true; missing strings become empty and a missing
        // amount becomes 0.0.
        if (bundle != null && bundle.getBoolean("succeed")) {
            cb(
                PayProResponse.Success(
                    CardPaymentResult(
                        merchantId = bundle.getString("merchantId", ""),
                        terminalId = bundle.getString("terminalId", ""),
                        amount     = bundle.getDouble("amount"),
                        traceno    = bundle.getString("traceno", ""),
                        batchno    = bundle.getString("batchno", ""),
                        maskedPAN  = bundle.getString("maskedPAN", ""),
                        systemRef  = bundle.getString("systemRef", ""),
                        approveCode= bundle.getString("approveCode", ""),
                        date = bundle.getString("date", ""),
                    )
                )
            )
        } else {
            // A bundle without a message gets the failure default; a null bundle gets the
            // system-error text.
            val msg = bundle?.getString("message", "Гүйлгээ амжилтгүй") ?: "Системийн алдаа"
            cb(PayProResponse.Error(msg))
        }
    }
}
