/*
 * Minimal IDowloadBuild that supplies only a Context, so downloads go to the default app file.
 */
package com.valnedor.filescan.net.download

import android.content.Context

class DowloadBuild(val cxt: Context) : IDowloadBuild() {

    override fun getContext(): Context {
        return cxt
    }
}
