/*
 * Wraps the cipher endpoints of a remote HTTP service so callers get results through plain
 * callbacks instead of Rx streams. Each method builds its own Retrofit client with RxJava2 call
 * adapting and Gson conversion, creates a CallMyNameService proxy, runs the request on the io
 * scheduler and hands the outcome back on the Android main thread. A response counts as success
 * only when its code is 0; any other code and any thrown error both take the failure path. No
 * state is kept between calls, so the methods may be called in any order.
 */
package com.peltator.gif.mvp.model

import android.util.Log
import com.common.component.utils.SystemUtil
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.bean.RandomCipherBean
import com.peltator.gif.bean.SaveCipherResponse
import com.peltator.gif.retrofit.CallMyNameService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CipherModel {
    /**
     * Looks up the record for a cipher, sending the device id from SystemUtil along with it; a
     * nonzero code and a thrown error both call the same argument-free failure callback, so the
     * caller cannot tell them apart.
     */
    fun getDataByCipher(cipher: String,
                        onGetCipherDataSuccess: (CipherBean) -> Unit,
                        onGetCipherDataFailure: () -> Unit) {
        // A new client is built on every call, so nothing is shared between requests.
        var retrofit = Retrofit.Builder()
                .baseUrl("https://cipher-api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        var service = retrofit.create(CallMyNameService::class.java)
        // subscribeOn keeps the network call off the caller's thread, and observeOn moves both
        // callbacks to the main thread, so they may touch views directly.
        service.getDataByCipher(cipher, SystemUtil.getDeviceId(GifApplication.context))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({baseResult ->
                    if (baseResult.code == 0) {
                        onGetCipherDataSuccess(baseResult.data)
                    } else {
                        onGetCipherDataFailure()
                    }
                }, {
                        onGetCipherDataFailure()
                })
    }

    /**
     * Each nullable field of the bean is sent as an empty string when null, so no argument is
     * null; for example, a bean whose msg is null is posted with an empty msg.
     */
    fun saveCipherData(cipherBean: CipherBean,
                       saveSuccess: (string: String) -> Unit,
                       saveFailure: () -> Unit) {
        var retrofit = Retrofit.Builder()
                .baseUrl("https://cipher-api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        var service = retrofit.create(CallMyNameService::class.java)
        service.saveCipherData(cipherBean.cipher?:"", cipherBean.aname?:"", cipherBean.bname?:"",
                cipherBean.msg?:"", cipherBean.gif_url?:"",
                cipherBean.gif_size?:"", cipherBean.gif_pixel?:"",
                SystemUtil.getDeviceId(GifApplication.context))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({baseResult ->
                    if (baseResult.code == 0) {
                        Log.e("-----", "saveCipherData success")
                        // Only share_url is passed on; the rest of the returned SaveCipherResponse
                        // is dropped.
                        var saveCipherResponse: SaveCipherResponse = baseResult.data
                        saveSuccess(saveCipherResponse.share_url)
                    } else {
                        saveFailure()
                    }
                }, {
                    saveFailure()
                })
    }

    /**
     * Unlike the other cipher calls here, this one sends no device id; the response data is passed
     * on as a RandomCipherBean on code 0, and onFailure runs otherwise.
     */
    fun checkOrRandomCipher(cipher: String,
                            onSuccess: (RandomCipherBean) -> Unit,
                            onFailure: () -> Unit) {
        var retrofit = Retrofit.Builder()
                .baseUrl("https://cipher-api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        var service = retrofit.create(CallMyNameService::class.java)
        service.checkOrRandomCipher(cipher)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ baseResult ->
                    if (baseResult.code == 0) {
                        onSuccess(baseResult.data)
                    } else {
                        onFailure()
                    }
                },{
                    onFailure()
                })
    }

    /**
     * Fetches one window of ciphers for openId, selected by skip and limit; for example, pages of
     * ten use skip 20 and limit 10 for the third page. The same callback gets the list on code 0
     * and null on a nonzero code or an error, so callers must check for null.
     */
    fun getCipherList(skip: Int, limit: Int, openId: String, onGetCipherList: (List<CipherBean>?) -> Unit) {
        var retrofit = Retrofit.Builder()
                .baseUrl("https://cipher-api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        var service = retrofit.create(CallMyNameService::class.java)
        service.getCipherList(skip, limit, openId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ baseResult ->
                    if (baseResult.code == 0) {
                        onGetCipherList(baseResult.data)
                    } else {
                        onGetCipherList(null)
                    }
                },{
                    onGetCipherList(null)
                })
    }

    /**
     * Updates an existing record identified by _id, with null fields sent as empty strings;
     * gif_size and gif_pixel are not sent here. The callback gets true only for code 0, and false
     * for any other code or an error.
     */
    fun modifyCipher(cipherBean: CipherBean, onModifyCipher: (Boolean) -> Unit) {
        var retrofit = Retrofit.Builder()
                .baseUrl("https://cipher-api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        var service = retrofit.create(CallMyNameService::class.java)
        service.modifyCipher(cipherBean.cipher?:"", cipherBean.aname?:"", cipherBean.bname?:"",
                cipherBean.msg?:"", cipherBean.gif_url?:"", SystemUtil.getDeviceId(GifApplication.context),
                cipherBean._id?:"")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({baseResult ->
                    if (baseResult.code == 0) {
                        onModifyCipher(true)
                    } else {
                        onModifyCipher(false)
                    }
                }, {
                    onModifyCipher(false)
                })
    }
}
