package com.peltator.gif.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.SystemUtil

/**
 * The device id of the app (the OAID of the phone's ID service; the msaoaidsec library).
 * No ID service answers here, so the id is the app's own stable device id (SystemUtil.getDeviceId);
 * once got it is kept, and getDeviceId() reads it anywhere.
 */
class OaidHelper(private val appIdsUpdater: AppIdsUpdater?) {

    /**
     * Works out the ids and tells [appIdsUpdater] on the main thread.
     * [isGetOAID] / [isGetVAID] / [isGetAAID]: which of the ids are asked for (only the OAID is given).
     */
    fun getDeviceIds(context: Context, isGetOAID: Boolean, isGetVAID: Boolean, isGetAAID: Boolean) {
        val appContext = context.applicationContext ?: context
        Thread {
            val oaid = if (isGetOAID) SystemUtil.getDeviceId(appContext) else null
            if (!oaid.isNullOrEmpty()) {
                PreferencesUtil.saveValue(KEY_OAID, oaid)
            }
            Handler(Looper.getMainLooper()).post {
                appIdsUpdater?.onIdsValid(if (oaid.isNullOrEmpty()) null else oaid)
            }
        }.start()
    }

    interface AppIdsUpdater {
        fun onIdsValid(ids: String?)
    }

    companion object {
        private const val KEY_OAID = "key_oaid"

        /** the device id got last, else the app's own device id */
        @JvmStatic
        fun getDeviceId(): String {
            val saved = PreferencesUtil.getString(KEY_OAID)
            if (saved.isNotEmpty()) return saved
            return SystemUtil.getDeviceId(com.common.component.base.BaseApplication.application)
        }
    }
}
