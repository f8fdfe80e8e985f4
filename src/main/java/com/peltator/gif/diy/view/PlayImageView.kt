/*
 * Plays a list of image files as a looping slideshow in an ImageView, showing one frame every
 * speed milliseconds. play starts an RxJava interval and turns its ticks into list indices. It
 * decodes each file off the main thread and posts the bitmap to the UI thread, and pausePlay
 * disposes the subscription.
 */
package com.peltator.gif.diy.view

import android.app.Activity
import android.widget.ImageView

import com.common.component.utils.MyBitmapFactory
import com.orhanobut.logger.Logger

import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class PlayImageView(val activity: Activity, val playView: ImageView, var speed: Int = 1000) {
    private var mPlayDisposable: Disposable? = null
    var currentPlayPos: Int = 1

    /**
     * playList must be non-empty. position offsets the start: with 3 files and position 2, ticks
     * 0, 1 and 2 show indices 2, 0 and 1 and set currentPlayPos to 3, 1 and 2. Each call keeps
     * only its own subscription in mPlayDisposable.
     */
    fun play(playList: ArrayList<String>, position: Int) {
        mPlayDisposable =
                Flowable.interval(0, speed.toLong(), TimeUnit.MILLISECONDS)
                        .take(Long.MAX_VALUE)
                        .map {
                            (it % playList.size).toInt()
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io()).forEach {
                            val i = (it + position) % playList.size
                            Logger.d(playList)
                            Logger.d(i)
                            currentPlayPos = i + 1
                            val bitmap = MyBitmapFactory.decodeFile(playList[i])
                            activity.runOnUiThread {
                                playView.setImageBitmap(bitmap)
                            }
                        }
    }

    fun pausePlay() {
        mPlayDisposable?.dispose()

    }
}
