/*
 * Extension helpers read and write fixed keys in a request parameter map, so callers build sign
 * and VIP queries without repeating key strings. Readers work on any Map and return the given
 * default when the key is absent; writers need a mutable HashMap and overwrite any existing entry.
 */
package com.ralledor.pay.sign

/**
 * 文件描述:针对请求参数封装的扩展方法
 */
fun Map<String, String>.openid(defValue: String): String {
    return this["openid"] ?: defValue
}

fun HashMap<String, String>.saveOpenid(value: String) {
    this["openid"] = value
}

fun Map<String, String>.platform(defValue: String): String {
    return this["platform"] ?: defValue
}

fun HashMap<String, String>.savePlatform(value: String) {
    this["platform"] = value
}

fun Map<String, String>.packageName(defValue: String): String {
    return this["package"] ?: defValue
}

/**
 * Writes under "package", the same key packageName reads.
 */
fun HashMap<String, String>.savePackageName(defValue: String) {
    this["package"] = defValue
}

fun HashMap<String, String>.savePojectId(value: String) {
    this["project_id"] = value
}

fun HashMap<String, String>.savePriceId(value: String) {
    this["price_id"] = value
}

/**
 * 读取价格标识
 */
fun Map<String, String>.priceId(defValue: String): String {
    return this["price_id"] ?: defValue
}

/**
 * 设置支付的主题参数
 */
fun HashMap<String, String>.saveSubject(value: String) {
    this["subject"] = value
}
