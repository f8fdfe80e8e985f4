/*
 * Serves as the home screen: each feature tile's click is routed through onClick, which logs an
 * analytics event for most tiles and then either opens another activity or calls into
 * MainPresenter. Every action that needs storage, camera or audio follows the same two-step path.
 * First a PrePermissionHelper description dialog is shown; then, from its onAgree callback, an
 * RxPermissions runtime request runs, and its Boolean result gates the navigation or presenter
 * call. The presenter is attached in initView and detached in onDestroy, and successful results
 * from launched screens come back to it through onActivityResult.
 */
package com.peltator.gif.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.common.component.base.BaseActivity
import com.common.component.service.IService
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.mvp.contract.MainContract
import com.peltator.gif.mvp.presenter.MainPresenter
import com.peltator.gif.utils.PrePermissionHelper
import io.reactivex.functions.Consumer

class MainActivity : BaseActivity(), MainContract.View, View.OnClickListener {

    /**
     * Built on first access, which is the attachView call in initView; the same instance then
     * serves every later click, the activity results and the onDestroy cleanup.
     */
    private val mPresenter: MainPresenter by lazy { MainPresenter() }

    override fun layoutId(): Int = R.layout.activity_main

    override fun initView() {
        mPresenter.attachView(this)
        initFeedbackEntrance()
    }

    /**
     * Refreshes login state through the shared commonService and then calls clearFiles; onDestroy
     * calls clearFiles again, so it runs at both ends of the activity's life.
     */
    override fun initData() {
        checkLogin()
        mPresenter.clearFiles()
    }

    private fun checkLogin() {
        // The callback is empty, so the outcome of the login update is not used on this screen.
        GifApplication.commonService.updateLoginStatus { }
    }

