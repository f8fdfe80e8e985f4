/*
 * Routes the main screen's actions to two lazily created models. Album picking, recording and
 * picker results go through MainModel with the attached view's current activity, and code lookups
 * go through CipherModel, which reports back to the view. Most entry points call checkViewAttached
 * first and act only while mRootView is non-null, while clearFiles needs no view.
 */
package com.peltator.gif.mvp.presenter

import android.content.Intent
import com.common.component.base.BasePresenter
import com.common.component.utils.FileUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.compress.Luban
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.mvp.contract.MainContract
import com.peltator.gif.mvp.model.CipherModel
import com.peltator.gif.mvp.model.MainModel
import java.io.File

class MainPresenter : BasePresenter<MainContract.View>(), MainContract.Presenter {

    private val mMainModel: MainModel by lazy { MainModel() }
    private val mCipherModel: CipherModel by lazy { CipherModel() }

    override fun openAlbum(chooseMode: Int) {
        checkViewAttached()
        mRootView?.let {
            mMainModel.openAlbum(it.getCurActivity(), chooseMode)
        }
    }

    override fun onActivityResult(requestCode: Int, data: Intent?) {
        checkViewAttached()
        // Request codes 188 and 909 are handled the same way: the picker result is parsed from the
        // intent and passed to handleLocalMedia. Any other code is ignored.
        when (requestCode) {
            188 -> {
                //图片选择结果回调
                val resultList = PictureSelector.obtainMultipleResult(data)
                mRootView?.let {
                    mMainModel.handleLocalMedia(it.getCurActivity(), resultList)
                }
            }
            909 -> {
                val resultList = PictureSelector.obtainMultipleResult(data)
                mRootView?.let {
                    mMainModel.handleLocalMedia(it.getCurActivity(), resultList)
                }
            }
        }
    }

    override fun clearFiles() {
        // The four cache folders, including the luban_disk_cache subfolder of the image cache, are
        // deleted on a new thread so the caller is not blocked. Nothing reports when the deletion
        // finishes.
        Thread {
            FileUtils.deleteDirWithFile(File(GifConstants.DIR_VIDEO_FRAMES))
            FileUtils.deleteDirWithFile(File(GifConstants.DIR_IMAGE_CACHE, "luban_disk_cache"))
            FileUtils.deleteDirWithFile(File(GifConstants.DIR_PUZZLE_FRAME))
            FileUtils.deleteDirWithFile(File(GifConstants.DIR_PUZZLE_SHOOT))
        }.start()
    }

    override fun recordVideo() {
        checkViewAttached()
        mRootView?.let {
            mMainModel.recordVideo(it.getCurActivity())
        }
    }

    override fun searchCipher(cipher: String) {
        // Success forwards the found data with true, and failure forwards null with false. If the
        // view has been detached by then, the result is dropped.
        mCipherModel.getDataByCipher(cipher, {
            with(mRootView) {
                this?.onSearchCipher(it, true)
            }
        }, {
            with(mRootView) {
                this?.onSearchCipher(null, false)
            }
        })
    }
}
