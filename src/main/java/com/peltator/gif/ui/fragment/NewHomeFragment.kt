/*
 * Builds the app's home screen: a list of eight function tiles, a banner, a feedback entry,
 * shortcut rows and a search box, each of which opens a GIF flow. A collapsing app bar switches
 * the function list between a grid-style layout when expanded and a horizontal row when collapsed,
 * by swapping the layout manager and the adapter's isHorizontal flag together. Every action
 * needing storage, camera or audio first shows a PrePermissionHelper explanation dialog and then
 * asks for the runtime permissions with RxPermissions. It moves on only when the request reports
 * success. When BuildConfig.GOOGLE_MARKET is set, the banner, feedback row and scroll_view are
 * hidden and the app bar stops scrolling.
 */
package com.peltator.gif.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.component.base.BaseFragment
import com.common.component.umeng.UmengEvent
import com.google.android.material.appbar.AppBarLayout
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.permissions.RxPermissions
import com.luck.picture.lib.tools.UIUtil
import com.peltator.gif.BuildConfig
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.FuctionBean
import com.peltator.gif.interfaces.AppBarStateChangeListener
import com.peltator.gif.ui.activity.BottomTabActivity
import com.peltator.gif.ui.activity.ChooseGifActivity
import com.peltator.gif.ui.activity.CourseActivity
import com.peltator.gif.ui.activity.EasterEggEventActivity
import com.peltator.gif.ui.activity.GifSelectActivity
import com.peltator.gif.ui.activity.MyRoomActivity
import com.peltator.gif.ui.activity.SelfieActivity
import com.peltator.gif.ui.adapter.HomeBannerAdapter
import com.peltator.gif.ui.adapter.NewGifFuctionAdapter
import com.peltator.gif.ui.dialog.GifSearchDialog
import com.peltator.gif.utils.ChildrenActivityHelper
import com.peltator.gif.utils.PrePermissionHelper
import com.peltator.gif.widget.shimmer.Shimmer
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.transformer.MZScaleInTransformer
import kotlinx.android.synthetic.main.fragment_new_home.*

class NewHomeFragment : BaseFragment() {
    // Built on first access to functionsAdapter; the order of its entries is what the
    // position-based click handling in initListener relies on.
    private val datas by lazy { getFunctions() }
    private val functionsAdapter: NewGifFuctionAdapter by lazy {
        NewGifFuctionAdapter(
                datas
        )
    }

    // Eight tiles, positions 0 to 7; reordering or inserting here shifts which branch of the when
    // in initListener a tile triggers, so both must change together. Labels come from the
    // application context, so they are resolved once, when the lazy list is first built.
    private fun getFunctions() = arrayListOf(
            FuctionBean(R.mipmap.ic_home_edit_gif, GifApplication.context.getString(R.string.text_edit_gif)),
            FuctionBean(R.mipmap.ic_gif_pluzz, GifApplication.context.getString(R.string.text_puzzle_gif)),
            FuctionBean(R.mipmap.ic_home_cut_gif, GifApplication.context.getString(R.string.text_cut_gif)),
            FuctionBean(R.mipmap.ic_home_record_gif, GifApplication.context.getString(R.string.title_record_gif)),
            FuctionBean(R.mipmap.ic_gif_zoom, GifApplication.context.getString(R.string.text_zoom_gif)),
            FuctionBean(R.mipmap.ic_home_compress_gif, GifApplication.context.getString(R.string.text_compress_gif)),
            FuctionBean(R.mipmap.ic_emojo, GifApplication.context.getString(R.string.text_emoji_gif)),
            FuctionBean(R.mipmap.ic_home_my_gif, GifApplication.context.getString(R.string.text_my_gif))
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_home
    }

