/*
 * Calls the dynamic-effect endpoints to load a page of effects and to set or clear like and unlike
 * marks on a GIF for a user. Each method builds its own Retrofit client, runs the request on an IO
 * thread and handles the reply on the main thread. Only loadEffects passes data to the
 * DynamicEffectCallback. The four mark methods use the callback only for onFailed on a request
 * error and otherwise just log the server message.
 */
package com.peltator.gif.mvp.model

import android.util.Log
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.peltator.gif.mvp.presenter.DynamicEffectCallback
import com.peltator.gif.retrofit.DynamicEffectService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DynamicEffectModel {

    /**
     * skip and limit go unchanged to the service. Code 0 with a non-empty list calls onSuccess,
     * and code 0 with a null or empty list, or a request error, calls onFailed. Any other code
     * calls neither method, so a caller waiting on the callback hears nothing.
     */
    fun loadEffects(skip: Int, limit: Int, userId: String, callback: DynamicEffectCallback) {
        val retrofit = Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service: DynamicEffectService = retrofit.create(DynamicEffectService::class.java)
        service.getEffectLists(skip, limit, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.code == 0) {
                                // An empty page reports onFailed, the same as a request error, so
                                // the callback cannot tell the two apart.
                                if (it.data != null && it.data.isNotEmpty()) {
                                    callback.onSuccess(it.data)
                                } else {
                                    callback.onFailed()
                                }
                            }
                        },
                        {
                            callback.onFailed()
                        }
                )
    }

    /**
     * Marks the GIF as liked by userId. The message is logged for every reply and once more when
     * code is 0, and a non-zero code never reaches the callback.
     */
    fun likeGif(id: String, userId: String, callback: DynamicEffectCallback) {
        val retrofit = Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service: DynamicEffectService = retrofit.create(DynamicEffectService::class.java)
        service.likeGif(id, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            Log.e("refresh", it.msg)
                            if (it.code == 0) {
                                Log.e("refresh", it.msg)
                            }
                        },
                        {
                            // Only request or parsing errors reach onFailed; a server-side
                            // rejection arrives as a normal reply.
                            callback.onFailed()
                            // message may be null; the nullable toString prints it as the text
                            // null instead of throwing.
                            Log.e("refresh", it.message.toString())
                        }
                )
    }

    /**
     * Clears the like mark; a successful reply is only logged, and only errors reach the callback.
     */
    fun cancelLikeGif(id: String, userId: String, callback: DynamicEffectCallback) {
        val retrofit = Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service: DynamicEffectService = retrofit.create(DynamicEffectService::class.java)
        service.cancelLikeGif(id, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.code == 0) {
                                Log.e("refresh", it.msg)
                            }
                        },
                        {
                            callback.onFailed()
                        }
                )
    }

    /**
     * Marks the GIF as unliked; replies follow the same pattern as the like calls, logging code 0
     * and ignoring other codes.
     */
    fun unlikeGif(id: String, userId: String, callback: DynamicEffectCallback) {
        val retrofit = Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service: DynamicEffectService = retrofit.create(DynamicEffectService::class.java)
        service.unlikeGif(id, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.code == 0) {
                                Log.e("refresh", it.msg)
                            }
                        },
                        {
                            callback.onFailed()
                        }
                )
    }

    /**
     * Clears the unlike mark; only a request error calls onFailed, and the callback is never told
     * of success.
     */
    fun cancelUnlikeGif(id: String, userId: String, callback: DynamicEffectCallback) {
        val retrofit = Retrofit.Builder()
                .baseUrl("http://api.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val service: DynamicEffectService = retrofit.create(DynamicEffectService::class.java)
        service.cancelUnlikeGif(id, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            if (it.code == 0) {
                                Log.e("refresh", it.msg)
                            }
                        },
                        {
                            callback.onFailed()
                        }
                )
    }

}
