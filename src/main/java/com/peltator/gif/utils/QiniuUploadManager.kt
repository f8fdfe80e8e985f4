/*
 * Uploads a local file to Qiniu storage in two steps: a token request to the backend through
 * CallMyNameService, then UploadManager.put with the returned token. A single lazily created
 * instance shares one UploadManager across callers. Results come back through the success
 * callback, which receives the url from the token response, or through the failure callback.
 */
package com.peltator.gif.utils

import com.common.component.utils.SystemUtil
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.qiniu.android.storage.UploadManager
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.QiniuTokenBean
import com.peltator.gif.retrofit.CallMyNameService
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.JvmStatic
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class QiniuUploadManager private constructor(private val uploadManager: UploadManager) {
    companion object {
        /**
         * SYNCHRONIZED lazy initialisation means concurrent first calls build only one instance.
         */
        private val sharedInstance: QiniuUploadManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QiniuUploadManager(UploadManager()) }

        @JvmStatic
        fun getInstance(): QiniuUploadManager = sharedInstance
    }

    fun uploadFile(filePath: String, onUploadSuccess: (String) -> Unit, onUploadFailure: () -> Unit) {
        val file = File(filePath)
        // A missing or zero-length file returns without invoking either callback.
        if (file.exists() && file.length() > 0) {
            getToken(file, onUploadSuccess, onUploadFailure)
        }
    }

    private fun getToken(file: File, onUploadSuccess: (String) -> Unit, onUploadFailure: () -> Unit) {
        val fileName = file.name
        // A new Retrofit client and service are built for every upload.
        val retrofit = Retrofit.Builder()
                .baseUrl("http://upload.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val callMyNameService = retrofit.create(CallMyNameService::class.java)
        val deviceId = SystemUtil.getDeviceId(GifApplication.context)
        val apply = callMyNameService.getToken(fileName, deviceId)
        // Both the token request and its response handling run on the IO scheduler, so a non-zero
        // code or a request error calls onUploadFailure on an IO thread.
        apply.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ data ->
                    if (data.code == 0) {
                        // The file name doubles as the upload key, and the token comes from the
                        // response's data cast to QiniuTokenBean.
                        uploadManager.put(file, fileName, (data.data as QiniuTokenBean).token, { _, info, _ ->
                            if (info.isOK) {
                                // On success the caller receives the url from the token response,
                                // not anything taken from the upload result.
                                onUploadSuccess.invoke((data.data as QiniuTokenBean).url)
                            } else {
                                onUploadFailure.invoke()
                            }
                        }, null)
                    } else {
                        onUploadFailure.invoke()
                    }
                }, {
                    onUploadFailure.invoke()
                })
    }
}
