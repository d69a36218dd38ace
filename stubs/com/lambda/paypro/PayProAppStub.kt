/*
 * Stand-in for the PayPro app on a POS terminal, for Robolectric runs only (test class path). It is
 * not that app and drives no NFC reader, printer or card reader: a test or the README's example
 * holds a card to its reader by setting heldCard. run answers the SDK's service calls, and
 * purchase answers what the app's purchase screen would return.
 */
package com.lambda.paypro

import android.content.Intent

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

class PayProAppStub(
    private val serialNo: String,
    private val model: String,
    private val terminalId: String,
    private val merchantId: String
) : IPayProService.Stub() {

    class Card(val uid: String, val pan: String)

    /** The card held to the terminal's reader, or null when none is. */
    var heldCard: Card? = null

    /** Payloads printed so far, oldest first. */
    val printed = mutableListOf<String>()

    private var traceNo = 0
    private val batchNo = "000001"

    override fun run(timeout: Int, action: String?, payload: String?, listener: IPayProListener) {
        val card = heldCard
        when (action) {
            "cardUID" ->
                if (card == null) listener.onResult(false, "Карт уншуулаагүй ($timeout сек)", null)
                else listener.onResult(true, null, Gson().toJson(mapOf("uid" to card.uid)))
            "deviceInfo" -> listener.onResult(true, null, Gson().toJson(mapOf(
                "serialNo" to serialNo, "model" to model, "terminalId" to terminalId, "merchantId" to merchantId)))
            "print" ->
                if (payload.isNullOrEmpty()) listener.onResult(false, "Хэвлэх зүйл алга", null)
                else {
                    printed.add(payload)
                    listener.onResult(true, null, "{}")
                }
            else -> listener.onResult(false, "Unknown action - [$action]", null)
        }
    }

    /** The result data of the purchase screen opened with request; declined when no card is held. */
    fun purchase(request: Intent): Intent {
        val card = heldCard ?: return Intent().putExtra("succeed", false).putExtra("message", "Карт уншуулаагүй")
        traceNo++
        val trace = "%06d".format(traceNo)
        val now = Date()
        return Intent()
            .putExtra("succeed", true)
            .putExtra("merchantId", merchantId)
            .putExtra("terminalId", terminalId)
            .putExtra("amount", request.getDoubleExtra("amount", 0.0))
            .putExtra("traceno", trace)
            .putExtra("batchno", batchNo)
            .putExtra("maskedPAN", card.pan.take(6) + "*".repeat(card.pan.length - 10) + card.pan.takeLast(4))
            .putExtra("systemRef", SimpleDateFormat("yyMMdd").format(now) + trace)
            .putExtra("approveCode", "%06d".format((card.pan + trace).hashCode().mod(1000000)))
            .putExtra("date", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
    }
}
