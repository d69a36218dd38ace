/*
 * Runs one action against the PayPro app's bound service and turns the reply into a typed
 * PayProResponse. execute picks the package from the bank and binds. onServiceConnected then calls
 * run with the timeout, action, payload and listener. The listener's onResult unbinds, then parses
 * the JSON result into responseClass or reports an error.
 */
package mn.lambda.paypro.sdk

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log

import com.google.gson.Gson
import com.lambda.paypro.IPayProListener
import com.lambda.paypro.IPayProService

import java.lang.reflect.Type

class PayProClient<T>(
    private val context: Context,
    private val timeout: Int,
    private val action: String,
    private val payload: String?,
    private val responseClass: Type,
    private val callback: (PayProResponse<T>) -> Unit
) {

    private var mService: IPayProService? = null

    /**
     * Allowed package suffixes: bank null maps to "" and bank "xac" maps to ".xac"; execute
     * rejects anything else.
     */
    val postfixes: Array<String> = arrayOf("", ".xac")
    private val mResultListener: IPayProListener = object : IPayProListener.Stub() {
        override fun onResult(succeed: Boolean, message: String?, result: String?) {
            // Runs before any callback, so the connection is released on every reply path.
            unbindPayProService()
            Log.d("PayPro-SDK", "onResult: $succeed, [$message], [$result]")
            if (succeed) {
                // A null result counts as a failure even when succeed is true.
                if (result != null) {
                    try {
                        val response = PayProResponse.Success(parseResponse(result, responseClass))
                        callback(response)
                    } catch (ex: Exception) {
                        val msg = ex.message ?: "Хариу боловсруулахад алдаа гарлаа"
                        callback(PayProResponse.Error(msg))
                    }
                } else {
                    callback(PayProResponse.Error(message ?: "Алдаа гарлаа"))
                }
            } else {
                callback(PayProResponse.Error(message ?: "Алдаа гарлаа"))
            }
        }
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            mService = IPayProService.Stub.asInterface(service)
            Log.d("PayPro-SDK", "On service connected...")
            try {
                // The listener delivers the result; only a binder failure here is reported
                // directly.
                mService?.run(timeout, action, payload, mResultListener)
            } catch (e: RemoteException) {
                val msg = e.message ?: "Системийн алдаа"
                unbindPayProService()
                callback(PayProResponse.Error(msg))
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            Log.d("PayPro-SDK", "on service disconnected")
            // Only the stored interface is dropped; the caller gets no callback from a disconnect.
            mService = null
        }

        override fun onBindingDied(name: ComponentName) {
            super.onBindingDied(name)
            Log.d("PayPro-SDK", "on binding died, $name")
        }

        override fun onNullBinding(name: ComponentName) {
            super.onNullBinding(name)
            Log.d("PayPro-SDK", "on null binding, $name")
        }
    }

    fun execute(bank: String? = null) {
        // Example: bank "xac" gives postfix ".xac" and package com.lambda.paypro.xac; bank "abc"
        // gives ".abc", which is not in postfixes, so the error callback fires and nothing is
        // bound.
        val postfix = if (bank == null) "" else ".$bank"
        if (postfixes.indexOf(postfix) == -1) {
            callback(PayProResponse.Error("Invalid bank - [${bank}]"))
            return
        }

        val intent = Intent()
        intent.action = "android.intent.action.PAYPRO.SERVICE"
        intent.setPackage("com.lambda.paypro${postfix}")

        val bindResult = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)

        Log.d("PayPro-SDK", "bind service--------------$bindResult")
        // No app to bind (or a refused bind) never connects, so nothing else would answer.
        if (!bindResult) callback(PayProResponse.Error("Системийн алдаа"))
    }

    private fun unbindPayProService() {
        context.unbindService(mConnection)
    }

    /**
     * Parses the JSON into Gson's generic tree of maps, lists and numbers, writes it back to text,
     * then binds that text to responseClass.
     */
    private fun parseResponse(result: String, responseClass: Type): T {
        val gsonConverter = Gson()
        val response: Any = gsonConverter.fromJson(result, Any::class.java)
        val resp = gsonConverter.toJson(response)
        return gsonConverter.fromJson<T>(resp, responseClass)
    }
}
