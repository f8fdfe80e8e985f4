/*
 * Coordinates the puzzle screen's two background jobs through PuzzleModel: pulling frames out of
 * GIFs, and combining a list of bitmaps into a new GIF. Each entry point first checks that a view
 * is attached and shows a loading state. It then starts the model job and passes that job's
 * listener callbacks on to the view. Any disposable the model returns is registered with the base
 * presenter. After a GIF is made, the code opens the result screen and copies the file to the
 * album.
 */
package com.peltator.gif.mvp.presenter

import android.content.Intent
import android.graphics.Bitmap
import com.common.component.base.BasePresenter
import com.common.component.utils.FileUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.TransferModelBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.contract.PuzzleContract
import com.peltator.gif.mvp.model.PuzzleModel
import com.peltator.gif.ui.activity.GifResultActivity
import java.io.File
import java.util.LinkedList

class PuzzlePresenter : BasePresenter<PuzzleContract.View>(), PuzzleContract.Presenter {

    private val mPuzzleModel: PuzzleModel by lazy { PuzzleModel() }

    override fun extractFrameFromGif(
        transferModelList: ArrayList<TransferModelBean>,
        pictureList: ArrayList<String>
    ) {
        // Runs before any view call, so both flows need an attached view before they start.
        checkViewAttached()
        mRootView?.showLoading(GifApplication.getContext().getString(R.string.str_gif_get))
        val disposable =
            mPuzzleModel.extractFrameFromGif(transferModelList, pictureList, object :
                PuzzleModel.OnExtractFrameListener {
                override fun onExtractFrameSuccess(transferModelList: ArrayList<TransferModelBean>) {
                    mRootView?.dismissLoading()
                    mRootView?.onExtractFrameSuccess(transferModelList)
                }

                override fun onExtractFrameFailure(msg: String) {
                    mRootView?.dismissLoading()
                    mRootView?.onExtractFrameFailure(msg)
                }

            })
        // The model may return null; only a non-null disposable is registered.
        disposable?.let {
            addSubscription(disposable)
        }
    }

    override fun makeGif(bmpList: LinkedList<Bitmap>, period: Int) {
        checkViewAttached()
        val activity = mRootView?.getCurActivity()

        activity?.run {
            // The loading view is updated through runOnUiThread. If there is no current activity,
            // no loading message is shown.
            runOnUiThread {
                mRootView?.showLoading("开始制作...")
            }
        }
        //拼图进行gif合成，取首张图片宽高设置gif大小
        val size = Pair(
            bmpList.first?.width ?: 960,
            bmpList.first?.height ?: 960
        )
        val disposable = mPuzzleModel.makeGif(bmpList, period, object :
            PuzzleModel.OnMakeGifListener {
            override fun onMakeGifSucceed(path: String, tempPicPaths: ArrayList<String>) {
                // The result screen receives the temporary frame paths, the delay and the canvas
                // size, so it has what it needs to rebuild the GIF.
                val gifConfigBean =
                    GifConfig(
                        listPath = tempPicPaths,
                        period = period,
                        canvasSize = size
                    )

                //合成完成后，跳到gif结果界面
                val intent = Intent(activity, GifResultActivity::class.java)
                intent.putExtra(
                    "extra_gif_path",
                    path
                )
                intent.putExtra(
                    "extra_gif_config",
                    gifConfigBean
                )
                // Request code 258 sends the result screen's reply to this activity's
                // onActivityResult.
                activity?.startActivityForResult(intent, 258)
                mRootView?.onMakeGifSuccess()
                mRootView?.dismissLoading()
                copyToAlbum(path)
            }

            override fun onMakeGifFail() {
                mRootView?.onMakeGifFailure()
                mRootView?.dismissLoading()
            }

            // The progress value is multiplied by 100 before formatting, so 0.5 is passed as 50.0.
            override fun onProgress(progrees: Float) {
                activity?.run {
                    mRootView?.showLoading(
                        String.format(
                            resources.getString(R.string.toast_gif_create_progress),
                            progrees * 100
                        )
                    )
                }
            }
        })
        disposable?.let {
            addSubscription(disposable)
        }
    }

    /**
     * Deletes the whole puzzle frame directory together with every file it holds.
     */
    fun clearPuzzleFiles() {
        FileUtils.deleteDirWithFile(File(GifConstants.DIR_PUZZLE_FRAME))
    }

}
