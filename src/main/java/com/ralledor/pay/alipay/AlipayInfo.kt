/*
 * Carries the Alipay order string handed to payV2. It is empty by default.
 */
package com.ralledor.pay.alipay

import com.ralledor.pay.BasePayInfo

data class AlipayInfo(
     val orderInfo: String = ""
) : BasePayInfo()
