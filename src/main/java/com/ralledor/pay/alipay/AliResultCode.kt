/*
 * Pairs payV2 resultStatus strings with fixed messages. getIntCodeByString gives -1 for a
 * non-numeric code such as "abc". getTextByCode falls back to the failure text for an unlisted
 * code such as "7000".
 */
package com.ralledor.pay.alipay

/**
 * 支付宝 payV2 返回的 resultStatus
 */
enum class AliResultCode(val code: String, val text: String) {
    CODE_SUCCESS("9000", "支付成功"),
    CODE_HANDLING("8000", "正在处理中"),
    CODE_FAIL("4000", "支付失败"),
    CODE_REPEAT("5000", "重复请求"),
    CODE_CANCEL("6001", "已取消支付"),
    CODE_NETWORK("6002", "网络连接出错"),
    CODE_ORDER_EMPTY("6003", "订单信息为空"),
    CODE_UNKNOWN("6004", "支付结果未知");

    companion object {
        fun getIntCodeByString(code: String): Int = code.toIntOrNull() ?: -1

        fun getTextByCode(code: String): String =
            values().firstOrNull { it.code == code }?.text ?: "支付失败"
    }
}
