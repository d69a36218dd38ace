// Carries the PayPro app's reply to one run call.
package com.lambda.paypro;

interface IPayProListener {
    void onResult(boolean succeed, String message, String result);
}
