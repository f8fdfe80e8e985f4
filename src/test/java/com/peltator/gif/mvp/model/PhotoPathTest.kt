/*
 * Follows two pictures picked in the album through MainModel.handleLocalMedia to the
 * GifPreviewActivity it starts. It checks that the editor opens on them without finishing.
 */
package com.peltator.gif.mvp.model

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.graphics.Color
import com.luck.picture.lib.entity.LocalMedia
import com.peltator.gif.GifFiles
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.GifPreviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PhotoPathTest {

    @Test
    fun picturesPickedInTheAlbumOpenTheEditorWithThemAsFrames() {
        val main = Robolectric.buildActivity(BottomTabActivity::class.java).setup().get()
        // the editor's filters (GPUImage) ask the device for OpenGL ES 2, as every phone the app runs on has
        val am = main.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x20000 })
        val picked = GifFiles.framePngs(GifFiles.solid(120, 90, Color.RED), GifFiles.solid(120, 90, Color.BLUE))
            .map { LocalMedia().apply { path = it; mimeType = "image/png" } }
        MainModel().handleLocalMedia(main, picked)

        val next = shadowOf(main).nextStartedActivity
        assertEquals(GifPreviewActivity::class.java.name, next.component!!.className)
        // The paths go into the intent's extra_imgs_path list in picking order.
        assertEquals(picked.map { it.path }, next.getStringArrayListExtra("extra_imgs_path"))

        // The editor is built from the very intent the main screen started.
        val editor = Robolectric.buildActivity(GifPreviewActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        // After idling, the editor has not finished itself, so it accepted the frames it was
        // given.
        assertFalse(editor.isFinishing)
    }
}
