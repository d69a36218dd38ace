/*
 * Drives PayProApi end to end under Robolectric. A binder, usually the PayProAppStub, is
 * registered for the service intent so that the SDK's bind reaches it. Card payments go through
 * PayProProxyActivity, and the tests answer its request for the purchase screen by hand. The
 * helper call runs one service request and pay runs one payment; both idle the main looper and
 * insist on exactly one callback. The tests cover typed success replies, the bank name choosing
 * the package, refused binds, failed or unparseable replies, declined, cancelled and unlaunchable
 * payments, and a proxy recreated mid-payment.
 */
package mn.lambda.paypro.sdk

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.Looper

import com.lambda.paypro.IPayProListener
import com.lambda.paypro.IPayProService
import com.lambda.paypro.PayProAppStub

import mn.lambda.paypro.sdk.payment.card.CardPaymentResult

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayProApiTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh stub: no held
     * card, nothing printed and the trace counter at zero.
     */
    private val payPro = PayProAppStub("PP2301004", "A910", "T0000001", "M0000001")

    /**
     * Binds the service action, restricted to pkg, to the given binder. The component's class name
     * is derived from pkg, so "com.lambda.paypro.xac" gives "com.lambda.paypro.xac.PayProService".
     */
    private fun installService(binder: IBinder, pkg: String = "com.lambda.paypro") {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("android.intent.action.PAYPRO.SERVICE").setPackage(pkg), ComponentName(pkg, "$pkg.PayProService"), binder)
    }

    /** Runs one service call and returns the response its callback got. */
    private fun <T> call(request: ((PayProResponse<T>) -> Unit) -> Unit): PayProResponse<T> {
        val responses = mutableListOf<PayProResponse<T>>()
        request { responses.add(it) }
        // The replies arrive through main-looper work, so nothing is recorded until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one reply is required: a missing callback and a repeated callback both fail
        // here.
        assertEquals(1, responses.size)
        return responses[0]
    }

    /**
     * The cast throws when the response is a Success, which fails the test.
     */
    private fun message(response: PayProResponse<*>) = (response as PayProResponse.Error).message

    /** Starts cardPayment as the host does, then lets the purchase screen answer with resultCode and data. */
    private fun pay(resultCode: Int, recreate: Boolean = false, answer: (Intent) -> Intent?): Pair<Intent, PayProResponse<CardPaymentResult>> {
        val responses = mutableListOf<PayProResponse<CardPaymentResult>>()
        PayProApi().cardPayment(app, 1500.0) { responses.add(it) }
        // nextStartedActivity takes the intent that cardPayment started for the proxy. setup then
        // runs the proxy through create, start and resume.
        val controller = Robolectric.buildActivity(PayProProxyActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // This is the purchase screen that the proxy started for a result.
        val purchase = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // A recreated proxy (a rotation) must wait for the open purchase screen, not open another.
        if (recreate) assertNotEquals(purchase.action, shadowOf(controller.recreate().get()).nextStartedActivityForResult?.intent?.action)
        // After a recreate, get returns the new instance, so the result goes to the proxy that
        // survives.
        val proxy = controller.get()
        shadowOf(proxy).receiveResult(purchase, resultCode, answer(purchase))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, responses.size)
        // The proxy must finish once it has answered, whichever way the payment ended.
        assertTrue(proxy.isFinishing)
        return purchase to responses[0]
    }

    @Test
    fun readCardUIDGivesTheHeldCard() {
        installService(payPro)
        // The card can be set after the install because the stub reads heldCard anew on each run.
        payPro.heldCard = PayProAppStub.Card("04A2B3C4D5E6", "4111111111111111")
        val response = call<NFCCard> { PayProApi().readCardUID(app, 30, it) }
        assertEquals("04A2B3C4D5E6", (response as PayProResponse.Success).data.uid)
    }

    @Test
    fun getDeviceInfoFromTheXacApp() {
        // PayProApi("xac") is expected to bind to the package com.lambda.paypro.xac.
        installService(payPro, "com.lambda.paypro.xac")
        val info = (call<DeviceInfo> { PayProApi("xac").getDeviceInfo(app, it) } as PayProResponse.Success).data
        assertEquals(listOf("PP2301004", "A910", "T0000001", "M0000001"),
            listOf(info.serialNo, info.model, info.terminalId, info.merchantId))
    }

    @Test
    fun printSendsThePayload() {
        installService(payPro)
        // The stub's "{}" reply becomes a Success of Empty, and the payload is recorded in
        // printed.
        val response = call<Empty> { PayProApi().print(app, "Баримт", it) }
        assertTrue(response is PayProResponse.Success)
        assertEquals(listOf("Баримт"), payPro.printed)
    }

    @Test
    fun unknownBankOrRefusedBindIsAnError() {
        installService(payPro)
        val response = call<NFCCard> { PayProApi("abc").readCardUID(app, 30, it) }
        assertEquals("Invalid bank - [abc]", message(response))
        // No connection may be left bound after the rejected bank.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())

        // After this call, binding to the service action fails, and the SDK must report its
        // generic error.
        shadowOf(app).declareActionUnbindable("android.intent.action.PAYPRO.SERVICE")
        assertEquals("Системийн алдаа", message(call<NFCCard> { PayProApi().readCardUID(app, 30, it) }))
    }

    @Test
    fun failedAndUnreadableRepliesBecomeErrors() {
        installService(payPro)
        // With no card held, the stub fails with a message that includes the 30-second timeout,
        // and the SDK passes that message through unchanged. The connection is then released.
        assertEquals("Карт уншуулаагүй (30 сек)", message(call<NFCCard> { PayProApi().readCardUID(app, 30, it) }))
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())

        // The object below reads reply at each call, so reassigning it changes the next answer.
        var reply: String? = "{\"uid\": "
        installService(object : IPayProService.Stub() {
            override fun run(timeout: Int, action: String, payload: String?, listener: IPayProListener) {
                // The listener reports success, but the data is cut-off JSON.
                listener.onResult(true, "no data", reply)
            }
        })
        // Data that cannot be parsed becomes an Error even though success was reported.
        assertTrue(call<NFCCard> { PayProApi().readCardUID(app, 30, it) } is PayProResponse.Error)
        reply = null
        // When success is reported with null data, the result is an Error carrying the listener's
        // message.
        assertEquals("no data", message(call<NFCCard> { PayProApi().readCardUID(app, 30, it) }))
    }

    @Test
    fun cardPaymentThroughThePurchaseScreen() {
        payPro.heldCard = PayProAppStub.Card("04A2B3C4D5E6", "4111111111111111")
        val (purchase, response) = pay(Activity.RESULT_OK, answer = payPro::purchase)
        assertEquals("com.lambda.paypro.app.payment.purchase.open", purchase.action)
        assertEquals("com.lambda.paypro", purchase.`package`)
        // The purchase request is expected to carry the amount, a payment extra of 1 and skipPrint
        // set to true.
        assertEquals(listOf(1500.0, 1, true), listOf(purchase.getDoubleExtra("amount", 0.0),
            purchase.getIntExtra("payment", 0), purchase.getBooleanExtra("skipPrint", false)))
        val result = (response as PayProResponse.Success).data
        // The 16-digit PAN is masked as its first 6 digits, 16 − 10 = 6 stars and its last 4
        // digits.
        assertEquals(listOf(1500.0, "M0000001", "411111******1111"), listOf(result.amount, result.merchantId, result.maskedPAN))
    }

    @Test
    fun aRecreatedProxyStillGetsThePayment() {
        payPro.heldCard = PayProAppStub.Card("04A2B3C4D5E6", "4111111111111111")
        assertTrue(pay(Activity.RESULT_OK, recreate = true, answer = payPro::purchase).second is PayProResponse.Success)
    }

    @Test
    fun declinedAndCancelledPaymentsBecomeErrors() {
        // The fresh stub holds no card, so it declines, and its message becomes the Error.
        assertEquals("Карт уншуулаагүй", message(pay(Activity.RESULT_OK, answer = payPro::purchase).second))
        // A cancelled screen with no result data gives the generic system error.
        assertEquals("Системийн алдаа", message(pay(Activity.RESULT_CANCELED) { null }.second))
    }

    @Test
    fun withNoPayProAppThePaymentFails() {
        // With this setting, Robolectric throws ActivityNotFoundException for any intent that no
        // activity resolves.
        shadowOf(app).checkActivities(true)
        val responses = mutableListOf<PayProResponse<CardPaymentResult>>()
        PayProApi().cardPayment(app, 1500.0) { responses.add(it) }
        // setup alone produces the error here: the proxy cannot open the purchase screen, reports
        // the failure and finishes without any result being fed to it.
        val proxy = Robolectric.buildActivity(PayProProxyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(listOf("Системийн алдаа"), responses.map(::message))
        assertTrue(proxy.isFinishing)
    }

    @Test
    fun purchaseGoesToTheXacAppWhenOnlyItAnswers() {
        val purchaseScreen = ComponentName("com.lambda.paypro.xac", "com.lambda.paypro.xac.PurchaseActivity")
        // Only the xac package declares an activity for the purchase action, so the request is
        // expected to name that package.
        shadowOf(app.packageManager).addActivityIfNotPresent(purchaseScreen)
        shadowOf(app.packageManager).addIntentFilterForActivity(purchaseScreen,
            IntentFilter("com.lambda.paypro.app.payment.purchase.open"))
        assertEquals("com.lambda.paypro.xac", pay(Activity.RESULT_CANCELED) { null }.first.`package`)
    }
}
