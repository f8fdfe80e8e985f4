package com.peltator.gif

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import com.tencent.mm.opensdk.constants.Build
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs the main looper until [done] holds: the backend answers and downloads run on worker threads. */
fun waitFor(what: String, seconds: Int = 60, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

/** The editor's filters (GPUImage) ask the device for OpenGL ES 2, as every phone the app runs on has. */
fun withOpenGlEs2(context: Context) {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
}

const val WECHAT_PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity"

/** WeChat as a phone has it: signed with the certificate the open SDK checks, its SDK new enough to pay, its pay entry named. */
fun installWeChat(context: Context) {
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    shadowOf(context.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.tencent.mm"; signatures = arrayOf(Signature(signature))
        applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = Bundle().apply {
            putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT)
            putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT_PAY_ENTRY)
        } }
    })
}
