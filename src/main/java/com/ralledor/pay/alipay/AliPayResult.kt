/*
 * Copies the resultStatus, result and memo entries out of a payV2 result map and ignores any other
 * key; a null map or a missing key leaves that property null.
 */
package com.ralledor.pay.alipay

/**
 * 支付宝 payV2 的结果（resultStatus、result、memo）
 */
class AliPayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    init {
        rawResult?.forEach { (key, value) ->
            when (key) {
                "resultStatus" -> resultStatus = value
                "result" -> result = value
                "memo" -> memo = value
            }
        }
    }

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