    override fun initView() {
        initRvFunction()
        initBanner()
        initFeedback()

        initListener()
        // For the Google market build every direct child of the app bar gets scrollFlags 0, so the
        // bar no longer collapses on scroll. The cast requires each child to carry
        // AppBarLayout.LayoutParams, otherwise it throws ClassCastException.
        if (BuildConfig.GOOGLE_MARKET) {
            scroll_view.visibility = View.GONE
            val children = app_bar_layout.children
            val iterator = children.iterator()
            while (iterator.hasNext()) {
                val appBarLayout = iterator.next()
                (appBarLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            }

        }
    }

    private fun initFeedback() {
        // The feedback row is shown only outside the Google market build, though the click
        // listener is attached in both cases.
        layput_feedback.visibility = if (BuildConfig.GOOGLE_MARKET) View.GONE else View.VISIBLE
        iv_feedback.setOnClickListener {
            GifApplication.commonService.openFeedback(requireContext())
        }
        // view is null if the fragment's view has not been created yet, in which case Shimmer
        // receives null.
        Shimmer().start(view?.findViewById(R.id.stv))
    }

    private fun initRvFunction() {
        // This is only the starting layout manager; the offset listener below replaces it whenever
        // the app bar settles at either end.
        function_rv.layoutManager = NewHomeFragmentInitRvFunctionClosure(context)
        function_rv.adapter = functionsAdapter
        app_bar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                // Only the two settled states change the layout; any other state falls into the
                // empty else, so the list keeps its current layout while the bar is mid-scroll.
                // The layout manager and isHorizontal are switched as a pair so the adapter's item
                // style matches the orientation.
                when (state) {
                    State.EXPANDED -> {
                        function_rv.layoutManager =
                                NewHomeFragmentInitRvFunctionOnStateChangedClosure2x1(context)
                        functionsAdapter.isHorizontal = false
                    }
                    State.COLLAPSED -> {
                        function_rv.layoutManager =
                                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        functionsAdapter.isHorizontal = true
                    }
                    else -> {
                    }
                }
            }
        })
    }

    private fun initBanner() {
        // Returning early means no banner adapter is created and ChildrenActivityHelper is never
        // called for this build.
        if (BuildConfig.GOOGLE_MARKET) {
            banner.visibility = View.GONE
            return
        }
        val adapter = HomeBannerAdapter()
        // Banner items whose first value is neither code fall through the when and do nothing.
        adapter.setOnBannerListener { data, position ->
            // 256 opens the course page, 257 the easter egg event
            when (data.first) {
                256 -> CourseActivity.startActivity(requireContext())
                257 -> EasterEggEventActivity.launch(requireContext())
            }
        }
        // Registering the fragment as lifecycle observer makes the banner's auto-loop follow this
        // fragment's lifecycle.
        banner.addBannerLifecycleObserver(this)
                .isAutoLoop(true)
                .setPageTransformer(MZScaleInTransformer())
                .setAdapter(adapter)
                .setIndicator(CircleIndicator(context))
        ChildrenActivityHelper.initActivityToggle(NewHomeFragmentInitBannerClosure(adapter, this))
    }

    // Intentionally empty: all setup happens eagerly in initView.
    override fun lazyLoad() {
    }

    private fun initListener() {
        ll_video_2_gif.setOnClickListener {
            UmengEvent.onEvent("click_video_gif")
            openAlbum(PictureMimeType.ofVideo())
        }
        ll_pic_2_gif.setOnClickListener {
            UmengEvent.onEvent("click_photo_gif")
            openAlbum(PictureMimeType.ofImage())
        }
        ll_pluzz.setOnClickListener {
            UmengEvent.onEvent("gif_puzzle_index")
            gotoPuzzleActivity()
        }
        ll_selfie.setOnClickListener {
            UmengEvent.onEvent("take_look_click_index")
            selfieEmoji()
        }
        // Dispatch is by index into getFunctions. For example, tapping the sixth tile (position 5,
        // compress) logs "gif_cutdown_inxdex" and opens ChooseGifActivity with Compress.ordinal.
        // Positions 4 and 6 log no event, position 6 opens the Edit operation, and any position
        // above 7 does nothing.
        functionsAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> {
                    UmengEvent.onEvent("gif_edit_index")
                    // The operation is sent as an enum ordinal, so reordering
                    // ChooseGifActivity.GifOperate changes what every existing call site requests.
                    gotoChooseGifActivity(ChooseGifActivity.GifOperate.Edit.ordinal)
                }
                1 -> {
                    UmengEvent.onEvent("gif_puzzle_index")
                    gotoPuzzleActivity()
                }
                2 -> {
                    UmengEvent.onEvent("gif_cut_inxex")
                    gotoChooseGifActivity(ChooseGifActivity.GifOperate.Cut.ordinal)
                }
                3 -> {
                    UmengEvent.onEvent("click_record_gif")
                    recordVideo()
                }
                4 -> {
                    gotoChooseGifActivity(ChooseGifActivity.GifOperate.Zoom.ordinal)
                }
                5 -> {
                    UmengEvent.onEvent("gif_cutdown_inxdex")
                    gotoChooseGifActivity(ChooseGifActivity.GifOperate.Compress.ordinal)
                }
                6 -> {
                    gotoChooseGifActivity(ChooseGifActivity.GifOperate.Edit.ordinal)
                }
                7 -> {
                    UmengEvent.onEvent("click_profile_gif")
                    gotoMyGifActivity()
                }
            }
        }
        search_layout.setOnClickListener {
            // The dialog is sized to full width and 95% of the screen height, e.g. a 2000 px tall
            // screen gives (2000 * 0.95).toInt() = 1900 px.
            GifSearchDialog()
                    .setShowBottom(true)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, (UIUtil.getScreenHeight(activity) * 0.95).toInt())
                    .show(fragmentManager)
        }
    }

    // Two-step permission flow shared by the navigation helpers below: explanation dialog first,
    // system request only after the user agrees. The outer activity?.let skips everything when the
    // fragment is detached. CheckResult is suppressed because the subscription's Disposable is not
    // kept.
    @SuppressLint("CheckResult")
    private fun gotoPuzzleActivity() {
        activity?.let {
            PrePermissionHelper(
                    PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE, PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            )
                    .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                        override fun onAgree() {
                            // activity is read again here because the fragment may have detached
                            // while the explanation dialog was open.
                            activity?.let { act ->
                                RxPermissions(act)
                                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe({
                                            // RxPermissions emits true only when every requested
                                            // permission is granted; on denial or on an error,
                                            // which the empty handler absorbs, the user simply
                                            // stays on the home screen.
                                            if (it) {
                                                startActivity(Intent(activity, GifSelectActivity::class.java))
                                            }
                                        }, {})
                            }
                        }
                    })
                    .showPreDescDialog(it)
        }
    }

    @SuppressLint("CheckResult")
    private fun gotoChooseGifActivity(operation: Int) {
        activity?.let {
            PrePermissionHelper(
                    PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE, PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            )
                    .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                        override fun onAgree() {
                            activity?.let { act ->
                                RxPermissions(act)
                                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe({
                                            if (it) {
                                                val intent = Intent(activity, ChooseGifActivity::class.java)
                                                intent.putExtra(ChooseGifActivity.operationTag, operation)
                                                startActivity(intent)
                                            }
                                        }, {})
                            }
                        }
                    })
                    .showPreDescDialog(it)
        }
    }

    // Needs write storage and camera, unlike the gallery flows, which ask for read and write
    // storage.
    @SuppressLint("CheckResult")
    private fun selfieEmoji() {
        activity?.let {
            PrePermissionHelper(
                    PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE, PrePermissionHelper.PermissionItem.CAMERA
            )
                    .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                        override fun onAgree() {
                            activity?.let { act ->
                                RxPermissions(act)
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                                        .subscribe({
                                            if (it) {
                                                // requireContext() throws if the fragment has
                                                // detached by the time the permission result
                                                // arrives.
                                                SelfieActivity.launch(requireContext())
                                            }
                                        }, {})
                            }
                        }
                    })
                    .showPreDescDialog(it)
        }
    }

    // Asks for storage, microphone and camera together; the actual recording is delegated to the
    // host activity's presenter.
    @SuppressLint("CheckResult")
    private fun recordVideo() {
        activity?.let {
            PrePermissionHelper(
                    PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE, PrePermissionHelper.PermissionItem.RECORD_AUDIO,
                    PrePermissionHelper.PermissionItem.CAMERA
            )
                    .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                        override fun onAgree() {
                            activity?.let { act ->
                                RxPermissions(act)
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                                        .subscribe({
                                            // The cast assumes the host is BottomTabActivity and
                                            // throws ClassCastException under any other activity.
                                            if (it) {
                                                (activity as BottomTabActivity).mainPresenter.recordVideo()
                                            }
                                        }, {})
                            }
                        }
                    })
                    .showPreDescDialog(it)
        }
    }

    // type is a PictureMimeType value, ofVideo() or ofImage(), forwarded unchanged to the
    // presenter to choose which media the album shows.
    @SuppressLint("CheckResult")
    private fun openAlbum(type: Int) {
        activity?.let {
            PrePermissionHelper(
                    PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE, PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            )
                    .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                        override fun onAgree() {
                            // Here the outer it is the activity, while the it inside subscribe is
                            // the Boolean permission result. Requesting WRITE before READ differs
                            // from the dialog's order but does not change the single combined
                            // result.
                            activity?.let { it ->
                                RxPermissions(it)
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .subscribe({
                                            if (it) {
                                                (activity as BottomTabActivity).mainPresenter.openAlbum(type)
                                            }
                                        }, {})
                            }
                        }
                    })
                    .showPreDescDialog(it)
        }
    }

    // Same storage permission flow, ending in MyRoomActivity, which the last function tile opens.
    @SuppressLint("CheckResult")
    private fun gotoMyGifActivity() {
        activity?.let {
            PrePermissionHelper(
                    PrePermissionHelper.PermissionItem.READ_EXTERNAL_STORAGE, PrePermissionHelper.PermissionItem.WRITE_EXTERNAL_STORAGE
            )
                    .setOnAgreeListener(object : PrePermissionHelper.OnPreAgreeListener {
                        override fun onAgree() {
                            activity?.let { act ->
                                RxPermissions(act)
                                        .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe({
                                            if (it) {
                                                startActivity(Intent(activity, MyRoomActivity::class.java))
                                            }
                                        }, {})
                            }
                        }
                    })
                    .showPreDescDialog(it)
        }
    }
}
