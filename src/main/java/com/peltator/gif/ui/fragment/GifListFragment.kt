/*
 * Shows GIFs in a four-column grid: first the paths the presenter finds in local storage, under
 * one header, then the GIFs from the device album, appended under a second header once the user
 * has seen a pre-permission explanation and granted storage access. Header rows have isGif false
 * and item type 0, while GIF rows have isGif true and item type 1. Tapping a GIF opens
 * GifDetailActivity. If the path is a content URI, the file is first copied into
 * GifConstants.DIR_PREVIEW so the detail screen gets a file path. Long-pressing a GIF that has a
 * file path offers to delete it.
 */
package com.peltator.gif.ui.fragment

import android.Manifest
import android.app.Activity
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import com.common.component.base.BaseFragment
import com.common.component.utils.FileUtils
import com.common.component.utils.UiUtils
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.entity.LocalMediaFolder
import com.luck.picture.lib.listener.OnQueryDataResultListener
import com.luck.picture.lib.model.LocalMediaLoader
import com.luck.picture.lib.permissions.RxPermissions
import com.peltator.gif.R
import com.peltator.gif.bean.GifItem
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.mvp.contract.MyGifContract
import com.peltator.gif.mvp.presenter.MyGifPresenter
import com.peltator.gif.pofile.MyGifAdapter
import com.peltator.gif.ui.activity.GifDetailActivity
import com.peltator.gif.utils.PrePermissionHelper
import java.io.File
import kotlinx.android.synthetic.main.fragment_gif_list.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GifListFragment : BaseFragment(), MyGifContract.View {

    private val mPresenter by lazy { MyGifPresenter() }
    /**
     * Assigned in initView, so any callback that touches it before then throws because the
     * property is lateinit.
     */
    private lateinit var mAdapter:MyGifAdapter

    companion object {
        fun newInstance() = GifListFragment().apply {

        }
    }
    override fun getLayoutId(): Int = R.layout.fragment_gif_list

    override fun initView() {
        mPresenter.attachView(this)

        mAdapter = MyGifAdapter(arrayListOf())
        rv_my_gif.layoutManager = GridLayoutManager(context, 4)
        // Position 0 spans all 4 columns because both loads put a header at the start of their
        // batch; every other position takes one column.
        mAdapter.setGridSpanSizeLookup { _, position, _-> if (position == 0) 4 else 1 }
        rv_my_gif.addItemDecoration(GridSpacingItemDecoration(4, UiUtils.dp2px(context, 2), false))
        rv_my_gif.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            // Header rows have isGif false, so taps on them do nothing.
            if (item.isGif) {
                // GlobalScope绑定整个应用的生命周期
                GlobalScope.launch(Dispatchers.Main) {
                    item.gifPath?.let { orgPath ->
                        if (!FileUtils.isContentUriPath(orgPath)) {
                            GifDetailActivity.launch(view.context, orgPath)
                        } else {
                            // 在子线程IO操作私有目录
                            var destPath:String? = orgPath
                            // The directory check and the copy run on the IO dispatcher to keep
                            // file work off the main thread.
                            withContext(Dispatchers.IO) {
                                val dirPath = GifConstants.DIR_PREVIEW
                                val file = File(dirPath)
                                if (!file.exists()) {
                                    file.mkdirs()
                                }
                                // The name is the directory string joined directly to the
                                // millisecond time, for example DIR_PREVIEW + "1234_copy.gif", so
                                // a separator appears only if DIR_PREVIEW ends with one.
                                val fileName = "${dirPath}${System.currentTimeMillis()}_copy.gif"
                                destPath = FileUtils.saveFileToExternal(orgPath, fileName)
                                // 得到File路径后启动
                                GifDetailActivity.launch(view.context, destPath)
                            }
                        }
                    }
                }
            }
        }

        // 长按删除
        mAdapter.setOnItemLongClickListener { _, _, position ->
            val item = mAdapter.getItem(position)
            // GIF rows always consume the long press, even when no dialog is shown; header rows
            // return false.
            return@setOnItemLongClickListener if (item.isGif) {
                val p = item.gifPath?.let {
                    // Only non-empty paths that are not content URIs can be deleted through File,
                    // so content URI items never show the dialog.
                    if (it.isNotEmpty() && !FileUtils.isContentUriPath(it)) it else null
                }
                p?.let { showAlert(it, position) }
                true
            } else {
                false
            }
        }
    }

    private fun showAlert(path: String, position: Int) {
        // No dialog is shown when the fragment has no context.
        context?.let { ctx ->
            AlertDialog.Builder(ctx)
                .setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.dialog_del_msg))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_btn_ok)) { dialog, _ ->
                    dialog.dismiss()
                    val file = File(path)
                    // The row is removed only if the file existed and was actually deleted, so the
                    // list stays in step with the disk.
                    if (file.exists() && file.delete()) {
                        mAdapter.remove(position)
                    }
                }
                .setNegativeButton(getString(R.string.dialog_btn_cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }
    }

    override fun lazyLoad() {
        // The matching result callback in this view is onGetDataFormLocal.
        mPresenter.getDataFormLocal()
    }

    private fun loadGifPicturesFromAlbum() {
        // Flattens the media of every folder into GIF rows in folder order.
        val callback = object : OnQueryDataResultListener<LocalMediaFolder>() { override fun onComplete(picturesFolder: List<LocalMediaFolder>) {
            Log.e("----", "---- ${picturesFolder.size}")

            val list = arrayListOf<GifItem>()
            picturesFolder.forEach { folder ->
                folder.data.forEach { image ->
                    list.add(GifItem(true, image.path, itemType = 1))
                }
            }
            // The album header goes at index 0 of this batch, and the whole batch is appended
            // after any local items already shown.
            if (list.isNotEmpty()) {
                list.add(
                    0,
                    GifItem(false, null, getString(R.string.text_gif_of_album), 0)
                )
                mAdapter.addData(list)
            } else {
                // An empty album shows the empty view only when the local list is empty too.
                if (mAdapter.data.isEmpty()) {
                    onEmptyView()
                }
            }
        } }
        val loader = LocalMediaLoader(activity,
            PictureSelectionConfig().apply { chooseMode = 1; specifiedFormat = "image/gif"; isGif = true; videoMaxSecond = 0 })
        loader.loadAllMedia(callback)
    }

    override fun onGetDataFormLocal(listPath: ArrayList<String>) {
        // An empty result leaves the current adapter data untouched; a non-empty one replaces it.
        // The permission flow below runs on every call either way.
        if (listPath.isNotEmpty()) {
            val list = arrayListOf<GifItem>()
            list.add(
                0,
                GifItem(false, null, getString(R.string.text_gif_i_make), 0)
            )

            listPath.forEach {
                list.add(GifItem(true, it, itemType = 1))
            }
            mAdapter.setNewData(list)
        }
        val perms = arrayOf(PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE, PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE)
        val helper = PrePermissionHelper(*perms)
            .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                override fun onAgree() {
                    activity?.let {
                        val rxPermissions = RxPermissions(it)
                        rxPermissions
                            .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe({ granted ->
                                if (granted) {
                                    // The album loads only when the permission is granted; a
                                    // denial or an error is ignored.
                                    loadGifPicturesFromAlbum()
                                }
                            }, {})
                    }
                }
            })

        // requireContext throws if this runs while the fragment is detached.
        helper.showPreDescDialog(requireContext())
    }

    override fun onEmptyView() {
        // Clears any rows before showing the empty view so both are never visible together.
        mAdapter.clear()
        emptyView.visibility = View.VISIBLE
    }

    /**
     * The frame-extraction and loading callbacks are left empty because this screen only lists
     * GIFs.
     */
    override fun onExtractFrameProgress(progress: Int) {

    }

    override fun onExtractFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {

    }

    override fun onExtractFrameFailure(msg: String) {

    }

    override fun getCurActivity(): Activity? = activity


    override fun showLoading(message: String) {

    }

    override fun dismissLoading() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached in onDestroy to pair with the attachView call in initView.
        mPresenter.detachView()
    }
}
