package mn.lambda.paypro.sdk

/**
 * Plain value holder for the terminal's device info, bound from the PayPro app's JSON reply.
 */
class DeviceInfo (
    val serialNo: String,
    val model: String,
    val terminalId: String,
    val merchantId: String
    )
