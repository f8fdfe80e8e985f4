/*
 * Downloads a URL into a given file through DownLoadUtils and collects the download states it
 * emits. On success it runs the caller's callback on the main thread, and on error it shows a
 * fixed toast there. Progress states are ignored. It is shaped as a suspend lambda over a
 * CoroutineScope so it can be passed straight to a coroutine builder.
 */
package com.peltator.gif.ui.activity

import android.content.Context
import com.common.component.utils.ToastUtils
import com.valnedor.filescan.net.download.DownLoadStates
import com.valnedor.filescan.net.download.DownLoadUtils
import com.valnedor.filescan.net.download.IDowloadBuild
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

class SelfieActivityDownloadPagFileClosure(
    private val url: String,
    private val activity: SelfieActivity,
    private val file: File,
    private val downloadSuccess: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The anonymous build supplies the activity as context and the target file.
        DownLoadUtils.download(url, object : IDowloadBuild() {
            override fun getContext(): Context {
                return activity
            }

            override fun getDowloadFile(): File {
                return file
            }
        }).collect {
            when (it) {

                is DownLoadStates.DownloadProcess -> {

                }
                is DownLoadStates.DownloadSuccess -> {
                    // Switches to Main because the callback may touch views.
                    withContext(Dispatchers.Main) {
                        downloadSuccess.invoke()
                    }
                }
                is DownLoadStates.DownloadError -> {
                    withContext(Dispatchers.Main) {
                        ToastUtils.showShort(activity.applicationContext, "保存失败")
                    }
                }
            }
        }
    }
}
