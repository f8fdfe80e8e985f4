/*
 * Shows the device's media in a three-column grid so items can be picked for a template, loading
 * photos, videos and GIFs only after storage read permission is granted. A tap flips an item's
 * selection and passes it to the current AlbumController. Picking an entry in the album popup
 * swaps both the grid contents and the controller. When loading finishes, the loader callback
 * refreshes the grid, hands the albums list and the three media lists to createAlbums, then
 * refreshes the popup.
 */
package com.peltator.gif.ui.activity

import android.Manifest
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.common.component.base.BaseActivity
import com.common.component.utils.ProgressDialogUtil
import com.luck.picture.lib.permissions.RxPermissions
import com.peltator.gif.R
import com.peltator.gif.bean.AlbumItem
import com.peltator.gif.bean.AlbumPopupItem
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.controller.AlbumController
import com.peltator.gif.controller.AlbumGifController
import com.peltator.gif.controller.AlbumPhotoController
import com.peltator.gif.controller.AlbumVideoController
import com.peltator.gif.controller.LoaderMediaManager
import com.peltator.gif.pofile.AlbumAdapter
import com.peltator.gif.widget.AlbumPopupWindow
import com.xiaopo.flying.widget.SpaceItemDecoration
import kotlinx.android.synthetic.main.activity_template_album.*

class TemplateAlbumActivity : BaseActivity() {
    private var photoNum = 0 // 照片还可以选几张
    private var listNum = 0 // 列表表格几张
    // Selection count saved from the outgoing photo controller, so that a later photo controller
    // resumes from it instead of zero.
    private var curNum = 0

    private lateinit var materialInfo: TemplateTransportBean// 进入相册素材信息

    // The loader fills these lists in place. The adapter is built on photoItems itself, so
    // notifyDataSetChanged alone shows loaded photos.
    private val photoItems = ArrayList<AlbumItem>()
    private val videoItems = ArrayList<AlbumItem>()
    private val gifItems = ArrayList<AlbumItem>()
    private val albums = ArrayList<AlbumPopupItem>()

    lateinit var albumAdapter: AlbumAdapter

    private var albumController: AlbumController? = null

    // Lazy, and shares the albums list by reference, so entries added later appear after the
    // popup's adapter is notified.
    private val popupWindow: AlbumPopupWindow by lazy {
        AlbumPopupWindow(this, albums)
    }

    // Refreshes run in this order so that the popup is notified only after createAlbum has filled
    // albums.
    private val loaderMediaManager: LoaderMediaManager by lazy {
        LoaderMediaManager(this) {
            albumAdapter.notifyDataSetChanged()
            createAlbum()
            popupWindow.albumAdapter.notifyDataSetChanged()
        }
    }

    internal fun createAlbum() {
        loaderMediaManager.createAlbums(albums, photoItems, videoItems, gifItems)
    }

    override fun layoutId(): Int = R.layout.activity_template_album

    override fun initView() {
    }

    override fun initData() {
        photoNum = intent.getIntExtra("photoNum", 0)
        listNum = intent.getIntExtra("listNum", 0)
        // Falls back to an all-zero bean when the extra is absent, so materialInfo is always
        // initialised.
        materialInfo = intent.getParcelableExtra("materialInfo")
                ?: TemplateTransportBean(0, 0,0,0, 0.0)
        // Starts at a count of 0 because nothing is selected yet.
        albumController = AlbumPhotoController(
                this,
                0,
                photoNum,
                listNum,
                materialInfo
        )
        // Must be assigned before loading starts, because the loader callback calls albumAdapter.
        albumAdapter = AlbumAdapter(photoItems)

        loadMediaFromAlbum()
        album_rv.layoutManager = GridLayoutManager(this, 3)
        album_rv.addItemDecoration(SpaceItemDecoration(2))
        album_rv.adapter = albumAdapter
    }

    override fun initListener() {
        // The flag is flipped first, so the controller receives the new state, not the old one.
        albumAdapter.setOnItemClickListener { adapter, view, position ->
            (albumAdapter.data[position] as AlbumItem).isSelect =
                    !(albumAdapter.data[position] as AlbumItem).isSelect
            albumController?.handleClicked(
                    albumAdapter.data[position] as AlbumItem,
                    (albumAdapter.data[position] as AlbumItem).isSelect
            )
            adapter.notifyDataSetChanged()
        }

        tv_album_name.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                popupWindow.showAsDropDown(tv_album_name)
            }
        }

        // The popup position picks the controller in changeController: 0 for photos, 1 for videos,
        // 2 for GIFs. Any other position keeps the current controller but still swaps the grid
        // items.
        popupWindow.setOnItemClickListener { adapter, view, position ->
            tv_album_name.text = albums[position].albumName
            for (albumPopupItem in albums) {
                albumPopupItem.isSelected = false
            }
            albums[position].isSelected = true
            changeController(position)
            albumAdapter.replaceAll(albums[position].albumItems)
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }



        // Only the photo controller gets feedBack. With the video or GIF controller active, this
        // tap does nothing.
        img_complete.setOnClickListener {
            if (albumController is AlbumPhotoController) {
                (albumController as AlbumPhotoController).feedBack()
            }

        }
        iv_back_album.setOnClickListener {
            finish()
        }
    }



    // Example: the photo controller has curNum 2 and the user switches to videos, so curNum
    // becomes 2. Switching back to photos builds a controller starting at 2. The video and GIF
    // controllers never update curNum.
    private fun changeController(position: Int) {
        if (albumController is AlbumPhotoController) {
            curNum = (albumController as AlbumPhotoController).curNum
        }
        Log.e("lei", "curNUM:$curNum")
        when (position) {
            0 -> albumController = AlbumPhotoController(
                    this,
                    curNum,
                    photoNum,
                    listNum,
                    materialInfo
            )
            1 -> albumController = AlbumVideoController(
                    this,
                    photoNum,
                    listNum,
                    materialInfo
            )
            2 -> albumController = AlbumGifController(
                    this,
                    photoNum,
                    listNum,
                    materialInfo
            )
            else -> {
            }
        }

    }

    private fun loadMediaFromAlbum() {
        // If permission is denied, nothing loads and the grid stays empty. Errors from the request
        // are ignored.
        RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe({ isGranted ->
                    if (isGranted) {
                        loaderMediaManager.loadMediaFromAlbum(photoItems, videoItems, gifItems)
                    }
                }, { throwable ->  })
    }

    // Shows the progress dialog with this activity as its context.
    fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message, false)
    }

    fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }
}
