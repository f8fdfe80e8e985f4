/*
 * Holds the order id, query map and purchase-mode flags handed to payment strategies.
 */
package com.ralledor.pay

open class BasePayInfo(
        var oid: String = "",
        var signQueryMap: Map<String, String> = LinkedHashMap(),
        var isOnceOff: Boolean = false,
        var isBuyTimes: Boolean = false  //重复购买
)
