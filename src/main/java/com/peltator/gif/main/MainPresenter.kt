/*
 * Drives the main screen. On attach it builds a MainModel for the view's activity and clears the
 * cache folders. Each start method rebuilds the model and launches a recorder, picker or screen,
 * and some show an interstitial ad. onActivityResult hands the result to the current model with a
 * listener that shows progress text and opens the preview.
 */
package com.peltator.gif.main

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.ixdetro.adsdk.JAdSDK
import com.tordavia.basekit.image.MultiImageSelector
import com.tordavia.basekit.mvp.presenter.MvpPresenter
import com.tordavia.basekit.router.Router
import com.peltator.gif.pofile.ProfileActivity
import com.peltator.gif.preview.GifPreviewActivity
import com.peltator.gif.set.SettingsActivity

import java.util.ArrayList

class MainPresenter : MvpPresenter<MainView>() {

    var activity: Activity? = null
    /**
     * Must be the same instance that built the intent, since the recording result reads its
     * recordFile.
     */
    private var mainModel: MainModel? = null

    override fun onAttachMvpView(mvpView: MainView) {
        super.onAttachMvpView(mvpView)
        activity = mvpView.getActivity()
        activity?.run {
            // Stays null when the view has no activity, and then every model call below is
            // skipped.
            mainModel = MainModel(activity!!)
        }
        clearCacheDir()
    }

    override fun onDetachMvpView() {
        super.onDetachMvpView()
        mainModel?.release()
        activity = null
        mainModel = null
    }

    /**
     * A fresh model drops earlier metadata and recordFile before the recording file is created.
     */
    fun startToRecordGif(requestCode: Int) {
        activity?.run {
            mainModel = MainModel(activity!!)
        }
        mainModel?.run {
            activity?.startActivityForResult(recordVideoIntent(), requestCode)
        }
    }

    fun startConvertVideoToGif(requestCode: Int) {
        activity?.run {
            mainModel = MainModel(activity!!)
        }
        mainModel?.run {
            activity?.startActivityForResult(getVideoToGifIntent(), requestCode)
            JAdSDK.get().showInterstitial(null)
        }
    }

    /**
     * Allows up to 100 images without the camera option.
     */
    fun startConvertPhotoToGif(requestCode: Int) {
        activity?.run {
            mainModel = MainModel(activity!!)
        }
        MultiImageSelector.create()
                .showCamera(false)
                .count(100)
                .multi()
                .start(activity, requestCode)
        JAdSDK.get().showInterstitial(null)
    }

    fun startSettings() {
        activity?.run {
            Router.newIntent(activity!!)
                    .to(SettingsActivity::class.java)
                    .launch()
            JAdSDK.get().showInterstitial(null)
        }
    }

    fun startProfile() {
        activity?.run {
            Router.newIntent(activity!!)
                    .to(ProfileActivity::class.java)
                    .launch()
            JAdSDK.get().showInterstitial(null)
        }
    }

    /**
     * Nothing happens if no model exists.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mainModel?.onActivityResult(requestCode, resultCode, data, object : ConvertListener {
            override fun onConvertProgress(path: String, progress: Int) {
                getMvpView()?.run { showProgress("正在转化，已完成${progress}%") }
            }

            override fun onConvertFail(throwable: Throwable) {
                // Only hides the dialog; no error is shown.
                getMvpView()?.run { dismissProgress() }
            }

            override fun onConvertSuccess(isFromAlbum: Boolean, paths: ArrayList<String>) {
                // After a 100 ms delay on the main thread, the dialog is dismissed, and the
                // preview opens only when there is at least one path, with the album flag stored
                // as 1 or 0.
                Handler(Looper.getMainLooper()).postDelayed({
                    getMvpView()?.run { dismissProgress() }
                    activity?.run {
                        if (paths.size > 0) {
                            Router.newIntent(activity!!)
                                    .putStringArrayList("key_preview_paths", paths)
                                    .putInt("key_is_from_album", if (isFromAlbum) 1 else 0)
                                    .to(GifPreviewActivity::class.java)
                                    .launch()
                        }
                    }
                }, 100)
            }
        })
    }

    fun clearCacheDir() {
        // Deletes the three cache folders when a model exists.
        mainModel?.run { clear() }
    }
}
