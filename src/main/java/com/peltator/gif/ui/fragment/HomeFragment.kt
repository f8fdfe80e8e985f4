/*
 * Drives the home screen's grid of GIF tools: each tapped view is routed through one click handler
 * that drops repeat taps, logs an analytics event for most tiles and opens the matching screen.
 * Most routes run in two steps. PrePermissionHelper first shows an explanation dialog, and only
 * after the user agrees does RxPermissions make the system permission request. The target is
 * reached only when the resulting Boolean is true. Recording and album import are handed to the
 * host activity's presenter, so the fragment must be hosted by BottomTabActivity.
 */
package com.peltator.gif.ui.fragment

import am.widget.shapeimageview.ShapeImageView
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.common.component.base.BaseFragment
import com.common.component.umeng.UmengEvent
import com.common.component.utils.AntiShake
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.diy.ui.DiyGifActivity
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.ChooseGifActivity
import com.peltator.gif.ui.activity.CourseActivity
import com.peltator.gif.ui.activity.GifSelectActivity
import com.peltator.gif.ui.activity.MyRoomActivity
import com.peltator.gif.ui.activity.SettingActivity
import com.peltator.gif.utils.PrePermissionHelper

/**
 * The fragment registers itself as the single click listener for every tile except the top banner,
 * so every tile id must also appear in onClick's when block or its tap does nothing.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun lazyLoad() {

    }

    override fun initView() {
        initListener()
    }

    /**
     * requireView throws IllegalStateException when the fragment has no view yet, so this must
     * only run once the layout is inflated, as it does from initView.
     */
    fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_vip).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_menu).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_record_2_gif).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_video_2_gif).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_picture_2_gif).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_my_gif).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_picture_puzzle).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_cut_gif).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_compress_gif).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_edit_gif).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_zoom_gif).setOnClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.fl_emoji_gif).setOnClickListener(this)
        // The banner gets its own lambda instead of this, so it bypasses both the onClick dispatch
        // and the AntiShake check.
        requireView().findViewById<ShapeImageView>(R.id.iv_top).setOnClickListener {
            jumpToCoursePage()
        }
    }

    private fun jumpToCoursePage() {
        // activity is null while the fragment is detached, and in that case the tap is ignored
        // rather than crashing.
        activity?.let { CourseActivity.startActivity(it) }
    }

    @SuppressLint("CheckResult")
    override fun onClick(v: View?) {
        // When AntiShake.check reports true for this view id, the tap is treated as a repeat and
        // dropped before any event is logged or screen opened.
        if (AntiShake.check(v?.id)) return
        when (v?.id) {
            R.id.tv_vip -> gotoPurchaseActivity() //升级按钮
            R.id.iv_menu -> startActivity(Intent(activity,SettingActivity::class.java)) //跳转到设置页
            R.id.fl_record_2_gif -> { //录制视频然后制作GIF
                UmengEvent.onEvent("click_record_gif")
                recordVideo()
            }
            R.id.tv_video_2_gif -> { //本地视频转GIF
                UmengEvent.onEvent("click_video_gif")
                // PictureMimeType.ofVideo() and ofImage() give the media-type code that openAlbum
                // forwards unchanged to the presenter, so this one method serves both the video
                // and photo import tiles.
                openAlbum(PictureMimeType.ofVideo())
            }
            R.id.fl_picture_2_gif -> { //照片转GIF
                UmengEvent.onEvent("click_photo_gif")
                openAlbum(PictureMimeType.ofImage())
            }
            R.id.fl_my_gif -> { //我的作品
                UmengEvent.onEvent("click_profile_gif")
                activity?.let { DiyGifActivity.startActivity(it) }
            }
            R.id.fl_picture_puzzle -> { //图片拼图
                UmengEvent.onEvent("gif_puzzle_index")
                gotoPuzzleActivity()
            }
            R.id.fl_edit_gif -> { //编辑GIF
                UmengEvent.onEvent("gif_edit_index")
                // The enum ordinal is what travels in the Intent, so reordering
                // ChooseGifActivity.GifOperate would silently change which operation each tile
                // opens.
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Edit.ordinal)
            }
            R.id.fl_cut_gif -> { //裁剪GIF
                UmengEvent.onEvent("gif_cut_inxex")
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Cut.ordinal)
            }
            R.id.fl_compress_gif -> { //压缩GIF
                UmengEvent.onEvent("gif_cutdown_inxdex")
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Compress.ordinal)
            }
            R.id.fl_zoom_gif -> { //缩放Gif
                // Zoom and emoji are the only tool tiles here that log no analytics event.
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Zoom.ordinal)
            }
            R.id.fl_emoji_gif -> { //表情GIF，进入编辑
                // The emoji tile reuses the Edit ordinal, so it lands on the same edit flow as the
                // edit tile.
                gotoChooseGifActivity(ChooseGifActivity.GifOperate.Edit.ordinal)
            }
        }
    }

    /**
     * 跳转到购买页面
     */
    private fun gotoPurchaseActivity() {
        // The fragment itself is passed in, so the common service launches the purchase flow from
        // this fragment's context.
        GifApplication.Companion.getCommonService().launchPurchase(this)
    }

    /**
     * 跳转到我的GIF
     */
    @SuppressLint("CheckResult")
    private fun gotoMyGifActivity() {
        activity?.let {
            PrePermissionHelper(
                PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            ).setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                override fun onAgree() {
                    activity?.let {
                        RxPermissions(it)
                            .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe(
                                {
                                    if (it) {
                                        startActivity(Intent(activity, MyRoomActivity::class.java))
                                    }
                                },
                                {
                                }
                            )
                    }
                }
            }).showPreDescDialog(it)
        }
    }

    /**
     * 跳转到拼图
     */
    @SuppressLint("CheckResult")
    private fun gotoPuzzleActivity() {
        // Storage access is needed to browse images for the puzzle, so the explanation dialog
        // lists read and write storage before any system prompt appears.
        activity?.let {
            PrePermissionHelper(
                PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            ).setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                override fun onAgree() {
                    // activity is checked again because the user answers the dialog
                    // asynchronously, and the fragment may have detached in the meantime.
                    activity?.let {
                        RxPermissions(it)
                            .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe(
                                {
                                    // RxPermissions emits a single Boolean that is true only when
                                    // every requested permission is granted, so partial grants
                                    // never open the screen.
                                    if (it) {
                                        startActivity(Intent(activity, GifSelectActivity::class.java))
                                    }
                                },
                                {
                                }
                            )
                    }
                }
            }).showPreDescDialog(it)
        }
    }

    /**
     * 跳转到选择GIF页面
     */
    @SuppressLint("CheckResult")
    private fun gotoChooseGifActivity(operation: Int) {
        // operation is captured by the nested callbacks and only read once permissions are
        // granted, then written under ChooseGifActivity.operationTag for the chooser to decide
        // between edit, cut, compress or zoom.
        activity?.let {
            PrePermissionHelper(
                PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            ).setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                override fun onAgree() {
                    activity?.let {
                        RxPermissions(it)
                            .request(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            .subscribe(
                                {
                                    // If the permission request is refused, nothing is shown and
                                    // the user stays on the home screen.
                                    if (it) {
                                        startActivity(
                                            Intent(
                                                activity,
                                                ChooseGifActivity::class.java
                                            ).also { intent ->
                                                intent.putExtra(
                                                    ChooseGifActivity.operationTag,
                                                    operation
                                                )
                                            })
                                    }
                                },
                                {
                                }
                            )
                    }
                }
            }).showPreDescDialog(it)
        }
    }

    /**
     * 录制视频
     */
    @SuppressLint("CheckResult")
    private fun recordVideo() {
        // Recording needs camera and microphone as well as write access, so this dialog and
        // request list three permissions where the storage-only routes list two.
        activity?.let {
            PrePermissionHelper(
                PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.RECORD_AUDIO,
                PrePermissionHelper.PermissionItem.CAMERA
            ).setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                override fun onAgree() {
                    // The request is tied to the current activity instance, and the grant result
                    // arrives on the subscribe callback below.
                    activity?.let {
                        RxPermissions(it)
                            .request(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.CAMERA
                            )
                            .subscribe(
                                {
                                    // The cast assumes the host is BottomTabActivity and throws
                                    // ClassCastException otherwise; the presenter there performs
                                    // the actual recording.
                                    if (it) {
                                        (activity as BottomTabActivity).mainPresenter.recordVideo()
                                    }
                                },
                                {
                                }
                            )
                    }
                }
            }).showPreDescDialog(it)
        }
    }

    /**
     * type is the PictureMimeType code chosen in onClick, for example the result of ofVideo() for
     * the local-video tile, and it reaches the presenter unchanged.
     */
    @SuppressLint("CheckResult")
    private fun openAlbum(type: Int) {
        // Album import follows the same sequence as the other routes: an explanation dialog, then
        // the system request, then the presenter call on success.
        activity?.let {
            PrePermissionHelper(
                PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE,
                PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            ).setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                override fun onAgree() {
                    activity?.let {
                        // The system request lists write before read, the reverse of the dialog's
                        // order; the Boolean outcome needs both granted regardless of order.
                        RxPermissions(it)
                            .request(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            .subscribe(
                                {
                                    // The presenter, not this fragment, opens the album picker, so
                                    // the result of the picker is handled by the host activity.
                                    if (it) {
                                        (activity as BottomTabActivity).mainPresenter.openAlbum(type)
                                    }
                                },
                                {
                                }
                            )
                    }
                }
            }).showPreDescDialog(it)
        }
    }
}
