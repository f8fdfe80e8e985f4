/*
 * Plays a downloaded template as a looping animation and lets the user replace, crop and sticker
 * each group of frames before exporting a GIF. initView groups the non-sticker frame folders into
 * materialList, one inner list per group, and flattens them into mFramesList. setCanvas then sizes
 * the canvas, starts the RxJava playback loop and restores the sticker resources. Replacement
 * frames and crop results arrive through onNewIntent, which rewrites the affected MaterialBeans,
 * rebuilds mFramesList and restarts playback. Double-tapping a Flutter text sticker opens a cached
 * Flutter page, and that page's "jumpToNative" reply updates the stored sticker.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.common.component.base.BaseActivity
import com.common.component.utils.FileUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.ProgressDialogUtil
import com.peltator.gif.R
import com.peltator.gif.app.FlutterChannel
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.BaseInfoBean
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.CutParams
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.MaterialBean
import com.peltator.gif.bean.PlayMode
import com.peltator.gif.bean.TemplateBean
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.cache.LRULimitedMemoryCache
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.db.bean.CutParamsRecover
import com.peltator.gif.ext.recoveryDownloadStickers
import com.peltator.gif.mvp.contract.TemplateContract
import com.peltator.gif.mvp.presenter.DownloadResult
import com.peltator.gif.mvp.presenter.TemplatePresenter
import com.peltator.gif.ui.adapter.MaterialAdapter
import com.peltator.gif.utils.GiveMemberActivityHelper
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_template_edit.*
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.max

class TemplateEditActivity : BaseActivity(),
    TemplateContract.View {

    companion object {

        /**
         * Request code for the preview screen; onActivityResult re-registers the Flutter handler
         * when that screen returns.
         */
        private const val REQ_CODE_GIF_PREVIEW = 256
        private const val REQ_CODE_TEMPLATE_ALBUM = 512

        /**
         * Extra keys written by launch and read back in initView; both sides must use the same
         * keys.
         */
        private const val KEY_BASE_INFO = "base_info"
        private const val KEY_TEMPLATE_RESOURCE = "template_resource"

        /**
         * Starts the editor with the template's base info and its downloaded resources;
         * fromChildrenActivity is read again on save and forwarded to makeGif.
         */
        fun launch(
            context: Context, baseInfoBean: BaseInfoBean?,
            downloadResultList: ArrayList<DownloadResult>?,
            fromChildrenActivity: Boolean
        ) {
            val intent = Intent(context, TemplateEditActivity::class.java)
            intent.putExtra(KEY_BASE_INFO, baseInfoBean)
            intent.putParcelableArrayListExtra(KEY_TEMPLATE_RESOURCE, downloadResultList)
            intent.putExtra("fromChildrenActivity", fromChildrenActivity)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first access; attached in initView and detached in onDestroy.
     */
    private val mPresenter: TemplatePresenter by lazy { TemplatePresenter() }

    /**
     * 帧列表
     */
    private var mFramesList = ArrayList<String>()

    /**
     * A non-null handle means a playback loop is running, and scrollImages will not start a second
     * one until disposeScroll clears it.
     */
    private var mPlayDisposable: Disposable? = null

    /**
     * 图片缓存
     */
    private val mLruLimitedMemoryCache = LRULimitedMemoryCache()

    /**
     * Stays null when the intent carries no resources, so the ?. calls in initListener then do
     * nothing.
     */
    private var mMaterialAdapter: MaterialAdapter? = null

    private var mStickerInfoList = ArrayList<DownloadResult>()

    // 基础数据信息
    private var mBaseInfo: BaseInfoBean? = null

    /**
     * Cut parameters from the most recent onNewIntent.
     */
    private var mCutParams: CutParamsRecover? = null

    /**
     * Cut parameters keyed by group position, so the cut screen can reopen a group with its
     * previous crop; missing keys give null.
     */
    private val mCutParamsMap = HashMap<Int, CutParamsRecover?>()

    // 需要从Flutter页返回时，此变量才有值
    private var mCurrentFlutterSticker: GifSticker? = null

    /**
     * Set when any restored sticker is a Flutter text sticker; registerFlutterCallhandler installs
     * its handler only when this is true.
     */
    private var hasFlutterTextSticker: Boolean = false

    /**
     * One list of absolute frame paths per non-sticker group, groups ordered by index and files
     * ordered by name.
     */
    private var materialStrLists: MutableList<List<String>> = mutableListOf()

    /**
     * Same shape as materialStrLists, with each path wrapped in a MaterialBean that can later hold
     * a replacement path and crop.
     */
    private var materialList: MutableList<MutableList<MaterialBean>> = mutableListOf()

    override fun layoutId(): Int = R.layout.activity_template_edit

    override fun getCurActivity(): Activity = this

    override fun initView() {
        mPresenter.attachView(this)

        val downloadResultList =
            intent.getParcelableArrayListExtra<DownloadResult>(KEY_TEMPLATE_RESOURCE)
        mBaseInfo = intent.getParcelableExtra(KEY_BASE_INFO)

        // Only a non-empty resource list sets up the preview, adapter and canvas; otherwise
        // mFramesList stays empty and nothing plays.
        downloadResultList?.takeIf { it.isNotEmpty() }?.let {
            materialStrLists = it
                .filter { it.imageDir != null && !it.isSticker }
                .sortedBy { it.index }
                .map {
                    // Each folder's files, ordered by name, become one group of absolute paths.
                    FileUtils.orderByName(File(it.imageDir).listFiles()).map {
                        it.absolutePath
                    }
                }.toMutableList()

            // Shows the first frame of the first group at once, before the playback loop takes
            // over.
            if (materialStrLists.isNotEmpty()) {
                findViewById<ImageView>(R.id.iv_preview)!!.setImageBitmap(
                    MyBitmapFactory.decodeFile(
                        materialStrLists.get(0)
                            .get(0)
                    )
                )
            }

            rv_material.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            copyData(materialStrLists,materialList)
            rv_material.apply {
                mMaterialAdapter = MaterialAdapter(materialList)
                // Tapping a group opens the album so the user can pick replacements; photoNum is
                // how many images the group holds and listNum identifies the group.
                mMaterialAdapter?.setOnItemClickListener { adapter, view, position ->
                    val materialAlbumIntent =
                        Intent(this@TemplateEditActivity, TemplateAlbumActivity::class.java)
                    materialAlbumIntent.putExtra("photoNum", materialList[position].size)
                    materialAlbumIntent.putExtra("listNum", position)
                    materialAlbumIntent.putExtra(
                        "materialInfo",
                        mBaseInfo?.let {
                            TemplateTransportBean(
                                materialList[position].size,
                                position,
                                it.coverImageWidth,
                                it.coverImageHeight,
                                it.imgDelay
                            )
                        })
                    startActivityForResult(materialAlbumIntent, 200)
                }
                adapter = mMaterialAdapter
            }

            // At this point originPath equals the file path, so this is the template's own frame
            // order.
            mFramesList.addAll(materialList.flatMap { it.map { it.originPath } })

            // 设置画布
            setCanvas(mFramesList, it)
        }
    }
    /**
     * Wraps every path as MaterialBean(s, s) so the original and new paths start out equal, e.g.
     * [[a,b],[c]] becomes [[(a,a),(b,b)],[(c,c)]]. Groups are appended, so a second call would
     * duplicate them.
     */
    private fun copyData(fromData:List<List<String>>, toData:MutableList<MutableList<MaterialBean>>){
        fromData.forEachIndexed {
            i,str ->
            val preData:MutableList<MaterialBean> = mutableListOf()
            str.forEachIndexed {
               j,s ->
                preData.add(MaterialBean(s,s))
            }
            toData.add(preData)
        }
    }

    override fun initData() {
    }

    override fun initListener() {

        iv_back.setOnClickListener {
            finish()
        }

        // Advanced editing needs VIP; otherwise the purchase flow opens with request code 257,
        // handled in onActivityResult.
        fl_advance_edit.setOnClickListener {
            if (!GifApplication.commonService.isVip) {
                GifApplication.commonService.launchPurchase(this, true, 257)
                return@setOnClickListener
            }
            // Hands over the frames, the speed in milliseconds, the play mode and the stickers
            // wrapped for the current frame count.
            if (!mFramesList.isNullOrEmpty()) {
                val exportGifIntent = Intent(this, GifPreviewActivity::class.java).apply {
                    putStringArrayListExtra("extra_imgs_path", mFramesList)
                    putExtra("extra_gif_speed", gifSpeed)
                    putExtra(
                        "extra_gif_play_mode",
                        mBaseInfo?.orderType ?: 0
                    )
                    putParcelableArrayListExtra(
                        "extra_gif_sticker",
                        mPresenter.wrapStickerList(sticker_view.stickers, mFramesList.size)
                    )
                }
                startActivityForResult(exportGifIntent, REQ_CODE_GIF_PREVIEW)
            }
        }

        tv_save.setOnClickListener {
            // Stores the stickers in a static field on GifConfig before the config is built; the
            // canvas size is read from the sticker view's current width and height.
            GifConfig.listSticker = sticker_view.stickers
            val config = GifConfig(
                mFramesList, 0, PlayMode.getPlayMode(mBaseInfo?.orderType ?: 0),
                gifSpeed,
                canvasSize = Pair(sticker_view.width, sticker_view.height)
            )
            mPresenter.makeGif(
                config,
                intent.getBooleanExtra("fromChildrenActivity", false)
            )
        }

        mMaterialAdapter?.addChildClickViewIds(R.id.crop_edit)
        // The crop button on a group item opens the cut screen for that group.
        mMaterialAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.crop_edit -> {
                    startCutActivity(materialList[position][0].cutParams, position)
                }
            }
        }
    }

    /**
     * Sends the group's original paths, its transport info and any crop saved in mCutParamsMap for
     * that position, which is null on the first crop.
     */
    private fun startCutActivity(cutParams: CutParams?, position: Int) {
        val materialCutIntent = Intent(this, TemplateCutActivity::class.java)
        materialCutIntent.putStringArrayListExtra("transportList",
            materialList[position].map { it.originPath } as ArrayList<String>)
        materialCutIntent.putExtra(
            "materialInfo",
            mBaseInfo?.let {
                TemplateTransportBean(
                    materialList[position].size,
                    position,
                    it.coverImageWidth,
                    it.coverImageHeight,
                    it.imgDelay
                )
            })
        materialCutIntent.putExtra("cutParams", mCutParamsMap[position])
        startActivity(materialCutIntent)
    }

    /**
     * Converts imgDelay from seconds to milliseconds with a floor of 20: 0.05 gives 50, 0.01 gives
     * 10 and then 20, and missing info gives 1.0, so 1000.
     */
    private val gifSpeed: Int
        get() = max(((mBaseInfo?.imgDelay ?: 1.0) * 1000).toInt(), 20)

    /**
     * Does nothing for an empty frame list. The post defers the work until fl_container has been
     * measured; if its height is still 0, the canvas keeps its layout size.
     */
    private fun setCanvas(
        framesList: List<String>,
        downloadResultList: ArrayList<DownloadResult>
    ) {
        if (framesList.isEmpty()) return
        fl_container.post {
            if (fl_container.measuredHeight > 0) {
                val pair: Pair<Int, Int> = mPresenter.getCanvasSize(
                    framesList,
                    CanvasType.RATIO_ORIGINAL,
                    fl_container.measuredHeight
                )
                updateViewSize(pair.first, pair.second)
            }

            // The playback period uses a default delay of 0.1 s, i.e. 100 ms, unlike the 1.0
            // default in gifSpeed.
            scrollImages(
                framesList,
                ((mBaseInfo?.imgDelay ?: 0.1) * 1000).toLong(),
                mBaseInfo?.orderType ?: 0
            )

            // 等待画幅初始化完成
            recoveryStickers(downloadResultList)
        }
    }

    /**
     * Keeps only resources that have a folder, are stickers and carry sticker info, ordered by
     * ascending zIndex; Kotlin's sortedBy puts null zIndex values first.
     */
    private fun recoveryStickers(downloadResultList: ArrayList<DownloadResult>) {
        val stickerRes = downloadResultList
            .filter { it.imageDir != null && it.isSticker && it.stickerInfo != null }
            .sortedBy { it.stickerInfo?.zIndex }

        // With no stickers, neither the operation listener nor the Flutter handler is installed.
        if (!stickerRes.isNullOrEmpty()) {
            mStickerInfoList.addAll(stickerRes)

            // 检查持久化数据是否有flutterText贴纸，用于确定注册Handler监听
            stickerRes.forEach {
                 it.stickerInfo?.isTextSticker?.let {
                    if (it) {
                        hasFlutterTextSticker = true
                    }
                }
            }

            // Posted again so the sticker view is restored after its new size is applied; the
            // restore call receives the total frame count.
            sticker_view.post {
                val stickerView = sticker_view.setShowAllBorder(true)
                stickerView.recoveryDownloadStickers(mFramesList.size, stickerRes)
            }

            sticker_view.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {
                override fun onStickerAdded(sticker: Sticker) {}

                // Clicking any sticker that is not a Flutter sticker opens the purchase flow for
                // non-VIP users; the return only ends this callback.
                override fun onStickerClicked(sticker: Sticker) {
                    // 非Flutter贴纸需会员
                    if (!(sticker is GifSticker && sticker.isFromFlutter)) {
                        if (!GifApplication.commonService.isVip) {
                            GifApplication.commonService.launchPurchase(
                                this@TemplateEditActivity,
                                true,
                                257
                            )
                            return
                        }
                    }
                }

                override fun onStickerDeleted(sticker: Sticker) {
                }

                override fun onStickerDragFinished(sticker: Sticker) {
                }

                override fun onStickerCopied(sticker: Sticker) {
                }

                // Double-tapping a Flutter sticker sends its flutterMap, or its JSON when the map
                // is null, then opens the Flutter page. The stored sticker is the one updated when
                // Flutter replies.
                override fun onStickerDoubleTapped(sticker: Sticker) {
                    if (sticker is GifSticker && sticker.isFromFlutter) {
                        // 是Flutter贴纸则展示编辑Flutter页面
                        mCurrentFlutterSticker = sticker
                        FlutterChannel.sendMethodChannel.apply {
                            send(sticker.flutterMap ?: sticker.flutterParamsJson)
                        }
                        showFlutterTextPage()
                    } else {
                        // Clearing the stored sticker makes any later Flutter reply update
                        // nothing.
                        mCurrentFlutterSticker = null
                    }
                }

                override fun onStickerZoomFinished(sticker: Sticker) {
                }

                override fun onStickerFlipped(sticker: Sticker) {
                }

                override fun onStickerDragging(sticker: Sticker?) {
                }

                override fun onStickerTouchedDown(sticker: Sticker?, flag: Int) {
                }

                override fun onStickerChanged() {
                }

                override fun onStickerEdit(sticker: Sticker) {
                }
            })

            // Installs the handler only if a restored sticker was a Flutter text sticker.
            registerFlutterCallhandler()
        }
    }

    /**
     * Replaces any earlier handler on the shared channel and is called again when the preview
     * screen returns. Only "jumpToNative" is handled; other calls get no result.
     */
    private fun registerFlutterCallhandler() {
        if (hasFlutterTextSticker)
            FlutterChannel.methodChannel.setMethodCallHandler(object : MethodChannel.MethodCallHandler {
                override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                    if (call.method == "jumpToNative") {
                        // Flutter带返回数据返回
                        var params = call.arguments as Map<*, *>
                        var displayFrameList: List<String> =
                            params["fileList"] as List<String>
                        var frameDelay = params["cutSpaceTime"] as Int
                        mCurrentFlutterSticker?.let {
                            updateFlutterSticker(it, GifConstants.DIR_FLUTTER_TEXT, displayFrameList, frameDelay, params)
                        }
                    }
                }
            })
    }

    /**
     * Decodes each frame path and skips any that fail, keeping the drawable list and the path list
     * aligned index by index. If nothing decodes, the sticker is left unchanged.
     */
    private fun updateFlutterSticker(sticker: GifSticker, gifFrameFolder: String, frameList: List<String>,
                                     imageDelay: Int, flutterMap: Map<*, *>) {
        val displayFrameList: MutableList<Drawable> = ArrayList()
        val displayFrameStringList: MutableList<String> = ArrayList()
        for (item in frameList) {
            val bmp = BitmapFactory.decodeFile(item) ?: continue
            displayFrameList.add(BitmapDrawable(resources, bmp))
            displayFrameStringList.add(item)
        }
        if (displayFrameList.isNotEmpty()) {
            // "editingText" must hold a String.
            sticker.setText(flutterMap["editingText"] as String)
            sticker.flutterMap = flutterMap as MutableMap<String, Any>
            sticker.stickerPath = gifFrameFolder
            // The sticker spans every frame of the template, from 0 to mFramesList.size.
            sticker.setDuration(0, mFramesList.size)
            sticker.restart(displayFrameStringList, displayFrameList, imageDelay)
        }
    }

    /**
     * Makes sure the output folder exists, then opens the Flutter page on the engine cached under
     * "flutter_font"; that engine must already be in the engine cache.
     */
    private fun showFlutterTextPage() {
        var gifPath = GifConstants.DIR_FLUTTER_TEXT
        if (!File(gifPath).exists())
            File(gifPath).mkdirs()
        startActivity(FlutterActivity.withCachedEngine("flutter_font").build(this))
    }

    /**
     * 设置画布尺寸
     */
    private fun updateViewSize(width: Int, height: Int) {
        // The sticker view and the preview image get the same size so sticker positions line up
        // with the frames; reassigning layoutParams triggers a relayout.
        val stickerViewParams = sticker_view.layoutParams
        val imagePreviewLayoutParams = iv_preview.layoutParams
        stickerViewParams.width = width
        stickerViewParams.height = height
        imagePreviewLayoutParams.width = width
        imagePreviewLayoutParams.height = height
        sticker_view.layoutParams = stickerViewParams
        iv_preview.layoutParams = imagePreviewLayoutParams
    }

    /**
     * 图片连续滚动
     * @param frames 表示图片路径
     * @param period 表示执行间隔时间(毫秒)
     */
    private fun scrollImages(frames: List<String>, period: Long, isTwoPlay: Int) {
        // The loop emits 0, 1, 2, … every period milliseconds on the io scheduler, so frames are
        // decoded off the UI thread and only view updates are posted to it.
        if (mPlayDisposable == null) {
            // Order type 2 plays back and forth; see fixTwoWayImageList.
            val imageList: List<String> = if (isTwoPlay == 2) fixTwoWayImageList(frames) else
                frames
            mPlayDisposable = Flowable.interval(
                0,
                period,
                TimeUnit.MILLISECONDS
            )
                .onBackpressureBuffer()
                .take(Long.MAX_VALUE)
                .map { aLong -> (aLong % imageList.size).toInt() }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .forEach { integer: Int ->
                    runOnUiThread {
                        // Shows or hides stickers according to the current frame index.
                        sticker_view.updateSticksVisibleState(integer)
                    }
                    // ① 展示逻辑
                    val playSize: Int = imageList.size
                    var showPlayIndex = integer
                    when (isTwoPlay) {
                        // Forward order; integer is already below playSize.
                        0 -> {
                            showPlayIndex %= playSize
                        }
                        // Reverse order: with size 4, the indices 0, 1, 2, 3 map to 3, 2, 1, 0.
                        1 -> {
                            showPlayIndex = (playSize - integer - 1) % playSize
                        }
                        2 -> {
                            showPlayIndex = integer % playSize
                        }
                    }
                    // Guard against an index outside the list before indexing it.
                    if (showPlayIndex in 0 until playSize) {
                        // ② 展示数据准备逻辑
                        var cacheBmp: Bitmap? = mLruLimitedMemoryCache.get(
                            imageList[showPlayIndex]
                        )
                        // On a cache miss the frame is decoded and cached. A failed decode is not
                        // cached, so it is retried on the next cycle while the previous image
                        // stays visible.
                        if (cacheBmp == null) {
                            val bitmap = MyBitmapFactory.decodeFile(
                                imageList[showPlayIndex]
                            )
                            if (bitmap != null) {
                                cacheBmp = bitmap
                                mLruLimitedMemoryCache.put(
                                    imageList[showPlayIndex],
                                    cacheBmp
                                )
                            }
                        }
                        val finalCacheBitmap: Bitmap? = cacheBmp
                        // ③ 渲染逻辑
                        runOnUiThread {
                            // A null bitmap leaves the last image on screen.
                            if (finalCacheBitmap != null) {
                                iv_preview.setImageBitmap(finalCacheBitmap)
                            }
                        }
                    }
                }
        }
    }

    /**
     * 修正2向播放持有帧列表
     */
    private fun fixTwoWayImageList(imageList: List<String>): List<String> {
        // For [a,b,c,d], appending the reversed copy gives [a,b,c,d,d,c,b,a]; removing index 4 and
        // then index 6 leaves [a,b,c,d,c,b]. The result has 2n-2 frames, so neither end frame
        // repeats when the loop wraps.
        val totalSize = imageList.size
        // Zero or one frame cannot bounce, so the list is returned as is.
        if (totalSize <= 1) return imageList
        val list = ArrayList<String>().apply {
            addAll(imageList)
            addAll(this.reversed())
            removeAt(totalSize)
            removeAt(2 * totalSize - 2)
        }
        return list
    }

    /**
     * Clears the handle as well, so scrollImages can start a new loop.
     */
    private fun disposeScroll() {
        mPlayDisposable?.let {
            if (!it.isDisposed)
                it.dispose()
            mPlayDisposable = null
        }
    }

    /**
     * Stops playback and empties the bitmap cache when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
        disposeScroll()
        mLruLimitedMemoryCache.clear()
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun onGetTemplateList(templateList: List<TemplateBean>?) {
    }

    /**
     * Receives a group's replacement: listNum, which defaults to 0, the new paths, the original
     * paths and the crop. The crop is recorded per group and the cache is cleared because the
     * frame paths change.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // 更换资源
        val listNum = intent.getIntExtra("listNum", 0)
        val transportList = intent.getStringArrayListExtra(
            "transportList"
        )
        val originList = intent.getStringArrayListExtra("originList")
        mCutParams = intent.getSerializableExtra("cutParams") as CutParamsRecover?
        mCutParamsMap[listNum] = mCutParams
        Log.e("dbg", "cutParams&&&& ${mCutParams?.cropRectF}")
        // 清空缓存
        mLruLimitedMemoryCache.clear()
        replaceMaterial(
            transportList,
            originList,
            listNum,
            mCutParams?.convertCutParams()
        )
    }

    override fun onResume() {
        super.onResume()
        GiveMemberActivityHelper.backToApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the QQ login handler first.
        GifApplication.commonService.qqLoginOnActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CODE_GIF_PREVIEW -> {
                registerFlutterCallhandler()
            }
            // 257 is the purchase request sent from advanced editing and sticker clicks; if the
            // user is still not VIP afterwards, a prompt is shown.
            257 -> {
                if (!GifApplication.commonService.isVip) {
                    GiveMemberActivityHelper.checkAndShowGoodMark(this, supportFragmentManager, "模板自由编辑")
                }
            }
        }
    }

    /**
     * A null or empty list is ignored. Otherwise the first transportLists.size beans of the group
     * get the new path and crop, so the list must not be longer than the group.
     */
    private fun replaceMaterial(
        transportLists: ArrayList<String>?,
        originList: ArrayList<String>?,
        listNum: Int,
        cutParams: CutParams?
    ) {
        if (transportLists.isNullOrEmpty()) return
        for (index in transportLists.indices) {
            materialList[listNum][index].newPath = transportLists[index]
            materialList[listNum][index].cutParams = cutParams
        }
        if (originList != null) {
            for (index in originList.indices) {
                materialList[listNum][index].originPath = originList[index]
            }
        }
        mMaterialAdapter?.notifyDataSetChanged()
        // Playback must be disposed before mFramesList is cleared, because in modes 0 and 1 the
        // running loop indexes that same list; it also lets scrollImages start again.
        disposeScroll()
        mFramesList.clear()
        // The new frame list is built from newPath, so replaced frames appear in place and
        // untouched ones keep their original paths.
        val mutableList = materialList.flatMap { it.map { it.newPath } }
        mFramesList.addAll(mutableList)
        scrollImages(
            mFramesList,
            ((mBaseInfo?.imgDelay ?: 0.1) * 1000).toLong(),
            mBaseInfo?.orderType ?: 0
        )
    }
}
