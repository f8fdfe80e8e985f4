/*
 * Shows a GIF greeting card received as a CipherBean and lets the user save its GIF to the album.
 * The launch helper puts the bean into the intent, and initView reads it back to fill the views
 * and remember the GIF URL. Tapping save asks for storage permission; once it is granted, a
 * coroutine downloads the GIF into GifConstants.DIR_GIF, copies it to the album and shows a toast
 * with the result.
 */
package com.peltator.gif.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.common.component.utils.GlideUtils
import com.common.component.utils.ToastUtils
import com.luck.picture.lib.permissions.RxPermissions
import com.valnedor.filescan.net.download.DownLoadStates
import com.valnedor.filescan.net.download.DownLoadUtils
import com.valnedor.filescan.net.download.IDowloadBuild
import com.peltator.gif.R
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ext.copyToAlbum
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GiftActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key, written by launch and read back by initView.
         */
        const val GIFT = "gift"


        /**
         * A null cipherBean is accepted; initView then fills nothing and gifUrl stays null, so the
         * save button does nothing.
         */
        fun launch(context: Context, cipherBean: CipherBean?) {
            val intent = Intent(context, GiftActivity::class.java)
            intent.putExtra(GIFT, cipherBean)
            context.startActivity(intent)
        }
    }

    /**
     * Set only in initView from the bean; while it is null, a granted permission still starts no
     * download.
     */
    private var gifUrl: String? = null
    private val job = Job()
    /**
     * The scope has no dispatcher, so launch runs on Dispatchers.Default, which is why the toasts
     * in downloadGif switch to Dispatchers.Main.
     */
    private val coroutineScope = CoroutineScope(job)

    override fun layoutId() = R.layout.activity_gift

    override fun initListener() {

        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener {
            UmengEvent.onEvent("activity_61_user_sign_page_close")
            finish()
        }

        findViewById<TextView>(R.id.tv_make_one)?.setOnClickListener {
            UmengEvent.onEvent("activity_61_user_sign_page_woyezuoyige")
            EasterEggEventActivity.launch(this)
        }

        findViewById<TextView>(R.id.tv_save)?.setOnClickListener {
            UmengEvent.onEvent("activity_61_user_sign_page_akey_save")
            // The request emits one boolean, and a download starts only when it is true; a denial
            // or an error shows nothing to the user.
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe({
                    if (it) {
                        gifUrl?.let { url ->
                            coroutineScope.launch {
                                downloadGif(url)
                            }
                        }
                    }
                }, {

                })
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun downloadGif(gifUrl: String) {
        // The millisecond timestamp is the file name, so 12345 gives DIR_GIF + "12345.gif".
        val fileName = System.currentTimeMillis()
        val filePath = GifConstants.DIR_GIF + "" + fileName + ".gif"
        DownLoadUtils.download(
            gifUrl,
            object : IDowloadBuild() {
                override fun getDowloadFile(): File {
                    // The target folder is created only when the downloader asks for the file.
                    if (!File(GifConstants.DIR_GIF).exists()) {
                        File(GifConstants.DIR_GIF).mkdirs()
                    }
                    return File(filePath)
                }

                override fun getContext(): Context = this@GiftActivity
            }

        ).collect {
            // States arrive on the collecting coroutine's dispatcher; progress is ignored, and on
            // success the file is copied to the album before the toast.
            when(it) {
                is DownLoadStates.DownloadError -> {
                    //download error
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(this@GiftActivity, "保存失败")
                    }
                }

                is DownLoadStates.DownloadProcess -> {
                    //download process
                }

                is DownLoadStates.DownloadSuccess -> {
                    //download success
                    filePath.copyToAlbum()
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(this@GiftActivity, "保存成功")
                    }
                }
            }
        }
    }

    override fun initView() {
        UmengEvent.onEvent("activity_61_user_sign_page_show")
        // Without the extra, the views keep their layout defaults and gifUrl stays null.
        intent.getParcelableExtra<CipherBean>(GIFT)?.apply {
            gifUrl = gif_url
            GlideUtils.loadGif(this@GiftActivity, gif_url, findViewById(R.id.iv_gif))
            findViewById<TextView>(R.id.tv_to)?.text = bname
            findViewById<TextView>(R.id.tv_from)?.text = aname
            findViewById<TextView>(R.id.tv_wish)?.text = msg
        }
    }

    override fun initData() {

    }
}
