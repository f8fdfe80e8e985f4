/*
 * Extracts an open_id from Umeng link and deferred-install parameters and passes it to a
 * caller-supplied callback. Both entry points pass the shared umlinkAdapter to MobclickLink.
 * onLink delivers the id, while onInstall feeds the install URI back through handleUMLinkURI with
 * the same adapter. A preference flag set after the first non-empty install URI stops
 * getInstallParams from querying again on later launches.
 */
package com.peltator.user.share

import android.content.Context
import android.net.Uri
import android.util.Log

import com.common.component.base.BaseApplication
import com.common.component.utils.PreferencesUtil
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener

class ULinkHelper {

    private val HAS_GOT_INSTALL_PARAMS = "has_got_install_params"

    /**
     * Only the latest registration is kept; when null, links are still parsed but no id is
     * delivered.
     */
    private var onUlinkInstallSuccess: ((openId: String) -> Unit)? = null

    var umlinkAdapter: UMLinkListener = object : UMLinkListener {

        override fun onLink(path: String, query_params: java.util.HashMap<String, String>) {
            Log.e("--------", "-----onLink-----" + path + " " + query_params)
            val openId = query_params["open_id"]
            Log.e("-----", "onInstall openid $openId")
            // A missing or empty open_id is ignored, so the callback only ever receives a
            // non-empty id.
            if (!openId.isNullOrEmpty()) {
                onUlinkInstallSuccess?.invoke(openId)
            }
        }

        override fun onInstall(install_params: java.util.HashMap<String, String>, uri: Uri) {
            Log.e("--------", "-----onInstall----- $uri " + install_params)
            val path = uri.toString()
            // An empty URI leaves the flag unset, so the next getInstallParams call queries again.
            if (path.isNotEmpty()) {
                MobclickLink.handleUMLinkURI(BaseApplication.getApplication(), uri, this)
                PreferencesUtil.saveValue(HAS_GOT_INSTALL_PARAMS, true)
            }
        }

        override fun onError(error: String) {
            Log.e("--------", "-----onError----- $error")
        }
    }

    /**
     * 查询Ulink带入的参数
     */
    fun handleUMLinkURI(
        context: Context,
        data: Uri,
        onUlinkCipherSuccess: ((openId: String) -> Unit)? = null,
    ) {
        // A null argument keeps the previously stored callback, whereas getInstallParams
        // overwrites it even with null.
        onUlinkCipherSuccess?.let { this.onUlinkInstallSuccess = it }
        MobclickLink.handleUMLinkURI(context, data, umlinkAdapter)
    }

    fun getInstallParams(context: Context, onUlinkInstallSuccess: ((openId: String) -> Unit)? = null) {
        // Defaults to false, so the query runs until an install URI has once been handled.
        val hasGotInstallParams = PreferencesUtil.getBoolean(HAS_GOT_INSTALL_PARAMS, false)
        if (!hasGotInstallParams) {
            this.onUlinkInstallSuccess = onUlinkInstallSuccess
            MobclickLink.getInstallParams(context, umlinkAdapter)
        }
    }

}
