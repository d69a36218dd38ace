/*
 * The README's example: calls the SDK as an app on the terminal would, with Robolectric as the
 * Android host and PayProAppStub (stubs/) in the PayPro app's place, then renders the payment's
 * receipt to target/receipt.png. Run it with `mvn -B test -Dtest=PayProExample`.
 */
package mn.lambda.paypro.sdk.example

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper

import com.google.gson.Gson
import com.lambda.paypro.PayProAppStub

import mn.lambda.paypro.sdk.PayProApi
import mn.lambda.paypro.sdk.PayProProxyActivity
import mn.lambda.paypro.sdk.PayProResponse
import mn.lambda.paypro.sdk.payment.card.CardPaymentResult
import mn.lambda.paypro.sdk.printer.BitmapPrinter
import mn.lambda.paypro.sdk.printer.PrintBarCodeItem
import mn.lambda.paypro.sdk.printer.PrintQrCodeItem
import mn.lambda.paypro.sdk.printer.Receipt

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes BitmapPrinter draw real pixels, so the PNG written at the end holds
 * the rendered receipt rather than a blank image.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PayProExample {

    /**
     * Builds the customer's copy from the approved payment. Only the title, subtitle and content
     * are given here, and every other section comes from Receipt's defaults.
     */
    class SaleReceipt(private val payment: CardPaymentResult) : Receipt() {
        override fun getTitle() = "ТӨЛБӨРИЙН БАРИМТ"

        override fun getSubTitle() = "Харилцагчийн хувь"

        override fun printContent() {
            printPair("Терминал", payment.terminalId)
            printPair("Карт", payment.maskedPAN)
            printPair("Огноо", payment.date)
            // ReceiptTest expects a pair whose value is empty to add no line, so this pair leaves
            // nothing on the receipt.
            printPair("Тайлбар", "")
            printSplitter()
            // The amount 1500.0 prints as 1500.00₮ in bold.
            printPair("Дүн", "%.2f₮".format(payment.amount), isBold = true)
            paperSkip(10f)
            // The QR code holds systemRef followed directly by approveCode, with no separator, and
            // 160 is its height.
            addLine(PrintQrCodeItem(payment.systemRef + payment.approveCode, 160))
            // These are bars of systemRef, 300 wide and 60 high, with the reference written under
            // them.
            addLine(PrintBarCodeItem(payment.systemRef, 300, 60))
        }
    }

    /**
     * The callback is typed for Any so that one helper serves every call. PayProResponse is
     * covariant in T, so this function is accepted wherever a callback for NFCCard, DeviceInfo or
     * Empty is expected.
     */
    private fun show(job: String): (PayProResponse<Any>) -> Unit = { response ->
        when (response) {
            is PayProResponse.Success -> println("$job: Success ${Gson().toJson(response.data)}")
            is PayProResponse.Error -> println("$job: Error ${response.message}")
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val payPro = PayProAppStub("PP2301004", "A910", "T0000001", "M0000001")
        // Without a held card, the stub fails cardUID and declines the purchase, and payment below
        // stays null.
        payPro.heldCard = PayProAppStub.Card("04A2B3C4D5E6", "4111111111111111")

        // The host's part: the terminal's PayPro app answers the SDK's bind.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("android.intent.action.PAYPRO.SERVICE").setPackage("com.lambda.paypro"),
            ComponentName("com.lambda.paypro", "com.lambda.paypro.PayProService"), payPro)

        val api = PayProApi()
        api.readCardUID(app, 30, show("readCardUID"))
        api.getDeviceInfo(app, show("getDeviceInfo"))
        api.print(app, "Сайн байна уу!", show("print"))
        // Runs the queued main-looper work, which lets the bind connect and the three callbacks
        // print.
        shadowOf(Looper.getMainLooper()).idle()

        // Set only by a success callback. If the payment fails it stays null, and payment!! below
        // throws.
        var payment: CardPaymentResult? = null
        api.cardPayment(app, 1500.0) {
            show("cardPayment")(it)
            if (it is PayProResponse.Success) payment = it.data
        }
        // The host's part: start the activity cardPayment asked for, and let the PayPro app's
        // purchase screen answer it.
        val proxy = Robolectric.buildActivity(PayProProxyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The proxy's request for the purchase screen. payPro.purchase reads the amount extra from
        // this request.
        val purchase = shadowOf(proxy).nextStartedActivityForResult
        shadowOf(proxy).receiveResult(purchase.intent, Activity.RESULT_OK, payPro.purchase(purchase.intent))
        shadowOf(Looper.getMainLooper()).idle()

        val receipt = SaleReceipt(payment!!)
        val bitmap = BitmapPrinter(app, receipt.options).print(app, receipt)
        val png = File("target/receipt.png").absoluteFile
        // PNG is lossless, so the quality of 100 has no effect. outputStream needs the target
        // directory to exist already.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("receipt: $png")

        // PayProApiTest expects an unknown bank name to fail with "Invalid bank - [abc]", so this
        // call shows the error path.
        PayProApi("abc").readCardUID(app, 30, show("readCardUID, bank abc"))
    }
}
