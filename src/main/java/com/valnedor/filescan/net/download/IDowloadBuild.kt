/*
 * Base for download targets: subclasses supply a Context and may override getDowloadFile, getUri
 * or getFileName, which DownLoadUtils prefers in that order.
 */
package com.valnedor.filescan.net.download

import android.content.Context
import android.net.Uri
import java.io.File

abstract class IDowloadBuild {
    abstract fun getContext(): Context
    open fun getUri(contentType: String): Uri? {
        return null
    }

    open fun getFileName(): String? {
        return null
    }

    open fun getDowloadFile(): File? {
        return null
    }
}
