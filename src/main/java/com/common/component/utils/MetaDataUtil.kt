/*
 * Reads one manifest meta-data entry of this app as a string.
 */
package com.common.component.utils

import android.content.pm.PackageManager
import com.common.component.base.BaseApplication

object MetaDataUtil {
    /**
     * 获取meta-data标签里面的值
     *
     * @param name 列如获取 meta-data name="BUGLY_APPID" 标签的value值
     */
    fun getMetaData(name: String): String {
        // Returns "" when the lookup throws or the app has no meta-data bundle; a missing name
        // yields the text "null", since Kotlin's toString on null gives that.
        var metaValue = ""
        try {
            val app = BaseApplication.application.packageManager
                .getApplicationInfo(
                    BaseApplication.application.packageName,
                    PackageManager.GET_META_DATA
                )
            if (app.metaData != null) {
                metaValue = app.metaData.get(name).toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return metaValue
    }
}
