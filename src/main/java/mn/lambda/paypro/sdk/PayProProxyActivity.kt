/*
 * Bridges a card payment to the PayPro app's purchase screen. It reads the amount and request id
 * from its intent, launches the purchase activity with those extras, and passes the returned
 * extras to RequestRegistry before finishing.
 */
package mn.lambda.paypro.sdk

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class PayProProxyActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_AMOUNT = "amount"
        const val EXTRA_REQ_ID = "reqId"
    }

    /**
     * Registered as a field so it exists before the activity starts, as AndroidX requires; the
     * request id comes from this activity's intent, not the result.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        val extras = res.data?.extras
        val reqId = intent.getStringExtra(EXTRA_REQ_ID) ?: return@registerForActivityResult
        RequestRegistry.complete(reqId, extras)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated proxy already opened the purchase screen; its result still comes to launcher.
        if (savedInstanceState != null) return
        val amount = intent.getDoubleExtra(EXTRA_AMOUNT, 0.0)
        // Throws if absent; cardPayment sets it.
        val reqId = intent.getStringExtra(EXTRA_REQ_ID)!!

        val extras = Bundle().apply {
            putString(EXTRA_REQ_ID, reqId)
            putDouble(EXTRA_AMOUNT, amount)
            putInt("payment", 1)
            putBoolean("skipPrint", true)
        }

        val target = Intent("com.lambda.paypro.app.payment.purchase.open").putExtras(extras)
        target.setPackage(resolvePayProPackage(target))
        try {
            launcher.launch(target)
        } catch (e: ActivityNotFoundException) {
            // Neither PayPro app is installed: the payment fails as one that returned no data.
            RequestRegistry.complete(reqId, null)
            finish()
        }
    }

    private fun resolvePayProPackage(target: Intent): String {
        val known = listOf("com.lambda.paypro", "com.lambda.paypro.xac")
        val installed = packageManager.queryIntentActivities(target, 0)
            .mapNotNull { it.activityInfo?.packageName }
        // Picks the first known package that answers the action, so with only the .xac app
        // installed the result is com.lambda.paypro.xac; with neither installed it falls back to
        // com.lambda.paypro, and the launch in onCreate fails the payment.
        return known.firstOrNull { it in installed } ?: known.first()
    }
}
