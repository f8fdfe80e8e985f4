package com.peltator.gif

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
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
