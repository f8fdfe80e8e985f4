/*
 * Lets the user review and edit frames before they are returned to the caller. The frames come
 * from image paths passed in the intent, and they are grouped, with one group per imported source.
 * The groups sit in a horizontal strip above a four-column grid of single frames. Deleting or
 * copying a group, or dropping a dragged group while the grid is idle, rebuilds the grid from the
 * group adapter through resetData. More groups come from the album: GIFs are extracted by the
 * presenter, and videos are extracted after a pass through VideoEditActivity; the presenter then
 * calls back to append a group and its frames. Completing returns the available frame paths, but
 * more than one group sends a non-VIP user to purchase first.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.common.component.base.BaseActivity
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.luck.picture.lib.tools.ScreenUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.FrameGroupBean
import com.peltator.gif.bean.FrameItemBean
import com.peltator.gif.mvp.contract.FrameChooseContract
import com.peltator.gif.mvp.presenter.FrameChoosePresenter
import com.peltator.gif.ui.adapter.FrameChooseAdapter
import com.peltator.gif.ui.adapter.FrameGroupAdapter
import com.peltator.gif.ui.dialog.FpsPictureDialog
import com.peltator.gif.ui.dialog.FrameDetailDialog
import com.peltator.gif.utils.GiveMemberActivityHelper
import kotlinx.android.synthetic.main.activity_frame_choose.*

class FrameChooseActivity : BaseActivity(), View.OnClickListener, FrameChooseContract.View {

    // Attached in initView and detached in onDestroy, so it is only used between those two calls.
    private val mPresenter: FrameChoosePresenter by lazy(FrameChooseActivityMPresenterClosure2)
    // Passed as the frame adapter's initial data and also handed to FrameDetailDialog, which
    // therefore works on the same list object.
    private var mFrameList = mutableListOf<FrameItemBean>()
    // Parsed once in initView, before either adapter is built, because both adapters take it in
    // their constructors.
    private lateinit var mFrameColorList: List<Int>
    // Counts picture frames, not picture groups: it moves by the group's frame count, while the
    // video and GIF counters move by one per group.
    internal var mPictureCount = 0
    private var mVideoCount = 0
    private var mGifCount = 0
    internal val mFrameGroupList = mutableListOf<FrameGroupBean>()
    internal lateinit var mFrameListAdapter: FrameChooseAdapter
    internal lateinit var mFrameGroupAdapter: FrameGroupAdapter
    // Set when a group is copied or added or a frame drag finishes. While it is true, leaving the
    // screen asks for confirmation.
    internal var mChanged = false

    override fun getCurActivity(): Activity = this
    override fun layoutId(): Int = R.layout.activity_frame_choose
    override fun initData() {
    }

    override fun initListener() {
        iv_back.setOnClickListener(this)
        ll_complete.setOnClickListener(this)
        iv_add_frame.setOnClickListener(this)
    }

    // The order matters: the colors and the seed group must exist before the adapters are built,
    // and the grid adapter must exist before updateFrameInfo reads it.
    override fun initView() {
        mPresenter.attachView(this)
        mFrameColorList = resources.getStringArray(R.array.frame_color_array).map {
                colorStr ->
            Color.parseColor(colorStr)
        }
        // A missing or empty extra leaves both lists empty and creates no seed group. Five paths
        // give a picture group (type 0) spanning frame positions 0 to 4.
        intent.getStringArrayListExtra("extra_imgs_path")?.takeIf {
            it.isNotEmpty()
        }?.apply {
            mPictureCount = size
            mFrameList.addAll(map {
                imgPath ->
                FrameItemBean(imgPath, 0)
            })
            mFrameGroupList.add(
                FrameGroupBean(
                    this,
                    0,
                    0,
                    lastIndex, false, 0
                )
            )
        }
        initRvFrameGroup()
        initRvFrameList()

        updatePictureCount()
        updateVideoCount()
        updateGifCount()
    }

    // The label is formatted from the counter, so each counter change needs a matching update
    // call.
    internal fun updatePictureCount() {
        tv_picture_count.text = getString(R.string.text_picture_count, mPictureCount)
    }

    private fun updateVideoCount() {
        tv_video_count.text = getString(R.string.text_video_count, mVideoCount)
    }

    private fun updateGifCount() {
        tv_gif_count.text = getString(R.string.text_gif_count, mGifCount)
    }

    // Shows the adapter's available-frame count against the total size of mFrameList.
    internal fun updateFrameInfo() {
        tv_frame_info.text =
            getString(R.string.tv_frame_choose_info, mFrameListAdapter.getAvailableCount(), mFrameList.size)
    }

    private fun initRvFrameGroup() {
        rv_frame_group.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mFrameGroupAdapter = FrameGroupAdapter(mFrameGroupList, mFrameColorList).apply {
            addChildClickViewIds(R.id.iv_delete, R.id.iv_copy)
            // On delete, the picture count drops by the group's frame count and is clamped at
            // zero; the video and GIF counts drop by one but never below zero.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.iv_delete -> {
                        mFrameGroupList.removeAt(position).also {
                            // 0: picture, 1: video, 2: gif
                            when (it.mediaType) {
                                0 -> {
                                    mPictureCount -= it.frameList.size
                                    mPictureCount = Math.max(0, mPictureCount)
                                    updatePictureCount()
                                }
                                1 -> {
                                    if (mVideoCount > 0) {
                                        mVideoCount--
                                    }
                                    updateVideoCount()
                                }
                                2 -> {
                                    if (mGifCount > 0) {
                                        mGifCount--
                                    }
                                    updateGifCount()
                                }
                            }
                        }

                        resetData()

                        // With one group or none, completing needs no purchase (see setResult), so
                        // the VIP badge is hidden.
                        if (mFrameGroupList.size <= 1) {
                            iv_vip_logo.visibility = View.GONE
                        }
                    }
                    R.id.iv_copy -> {
                        // getOrNull skips a stale position. The duplicate goes right after the
                        // original: copying a 6-frame picture group raises the picture count by 6.
                        mFrameGroupList.getOrNull(position)?.also {
                            mChanged = true
                            mFrameGroupList.add(position + 1, it.copy())
                            when (it.mediaType) {
                                0 -> {
                                    mPictureCount += it.frameList.size
                                    updatePictureCount()
                                }
                                1 -> {
                                    mVideoCount++
                                    updateVideoCount()
                                }
                                2 -> {
                                    mGifCount++
                                    updateGifCount()
                                }
                            }

                            resetData()
                            iv_vip_logo.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // The grid scrolls to the group's first frame only when toggleSelectItem returns true.
            setOnItemClickListener { _, _, position ->
                if (toggleSelectItem(position)) {
                    val firstFramePos = getItem(position).from
                    scrollToPosition(firstFramePos)
                }
            }
            draggableModule.isDragEnabled = true
            draggableModule.setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder,
                    from: Int,
                    target: RecyclerView.ViewHolder,
                    to: Int
                ) {
                }

                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    viewHolder.itemView.alpha = 0.5F
                }

                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    viewHolder.itemView.alpha = 1F

                    // RecyclerView rejects adapter updates while it is computing a layout, so the
                    // grid is rebuilt only when it is idle and not laying out.
                    if (rv_frame_list.scrollState == RecyclerView.SCROLL_STATE_IDLE && !rv_frame_list.isComputingLayout) {
                        resetData()
                    }
                }
            })
        }
        rv_frame_group.adapter = mFrameGroupAdapter
    }

    // Replaces the whole grid with what the group adapter's rebuildData returns; it runs after
    // every change to the group list.
    private fun resetData() {
        mFrameListAdapter.setList(mFrameGroupAdapter.rebuildData())
    }

    // Example: with items 8 to 19 visible, position 12 is child 4, and scrolling by that child's
    // top brings it to the top. Positions outside the visible range fall back to a plain jump.
    internal fun scrollToPosition(position: Int) {
        val layoutManager = (rv_frame_list.layoutManager as GridLayoutManager)
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        if (position <= first) {
            //如果要滚到的项，在可视第一项上面时，直接跳到这项
            rv_frame_list.scrollToPosition(position)
        } else if (position <= last) {
            //如果要滚到的项，在可视区域内，滚动一段距离，使它出现在最顶端
            val top = rv_frame_list.getChildAt(position - first).top
            rv_frame_list.scrollBy(0, top)
        } else {
            //如果要滚到的项，在可视最后一项下面时，直接跳到这项
            rv_frame_list.scrollToPosition(position)
        }
    }

    // Brings the last group into view in the strip, so a newly appended group is visible.
    internal fun scrollToEnd() {
        val layoutManager = (rv_frame_group.layoutManager as LinearLayoutManager)
        layoutManager.scrollToPositionWithOffset(mFrameGroupAdapter.itemCount - 1, Int.MIN_VALUE)
    }

    private fun initRvFrameList() {
        // The span count of 4 must match the first argument of the spacing decoration.
        rv_frame_list.layoutManager = GridLayoutManager(this, 4)
        rv_frame_list.addItemDecoration(
            GridSpacingItemDecoration(
                4,
                ScreenUtils.dip2px(this, 2F),
                false
            )
        )

        mFrameListAdapter = FrameChooseAdapter(mFrameList, mFrameColorList).apply {
            // Toggles the frame's selection, then refreshes the available/total text.
            setOnItemClickListener { _, _, position ->
                toggleSelectItem(position)
                updateFrameInfo()
            }
            addChildClickViewIds(R.id.iv_see_detail)
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.iv_see_detail -> {
                        // The dialog gets the same frame list and the adapter's selected
                        // positions. On dismiss the grid is fully redrawn, so selection changes
                        // made in the dialog show up.
                        FrameDetailDialog
                            .newInstance(
                                mFrameList,
                                position,
                                mFrameListAdapter.mSelectedPositions,
                                mFrameColorList
                            )
                            .setOnDismissListener { _ ->
                                mFrameListAdapter.notifyDataSetChanged()
                            }
                            .setSize(-1, -1)
                            .setShowBottom(true)
                            .setOutCancel(false)
                            .show(supportFragmentManager)
                    }
                }
            }
            draggableModule.isDragEnabled = true
            draggableModule.setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder,
                    from: Int,
                    target: RecyclerView.ViewHolder,
                    to: Int
                ) {
                }

                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    viewHolder.itemView.alpha = 0.5F
                }

                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    viewHolder.itemView.alpha = 1F

                    // A frame drop needs the same idle check as a group drop; it redraws the grid
                    // and marks the session as changed.
                    if (rv_frame_list.scrollState == RecyclerView.SCROLL_STATE_IDLE && !rv_frame_list.isComputingLayout) {
                        notifyDataSetChanged()
                        mChanged = true
                    }
                }
            })
        }
        rv_frame_list.adapter = mFrameListAdapter
        updateFrameInfo()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_back -> onFinish()
            R.id.ll_complete -> setResult()
            R.id.iv_add_frame -> mPresenter.openAlbum(this)
        }
    }

    override fun onBackPressed() {
        onFinish()
    }

    // Asks for confirmation only when something changed: abandon closes the screen, and cancel
    // leaves everything as it is.
    private fun onFinish() {
        if (mChanged) {
            val builder = android.app.AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.tip_quit_frame_choose))
            builder.setPositiveButton(R.string.text_abandon) { _, _ -> finish() }
            builder.setNegativeButton(R.string.text_cancel) { _, _ -> }
            builder.create().show()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    // Every result goes to the common service's login handler first, whatever its request code,
    // and is then dispatched on the request code.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GifApplication.commonService.qqLoginOnActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // media picked from the album
            188 -> {
                // Only the first picked item is used; a null or empty result does nothing.
                PictureSelector.obtainMultipleResult(data)
                    ?.getOrNull(0)
                    ?.also {
                        when {
                            // Still images that are not GIFs open the FPS dialog. Its listener
                            // object receives the picked item and this activity.
                            PictureMimeType.isHasImage(it.mimeType) && !PictureMimeType.isGif(it.mimeType) -> {
                                FpsPictureDialog
                                    .newInstance()
                                    .setSwitchFpsListener(FrameChooseActivityOnActivityResultClosure1x1(it, this))
                                    .setShowBottom(true)
                                    .showAllowingStateLoss(supportFragmentManager)
                            }
                            PictureMimeType.isGif(it.mimeType) -> {
                                mPresenter.extractGifFrame(it.path)
                            }
                            PictureMimeType.isHasVideo(it.mimeType) -> {
                                // Videos go through the editor with the add-frame flag; its result
                                // comes back under request code 259.
                                startActivityForResult(
                                    Intent(this, VideoEditActivity::class.java).putExtra(
                                        "extra_video_path",
                                        it.path
                                    ).putExtra(
                                        "extra_from_add_frame", true
                                    ),
                                    259
                                )
                            }
                            else -> {
                                ToastUtils.showShort(this, R.string.toast_select_media_limit)
                            }
                        }
                    }
            }
            // back from the purchase page
            257 -> {
                // This runs only if the user is still not VIP after returning from purchase; the
                // helper gets this activity, the fragment manager and a fixed label.
                if (GifApplication.commonService.isVip.not()) {
                    GiveMemberActivityHelper.checkAndShowGoodMark(
                        this,
                        supportFragmentManager,
                        "帧选择"
                    )
                }
            }
            // back from video editing
            259 -> {
                // A missing intent or path is ignored silently, with no message.
                data?.getStringExtra("extra_video_path")?.apply {
                    mPresenter.extractVideoFrame(this)
                }
            }
        }
    }

    // Purchase gating comes first, then the check for at least one available frame. The frames are
    // returned under the same key the input paths were read from.
    private fun setResult() {
        if (mFrameGroupList.size > 1 && GifApplication.commonService.isVip.not()) {
            GifApplication.commonService.launchPurchase(this, true, 257)
            return
        }
        val list = mFrameListAdapter.getAvailableFrames()
        if (list.size < 1) {
            Toast.makeText(this, getString(R.string.toast_keep_atleast), Toast.LENGTH_SHORT)
                .show()
            return
        }

        // This two-argument call resolves to Activity.setResult, not to this no-argument method.
        setResult(Activity.RESULT_OK, Intent().apply {
            putStringArrayListExtra("extra_imgs_path", list)
        })

        finish()
    }

    // Success requires the flag, a non-empty path list and a positive duration. Example: with 20
    // frames in the grid and 4 groups, 10 paths form group 4, spanning frames 20 to 29.
    override fun onExtractVideoFrame(
        success: Boolean,
        paths: ArrayList<String>?,
        frameDuration: Int
    ) {
        dismissLoading()
        if (success && !paths.isNullOrEmpty() && frameDuration > 0) {
            val oldSize = mFrameListAdapter.data.size
            val groupId = mFrameGroupList.size
            mFrameGroupAdapter.addData(
                FrameGroupBean(
                    paths,
                    groupId,
                    oldSize,
                    oldSize + paths.lastIndex,
                    false,
                    1
                )
            )
            // Each new frame is tagged with the same groupId as its new group.
            mFrameListAdapter.addData(
                paths.map { FrameItemBean(it, groupId)
                }
            )
            mChanged = true
            iv_vip_logo.visibility = View.VISIBLE
            mVideoCount++
            updateVideoCount()
            updateFrameInfo()
            // Moves the grid to the new group's first frame, then the group strip to its end.
            scrollToPosition(mFrameGroupList.last().from)
            scrollToEnd()
        } else {
            ToastUtils.showShort(this, R.string.toast_extract_frame_failure)
        }
    }

    // Called for each progress update, so the dialog text follows the percentage.
    override fun onExtractVideoFrameProgress(progress: Int) {
        showLoading("$progress%")
    }

    // Mirrors the video path, with media type 2 and the GIF counter. Here there is no success
    // check on the list.
    override fun onExtractGifFrameSuccess(gifFrameList: ArrayList<String>, gifSpeed: Int) {
        dismissLoading()
        val oldSize = mFrameListAdapter.data.size
        val groupId = mFrameGroupList.size
        mFrameGroupAdapter.addData(
            FrameGroupBean(
                gifFrameList,
                groupId,
                oldSize,
                oldSize + gifFrameList.lastIndex,
                false,
                2
            )
        )
        mFrameListAdapter.addData(
            gifFrameList.map { FrameItemBean(it, groupId) }
        )
        mChanged = true
        iv_vip_logo.visibility = View.VISIBLE
        mGifCount++
        updateGifCount()
        updateFrameInfo()
        scrollToPosition(mFrameGroupList.last().from)
        scrollToEnd()
    }

    override fun onExtractGifFrameProgress(progress: Int) {
        showLoading("$progress%")
    }

    // The presenter's message is not shown; a generic failure toast is used instead.
    override fun onExtractGifFrameFailure(msg: String) {
        dismissLoading()
        ToastUtils.showShort(this, getString(R.string.toast_extract_gif_fail))
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    // Runs on every resume, including the return from the purchase page.
    override fun onResume() {
        super.onResume()
        GiveMemberActivityHelper.backToApp()
    }
}
