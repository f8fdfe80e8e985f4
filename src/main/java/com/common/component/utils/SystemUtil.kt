package com.common.component.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import java.util.UUID

/**
 * Facts of the phone and the app: brand, model, Android version, app version code, a device id.
 */
object SystemUtil {

    private const val KEY_DEVICE_ID = "key_system_device_id"

    /** the phone's brand, e.g. "Xiaomi" */
    @JvmStatic
    fun getDeviceBrand(): String = Build.BRAND ?: ""

    /** the phone's model, e.g. "MI 9" */
    @JvmStatic
    fun getSystemModel(): String = Build.MODEL ?: ""

    /** the Android version, e.g. "10" */
    @JvmStatic
    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    /** the app's version code */
    @JvmStatic
    fun getVersionCode(context: Context): Long {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode
            else @Suppress("DEPRECATION") info.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    /** the app's version name */
    @JvmStatic
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * A stable id of this device for the app: ANDROID_ID, or else a random id made once and kept.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String {
        val saved = PreferencesUtil.getString(KEY_DEVICE_ID)
        if (saved.isNotEmpty()) return saved
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            null
        }
        val id = if (androidId.isNullOrEmpty() || androidId == "9774d56d682e549c") {
            UUID.randomUUID().toString().replace("-", "")
        } else {
            androidId
        }
        PreferencesUtil.saveValue(KEY_DEVICE_ID, id)
        return id
    }
}
