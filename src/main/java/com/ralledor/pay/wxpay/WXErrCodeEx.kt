/*
 * Holds the module's own WeChat-pay error codes, 1000 to 1002, with their messages.
 * getMessageByCode returns the unknown-error text for any other code.
 */
package com.ralledor.pay.wxpay

/**
 * 微信支付的扩展错误码（SDK 之外，本模块自己的）
 */
object WXErrCodeEx {
    // 未安装微信或微信版本过低
    const val CODE_UNSUPPORTED = 1000

    // 签名参数不完整
    const val CODE_ILLEGAL_ARGURE = 1001

    // 查询订单未支付
    const val CODE_ORDER_UNPAID = 1002

    fun getMessageByCode(code: Int): String {
        return when (code) {
            CODE_UNSUPPORTED -> "未安装微信或微信版本过低"
            CODE_ILLEGAL_ARGURE -> "支付参数错误"
            CODE_ORDER_UNPAID -> "订单未支付"
            else -> "未知错误"
        }
    }
}