    /**
     * Registers this activity as the single click listener for every tile; an id added here also
     * needs a branch in onClick, or its clicks are silently ignored.
     */
    override fun initListener() {
        findViewById<TextView>(R.id.tv_vip).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_record_2_gif).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_video_2_gif).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_picture_2_gif).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_my_gif).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_picture_puzzle).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_cut_gif).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_compress_gif).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_edit_gif).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_zoom_gif).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_emoji_gif).setOnClickListener(this)
    }

    private fun initFeedbackEntrance() {
    }

    override fun onClick(v: View?) {
        // A click is dropped when AntiShake.check returns true for the view's id; clicks whose id
        // matches no branch below also do nothing.
        if (AntiShake.check(v?.id)) return

        when (v?.id) {
            R.id.tv_vip -> gotoPurchaseActivity()
            R.id.iv_menu -> startActivity(Intent(this, SettingActivity::class.java))
            R.id.fl_record_2_gif -> {
                UmengEvent.onEvent("click_record_gif")
                recordVideo()
            }
            R.id.tv_video_2_gif -> {
                UmengEvent.onEvent("click_video_gif")
                openAlbum(PictureMimeType.ofVideo())
            }
            R.id.fl_picture_2_gif -> {
                UmengEvent.onEvent("click_photo_gif")
                openAlbum(PictureMimeType.ofImage())
            }
            R.id.fl_my_gif -> {
                UmengEvent.onEvent("click_profile_gif")
                gotoMyGifActivity()
            }
            R.id.fl_picture_puzzle -> {
                UmengEvent.onEvent("gif_puzzle_index")
                gotoPuzzleActivity()
            }
            R.id.fl_cut_gif -> {
                UmengEvent.onEvent("gif_cut_inxex")
                // The enum's ordinal, not its name, is sent, so whoever reads operationTag must
                // map it back using the same GifOperate order; reordering that enum changes which
                // operation each tile opens.
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Cut.ordinal)
            }
            R.id.fl_compress_gif -> {
                UmengEvent.onEvent("gif_cutdown_inxdex")
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Compress.ordinal)
            }
            R.id.fl_edit_gif -> {
                UmengEvent.onEvent("gif_edit_index")
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Edit.ordinal)
            }
            R.id.fl_zoom_gif -> {
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Zoom.ordinal)
            }
            R.id.fl_emoji_gif -> {
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Edit.ordinal)
            }
        }
    }

    private fun gotoPurchaseActivity() {
        GifApplication.commonService.launchPurchase(this)
    }

    /**
     * Shows the read-storage description dialog and, only after the user agrees there, asks for
     * the runtime permission; MyRoomActivity opens only when the permission is granted, while a
     * denial or an error does nothing.
     */
    private fun gotoMyGifActivity() {
        PrePermissionHelper(PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE)
                .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                    override fun onAgree() {
                        RxPermissions(this@MainActivity)
                                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(Consumer {
                                    if (it) {
                                        startActivity(Intent(this@MainActivity, MyRoomActivity::class.java))
                                    }
                                }, Consumer { })
                    }
                }).showPreDescDialog(this)
    }

    /**
     * Same flow as gotoMyGifActivity, but both read and write storage must be granted before
     * GifSelectActivity opens.
     */
    private fun gotoPuzzleActivity() {
        PrePermissionHelper(PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE)
                .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                    override fun onAgree() {
                        RxPermissions(this@MainActivity)
                                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(Consumer {
                                    if (it) {
                                        startActivity(Intent(this@MainActivity, GifSelectActivity::class.java))
                                    }
                                }, Consumer { })
                    }
                }).showPreDescDialog(this)
    }

    /**
     * operation is captured by the nested callbacks and put into the intent only after permission
     * is granted; for example, a tap on the cut tile sends GifOperate.Cut.ordinal.
     */
    private fun gotoChooseGifActivity(operation: Int) {
        PrePermissionHelper(PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE)
                .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                    override fun onAgree() {
                        RxPermissions(this@MainActivity)
                                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(Consumer {
                                    if (it) {
                                        val intent = Intent(this@MainActivity, ChooseGifActivity::class.java)
                                        intent.putExtra(ChooseGifActivity.operationTag, operation)
                                        startActivity(intent)
                                    }
                                }, Consumer { })
                    }
                }).showPreDescDialog(this)
    }

    /**
     * Write storage, audio and camera must all be granted in one request; only then does
     * mPresenter.recordVideo run, and any single denial leaves the screen unchanged.
     */
    private fun recordVideo() {
        PrePermissionHelper(PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.RECORD_AUDIO,
                PrePermissionHelper.PermissionItem.CAMERA)
                .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                    override fun onAgree() {
                        RxPermissions(this@MainActivity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.CAMERA)
                                .subscribe(Consumer {
                                    if (it) {
                                        mPresenter.recordVideo()
                                    }
                                }, Consumer { })
                    }
                }).showPreDescDialog(this)
    }

    /**
     * type is a PictureMimeType category, video for the video tile and image for the picture tile.
     * It reaches mPresenter.openAlbum only after both storage permissions are granted. The runtime
     * request lists write before read, while the dialog lists read first.
     */
    private fun openAlbum(type: Int) {
        PrePermissionHelper(PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE)
                .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                    override fun onAgree() {
                        RxPermissions(this@MainActivity)
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(Consumer {
                                    if (it) {
                                        mPresenter.openAlbum(type)
                                    }
                                }, Consumer { })
                    }
                }).showPreDescDialog(this)
    }

    /**
     * Lets the presenter reach this activity through the MainContract.View interface.
     */
    override fun getCurActivity(): Activity = this

    /**
     * The base class sees every result, but only RESULT_OK ones reach the presenter, with their
     * request code and data; cancelled results stop here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            mPresenter.onActivityResult(requestCode, data)
        }
    }

    override fun showLoading(message: String) {
    }

    override fun dismissLoading() {
    }

    override fun onSearchCipher(cipherBean: CipherBean?, isSuccess: Boolean) {
    }

    /**
     * Detaches the presenter from this view and then calls clearFiles, repeating the call made in
     * initData.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        mPresenter.clearFiles()
    }
}
