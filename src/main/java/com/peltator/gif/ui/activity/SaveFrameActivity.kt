/*
 * Shows the frame image paths passed in the intent as a four-column grid, lets the user pick
 * frames one by one or all at once, and saves the picked ones to the media store. The adapter
 * holds the selection, and both click handlers set the select-all label from the boolean it
 * returns. Saving runs on an IO thread and emits a percent for each frame. The main thread shows
 * each percent in a progress dialog, then a success or failure toast.
 */
package com.peltator.gif.ui.activity

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.common.component.base.BaseActivity
import com.common.component.utils.AlbumNotifyUtils
import com.common.component.utils.FileUtils
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils
import com.peltator.gif.R
import com.peltator.gif.ui.adapter.SaveFrameAdapter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_save_frame.*

class SaveFrameActivity : BaseActivity() {
    private lateinit var mAdapter: SaveFrameAdapter
    private var mListImgs: ArrayList<String>? = null
    override fun initData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_save_frame
    }

    override fun initView() {
        // May be null if the extra is absent; the value goes to the adapter unchanged.
        mListImgs = intent.getStringArrayListExtra("extra_imgs_path")
        rv_frame.setLayoutManager(GridLayoutManager(this, 4))
        rv_frame.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                ScreenUtils.dip2px(this, 2f),
                false
            )
        )
        mAdapter = SaveFrameAdapter(mListImgs)
        // A true result from selectedItem switches the label to cancel-select-all.
        mAdapter.setOnItemClickListener { _, _, position ->
            val selected = mAdapter.selectedItem(position)
            tv_select_all.text = getString(if (selected) R.string.text_cancel_select_all else R.string.text_select_all)
        }
        rv_frame.setAdapter(mAdapter)
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }
        tv_select_all.setOnClickListener {
            val all = mAdapter.toggleSelectAll()
            tv_select_all.text = getString(if (all) R.string.text_cancel_select_all else R.string.text_select_all)
        }
        tv_save_frame.setOnClickListener {
            val selected = mAdapter.getSelectedFrames()
            // Stops on an empty selection, so the size used in the percent division below is never
            // zero.
            if (selected.isEmpty()) {
                ToastUtils.showShort(this, getString(R.string.toast_select_saved_frame))
                return@setOnClickListener
            }
            // Paths that are content URIs are not inserted again, but they still count toward
            // progress, so the last emission is always 100.
            Observable.create(ObservableOnSubscribe<Int> { emitter ->
               var i=1
                for (url in selected) {
                    if(!FileUtils.isContentUriPath(url)){
                        AlbumNotifyUtils.insertImageToMediaStoreSync(this,url, 0)
                        // Integer division: with 3 frames the percents are 33, 66 and 100.
                        emitter.onNext(i*100 / selected.size)
                    }else{
                        emitter.onNext(i*100 / selected.size)
                    }
                    i++
                }
                emitter.onComplete()
            }
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Called for each emitted percent with the same dialog helper, which shows the
                    // running value.
                    ProgressDialogUtil.showProgress(this, resources.getString(R.string.toast_save_frame_progress, it))
                }
                .doOnComplete {
                    ProgressDialogUtil.dismiss()
                    ToastUtils.showShort(this, getString(R.string.toast_save_success))
                }
                .doOnError {
                    ToastUtils.showShort(this, getString(R.string.toast_save_failure))
                }
                .subscribe()
        }
    }
}
