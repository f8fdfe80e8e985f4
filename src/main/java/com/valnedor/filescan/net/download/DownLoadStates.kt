/*
 * States a download flow emits: progress updates, then either an error or a success carrying the
 * saved file's Uri.
 */
package com.valnedor.filescan.net.download

import android.net.Uri

sealed class DownLoadStates {
    /**
     * process is total divided by length, a fraction rather than a percentage.
     */
    class DownloadProcess(
        val currentLength: Long,
        val length: Long,
        val process: Float
    ) : DownLoadStates()

    class DownloadError(
        val t: Throwable
    ) : DownLoadStates()

    class DownloadSuccess(
        val uri: Uri
    ) : DownLoadStates()
}
