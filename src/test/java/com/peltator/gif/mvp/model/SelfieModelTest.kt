/*
 * Checks that SelfieModel.cutOut answers with no background and no foreground for a file that is
 * no picture, both with the proxy set and without it.
 */
package com.peltator.gif.mvp.model

import android.graphics.Bitmap
import com.peltator.gif.app.GifApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SelfieModelTest {

    private fun cutOut(photo: File): Pair<Bitmap?, Bitmap?>? {
        var result: Pair<Bitmap?, Bitmap?>? = null
        // result stays null until the callback runs, which lets the loop tell no answer from an
        // answer of two nulls. After 20 s it gives up and returns null.
        SelfieModel().cutOut(photo) { background, foreground -> result = background to foreground }
        val end = System.currentTimeMillis() + 20_000
        while (result == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return result
    }

    @Test
    fun noCutOutForAFileThatIsNoPictureNorWithoutAProxyToTheCutOutServer() {
        val text = File(GifApplication.context.cacheDir, "not_a_photo.jpg").apply { writeText("not a picture") }
        assertEquals(null to null, cutOut(text))

        // the fixed address 192.168.0.147 is reached only through the backend's proxy: without it, no request
        val proxy = System.clearProperty("http.proxyHost")
        try {
            var answered = false
            val disposable = SelfieModel().cutOut(text) { background, foreground ->
                answered = background == null && foreground == null
            }
            // A null return, and an answer already given with no looper idled, show the callback
            // ran inside cutOut and no request was left running.
            assertNull(disposable)
            assertEquals(true, answered)
        } finally {
            System.setProperty("http.proxyHost", proxy)
        }
    }
}
