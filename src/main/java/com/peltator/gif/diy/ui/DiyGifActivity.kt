/*
 * Runs the DIY GIF editor screen, where the user builds a list of frames from a body image, a face
 * sticker, extra stickers and text, then previews or exports them as a GIF. Each frame lives in
 * two places that share one index: a thumbnail in addDiyBeans (shown by diyAddAdapter) and a saved
 * sticker state in restoreManager. Before switching frames, playing or exporting, the activity
 * snapshots cut_layout into the current thumbnail and saves the sticker layout into
 * restoreManager.currentPos. Body, face and sticker pickers call back through the listener
 * interfaces, and text is edited on a Flutter page whose reply arrives on
 * FlutterChannel.methodChannel.
 */
package com.peltator.gif.diy.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.common.component.base.BaseActivity
import com.common.component.utils.AntiShake
import com.common.component.utils.FileUtils
import com.common.component.utils.GlideUtils
import com.common.component.utils.PreferencesUtil
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ScreenUtils
import com.common.component.utils.UiUtils
import com.luck.picture.lib.tools.DoubleUtils
import com.orhanobut.logger.Logger
import com.peltator.gif.R
import com.peltator.gif.app.FlutterChannel
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.StickerDetailBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.diy.CutImageHandler
import com.peltator.gif.diy.OnBodyChangeListener
import com.peltator.gif.diy.OnClickBodyListener
import com.peltator.gif.diy.OnClickFaceListener
import com.peltator.gif.diy.OnClickStickerListener
import com.peltator.gif.diy.OnFaceChangeListener
import com.peltator.gif.diy.OnLoadBodySuccess
import com.peltator.gif.diy.adapter.DiyAddAdapter
import com.peltator.gif.diy.adapter.DiyToolsAdapter
import com.peltator.gif.diy.bean.AddDiyBean
import com.peltator.gif.diy.bean.DiyType
import com.peltator.gif.diy.bean.Feature
import com.peltator.gif.diy.bean.Outline
import com.peltator.gif.diy.cache.BodyBeanCache
import com.peltator.gif.diy.cache.DiyTextCache
import com.peltator.gif.diy.cache.FaceMemoryCache
import com.peltator.gif.diy.restore.RestoreManager
import com.peltator.gif.diy.view.PlayImageView
import com.peltator.gif.diy.view.StickerLayoutView
import com.peltator.gif.interfaces.SwitchSpeedListener
import com.peltator.gif.mvp.contract.DiyContract
import com.peltator.gif.mvp.presenter.DiyPresenter
import com.peltator.gif.widget.frameTrack.FrameTrackScrollView
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import com.xiaopo.flying.widget.SpaceItemDecoration
import io.flutter.embedding.android.FlutterActivity
import kotlinx.android.synthetic.main.activity_diy_gif.*
import java.io.File

class DiyGifActivity : BaseActivity(), OnClickFaceListener, OnClickBodyListener,
    OnLoadBodySuccess, OnClickStickerListener, OnFaceChangeListener, OnBodyChangeListener,
    DiyContract.View {
    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, DiyGifActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val defaultFace = "http://img.cdn.example/emoji/feature/5bd66afd25495942ed7248db?sign=SIGN_PLACEHOLDER&t=62a9d671"

    /**
     * 是否是点击添加文字 而创建的
     */
    private var isAddNewText: Boolean = false
    /**
     * Wraps play_view. It is created in initView and must exist before any listener or initData
     * code touches it, or the lateinit access throws.
     */
    private lateinit var playImageView: PlayImageView

    /**
     * Wraps the sticker canvas, body image, default text background and cut_layout. It is created
     * in initView, and initData already calls addTextSticker on it, so initView has to run first.
     */
    private lateinit var stickerLayoutView: StickerLayoutView


    /**
     * True while the preview animation is showing. Body, face and random-expression changes are
     * ignored while it is set, so frame edits cannot land on the hidden canvas.
     */
    private var isPlay: Boolean = false
    /**
     * Frame thumbnails and the add tile. createAdd puts the add tile in first, so adapter position
     * 0 means "add frame" and the other positions index the same frames as restoreManager.
     */
    internal val addDiyBeans = ArrayList<AddDiyBean>()
    /**
     * Lets loadBodySuccess build the default body, face and first frame only once per activity.
     */
    private var isFirst = true
    private val presenter: DiyPresenter by lazy(DiyGifActivityPresenterClosure2)

    internal val diyAddAdapter: DiyAddAdapter by lazy {
        DiyAddAdapter(addDiyBeans)
    }

    /**
     * Holds one saved sticker layout per frame position, plus currentPos, the frame being edited.
     */
    internal val restoreManager = RestoreManager()

    override fun layoutId(): Int {
        return R.layout.activity_diy_gif
    }

    /**
     * Wires the play toggle, the frame grid, export and back. It also installs the
     * random-expression button.
     */
    override fun initListener() {
        // The button starts selected, so the first tap clears the selection and enters the play
        // branch. Each later tap flips between play and stop.
        diy_play.isSelected = true
        diy_play.setOnClickListener {
            it.isSelected = !it.isSelected
            if (!it.isSelected) {
                Logger.d("play images")
                isPlay = true
                // The frame being edited is saved first so generateImageLists includes its latest
                // stickers in the preview.
                val curRestore = stickerLayoutView.covertToRestoreModel()
                if (curRestore != null) {
                    restoreManager.saveRestoreModel(restoreManager.currentPos, curRestore)
                }
                playImageView.playView.visibility = View.VISIBLE
                playImageView.play(
                    restoreManager.generateImageLists(),
                    restoreManager.currentPos
                )
            } else {
                isPlay = false
                playImageView.playView.visibility = View.GONE
                playImageView.pausePlay()
                // When stopping, the canvas is cleared and rebuilt from the frame the player
                // stopped on. That frame then becomes currentPos, so editing resumes where the
                // preview paused.
                sticker_layout.removeAllStickers()
                Logger.d(playImageView.currentPlayPos)
                restoreManager.restoreByPosition(
                    playImageView.currentPlayPos,
                    stickerLayoutView
                )
                restoreManager.currentPos = playImageView.currentPlayPos

            }
        }

        // Rapid double taps are dropped by DoubleUtils. Position 0 appends a new frame, and any
        // other position switches editing to that frame.
        diyAddAdapter.setOnItemClickListener { _, view, position ->
            if (DoubleUtils.isFastDoubleClick()) return@setOnItemClickListener
                //添加一个新的
                if (position == 0) {

                    showLoading(getString(R.string.str_randoming_expression))
                    Log.e("dev", "enter add body")
                    // The add tile is disabled and a loading dialog is shown while generateNewBody
                    // runs. The callback object receives this tile's view.
                    view.isEnabled = false
                    Logger.d(restoreManager.currentPos)
                    Logger.d(restoreManager.restores)
                    //生成当前截图
                    val curViewPath = CutImageHandler.saveViewToDir(cut_layout)
                    if (curViewPath != null) {
                        addDiyBeans[restoreManager.currentPos].path = curViewPath
                    }
                    val curRestore = stickerLayoutView.covertToRestoreModel()
                    if (curRestore != null) {
                        restoreManager.saveRestoreModel(restoreManager.currentPos, curRestore)
                    }
                    stickerLayoutView.generateNewBody(iv_body, DiyGifActivityInitListenerClosure2x2(this, view))
                } else {
                    Logger.d(restoreManager.currentPos)
                    // The order matters here. The outgoing frame is snapshotted and saved before
                    // removeAllStickers and restoreByPosition replace the canvas; otherwise its
                    // edits would be lost. If saveViewToDir returns null, the old thumbnail path
                    // is kept.
                    val curViewPath = CutImageHandler.saveViewToDir(cut_layout)
                    if (curViewPath != null) {
                        addDiyBeans[restoreManager.currentPos].path = curViewPath
                    }
                    changeSelectedState(position)
                    val curRestore = stickerLayoutView.covertToRestoreModel()
                    if (curRestore != null) {
                        restoreManager.saveRestoreModel(restoreManager.currentPos, curRestore)
                    }
                    findViewById<StickerView>(R.id.sticker_layout)!!.removeAllStickers()
                    restoreManager.restoreByPosition(position, stickerLayoutView)
                    restoreManager.currentPos = position
                }
                // Refreshes thumbnails and the selection highlight after either branch.
                diyAddAdapter.notifyDataSetChanged()

        }

        text_preview_next.setOnClickListener {
            // Icons are hidden and the current frame is saved before export, so the image list
            // passed to makeGif holds every frame's latest state at the chosen mGifSpeed.
            stickerLayoutView.showIcons(false)
            val curRestore = stickerLayoutView.covertToRestoreModel()
            if (curRestore != null) {
                restoreManager.saveRestoreModel(restoreManager.currentPos, curRestore)
            }
            presenter.makeGif(
                mGifSpeed, restoreManager
                    .generateImageLists(), DiyGifActivityInitListenerClosure3x2
            )

        }
        iv_back.setOnClickListener {
            finish()
        }

        randomExpression()
    }

    /**
     * Leaves exactly one bean selected. An out-of-range position leaves none selected, because
     * getOrNull yields null.
     */
    internal fun changeSelectedState(position: Int) {
        addDiyBeans.forEach {
            it.isSelected = false
        }
        addDiyBeans.getOrNull(position)?.isSelected = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is attached before super.onCreate, so it already has its view when
        // base-class setup runs.
        presenter.attachView(this)
        super.onCreate(savedInstanceState)
        // Handles the Flutter text page's reply. The reply must carry fileList as a list of frame
        // paths and cutSpaceTime as an Int; otherwise the casts throw ClassCastException.
        FlutterChannel.methodChannel.setMethodCallHandler { method, result ->
            if (method.method == "jumpToNative") {
                val args = method.arguments as Map<*, *>
                val frameList = args["fileList"] as List<String>
                val imageDelay = args["cutSpaceTime"] as Int
                Log.e("flutter", imageDelay.toString())
                // The current sticker decides the outcome. A plain TextSticker being edited (not a
                // new-text request) is replaced by a GIF text sticker. A Flutter-made GifSticker
                // is updated in place and re-synced with the frame track. Anything else adds a
                // fresh GIF text sticker.
                val nowSticker = findViewById<StickerView>(R.id.sticker_layout)!!.currentSticker
                Logger.d(isAddNewText)
                //原先就是一个文字贴纸，不更换
                if (nowSticker is TextSticker && !isAddNewText) {
                    Logger.d(isAddNewText)
                    addGifTextSticker(
                        GifConstants.DIR_FLUTTER_TEXT,
                        frameList,
                        imageDelay,
                        args,
                        nowSticker
                    )
                    // The old TextSticker is removed even when no frame decoded and no replacement
                    // was added.
                    findViewById<StickerView>(R.id.sticker_layout)!!.remove(nowSticker)
                    isAddNewText = false
                } else if (nowSticker is GifSticker && nowSticker.isFromFlutter) {
                    updateFlutterSticker(nowSticker, frameList, imageDelay, args)
                    findViewById<FrameTrackScrollView>(R.id.track_container)!!.updateSticker(nowSticker)

                } else {
                    Logger.d("addGifText")
                    addGifTextSticker(
                        GifConstants.DIR_FLUTTER_TEXT,
                        frameList,
                        imageDelay,
                        args,
                    )
                }
                // Cleared after every reply, so the next double tap edits an existing sticker
                // rather than adding one.
                isAddNewText = false
            }
        }
    }

    /**
     * Decodes each frame file and silently skips files BitmapFactory cannot read. Paths are kept
     * only for frames that decoded, so drawables and paths stay the same length. If nothing
     * decodes, the sticker keeps its old frames, text and map.
     */
    private fun updateFlutterSticker(
        nowSticker: GifSticker,
        frameList: List<String>,
        imageDelay: Int,
        args: Map<*, *>
    ) {
        val singleDrawables = ArrayList<Drawable>()
        val singleImagePath = ArrayList<String>()

        frameList.forEach {
            val singleBitmap = BitmapFactory.decodeFile(it) ?: return@forEach
            singleDrawables.add(BitmapDrawable(resources, singleBitmap))
            singleImagePath.add(it)
        }
        if (singleDrawables.isNotEmpty()) {
            // The Flutter argument map is kept on the sticker so a later double tap can send it
            // back to the Flutter page for re-editing.
            nowSticker.text = args["editingText"] as String?
            nowSticker.flutterMap = args as MutableMap<String, Any>
            nowSticker.restart(
                singleImagePath,
                singleDrawables ,imageDelay
            )
        }
    }

    /**
     * Builds a new looping GIF sticker from the decoded frames and adds it to the canvas. Its text
     * and argument map are kept for later edits. If no frame decodes, nothing is added.
     */
    private fun addGifTextSticker(
        gifFrameFolder: String,
        frameList: List<String>,
        imageDelay: Int,
        args: Map<*, *>
    ) {
        val drawables = ArrayList<Drawable>()
        frameList.forEach {
            val singleBitmap = BitmapFactory.decodeFile(it) ?: return@forEach
            drawables.add(BitmapDrawable(resources, singleBitmap))
        }

        if (drawables.isNotEmpty()) {
            // keepOriginalSpeed and isFromFlutter are set here. isFromFlutter is what
            // onStickerDoubleTapped and the reply handler check to recognise Flutter text
            // stickers.
            val sticker = GifSticker(drawables,imageDelay)
            sticker.keepOriginalSpeed = true
            sticker.isFromFlutter = true
            sticker.text = args["editingText"] as String?
            sticker.stickerType = 4
            sticker.setStickerPath(gifFrameFolder)
            sticker.flutterMap = args as MutableMap<String, Any>
            findViewById<StickerView>(R.id.sticker_layout)!!.addSticker(sticker)
            // Playback starts only after the sticker is added and bound to the StickerView.
            sticker.bindStickerView(findViewById<StickerView>(R.id.sticker_layout)).startPlay()
        }

    }

    /**
     * Same as the other addGifTextSticker, but used when replacing a TextSticker; it adds the
     * sticker with the extra argument 16. oldEditSticker is not read here, and the caller removes
     * it.
     */
    private fun addGifTextSticker(
        gifFrameFolder: String,
        frameList: List<String>,
        imageDelay: Int,
        args: Map<*, *>,
        oldEditSticker: TextSticker
    ) {
        val drawables = ArrayList<Drawable>()
        frameList.forEach {
            val singleBitmap = BitmapFactory.decodeFile(it) ?: return@forEach
            drawables.add(BitmapDrawable(resources, singleBitmap))
        }
        if (drawables.isNotEmpty()) {
            val sticker = GifSticker(drawables, imageDelay)
            sticker.keepOriginalSpeed = true
            sticker.isFromFlutter = true
            sticker.text = args["editingText"] as String?
            sticker.stickerType = 4
            sticker.setStickerPath(gifFrameFolder)
            sticker.flutterMap = args as MutableMap<String, Any>
            findViewById<StickerView>(R.id.sticker_layout)!!.addSticker(
                sticker,
                16
            )
            sticker.bindStickerView(findViewById<StickerView>(R.id.sticker_layout)).startPlay()
        }
    }

    override fun initView() {
        // Builds the helper objects before the lists and listeners that use them. The speed used
        // by PlayImageView comes from mGifSpeed, which starts at 1000.
        stickerLayoutView = StickerLayoutView(
            findViewById(R.id.sticker_layout)!!,
            findViewById(R.id.default_text_bg)!!,
            findViewById(R.id.iv_body)!!,
            findViewById(R.id.cut_layout)!!
        )
        playImageView = PlayImageView(this, findViewById(R.id.play_view)!!, mGifSpeed)

        initBottomRv()
        initStickerViewListener()
        initAddDiyRv()
        initSpeedBar()
    }

    /**
     * Frame speed chosen on the seek bar. It is passed to PlayImageView, makeGif and getConfig,
     * and starts at 1000.
     */
    private var mGifSpeed = 1000
    private fun initSpeedBar() {
        seekbar_speed.setAdjustSpeedListener(object : SwitchSpeedListener {
            // A new speed restarts a running preview from its current position, so the change
            // takes effect at once.
            override fun onSwitchSpeed(progress: Int) {
                mGifSpeed = progress
                playImageView.speed = mGifSpeed
                if (isPlay) {
                    playImageView.pausePlay()
                    playImageView.play(
                        restoreManager.generateImageLists(),
                        playImageView.currentPlayPos
                    )
                }
            }

            override fun onUpdateSpeed(speed: String, percent: Float, fromUser: Boolean) {
                tv_speed_info.text = "${speed}s"
                // Posted so the seek bar has been measured. The label's start margin is percent
                // times the track width minus the thumb width. For example, a 600 px bar, a 40 px
                // thumb and percent 0.5 give a 280 px margin.
                tv_speed_info.post {
                    val set = ConstraintSet()
                    set.clone(speed_layout)
                    val dis =(percent *(seekbar_speed.width -seekbar_speed.thumb.intrinsicWidth) ).toInt()
                    set.connect(R.id.tv_speed_info, ConstraintSet.START, R.id.seekbar_speed, ConstraintSet.START, dis)
                    set.applyTo(speed_layout)
                }
            }

        })
        // Sets the initial speed; the second argument is false.
        seekbar_speed.setSpeed(mGifSpeed, false)
    }

    /**
     * Loads 20 faces from offset 0 and the text list, opens the body picker, and adds the default
     * text sticker. It then adds the add tile, which lands before the first frame because
     * loadBodySuccess adds that frame only after two delayed steps.
     */
    override fun initData() {
        presenter.getFaces(20, 0)
        presenter.getTexts()
        openBodyDialog()
        stickerLayoutView.addTextSticker()
        createAdd()

    }


    /**
     * The add tile uses the add_diy icon and an empty path. Its index 0 is what the grid click
     * handler treats as "add frame".
     */
    private fun createAdd() {
        addDiyBeans.add(
            AddDiyBean(
                R.mipmap.add_diy,

                ""
            )
        )
        diyAddAdapter.notifyDataSetChanged()
    }

    private fun initBottomRv() {
        val diyToolsAdapter = DiyToolsAdapter(DiyType.values().toMutableList())
        findViewById<RecyclerView>(R.id.rv_tools)!!.apply {
            layoutManager =
                LinearLayoutManager(this@DiyGifActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = diyToolsAdapter
        }
        // AntiShake drops repeated taps on the same tool. TEXT clears the current sticker with -1
        // and sets isAddNewText, so the Flutter reply adds a new sticker instead of replacing the
        // selected one.
        diyToolsAdapter.setOnItemClickListener { _, _, position ->
            val item = diyToolsAdapter.getItem(position)
            if (AntiShake.check(item)) return@setOnItemClickListener
            diyToolsAdapter.selectItem(position)
            when (item) {
                DiyType.BODY -> {
                    openBodyDialog()
                }
                DiyType.EXPRESSION -> {
                    openFaceDialog()
                }
                DiyType.STICKER -> openStickerDialog()
                DiyType.TEXT -> {
                    stickerLayoutView.showIcons(false)
                    stickerLayoutView.sticker_layout.setCurrentSticker(-1)
                    isAddNewText = true
                    FlutterChannel.sendMethodChannel.send(mapOf("fromType" to "diy"))
                    showFlutterTextPage()
                }
                else -> {}
            }
        }
    }

    /**
     * Posted so cl_play is laid out. The dialog height is the screen content height minus
     * cl_play's top on screen, converted to dp. For example, 2000 px minus a top of 800 px gives
     * 1200 px before conversion.
     */
    private fun openStickerDialog() {

        cl_play.post {
            val location = IntArray(2)
            cl_play.getLocationOnScreen(location)
            val screenDiff = applicationContext.let {
                ScreenUtils.getScreenContentHeight(it) - location[1]
            }

            DiyStickerDialog().setOnClickStickerListener(this@DiyGifActivity)
                .setShowBottom(true)
                .setOutCancel(false)
                .setFocusAble(true)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.px2dp(applicationContext, screenDiff))
                .show(
                    supportFragmentManager
                )

        }

    }

    /**
     * Makes sure the Flutter text frame directory exists, then opens the Flutter page on the
     * cached engine "flutter_font".
     */
    private fun showFlutterTextPage() {
        initTextImagesDir()
        startActivity(
            FlutterActivity.withCachedEngine("flutter_font").build(this)
        )
    }

    private fun initTextImagesDir() {
        if (!File(GifConstants.DIR_FLUTTER_TEXT).exists()) {
            File(GifConstants.DIR_FLUTTER_TEXT).mkdirs()
        }
    }

    /**
     * Same sizing as the sticker dialog: it fills the space below cl_play's top edge.
     */
    private fun openFaceDialog() {
        cl_play.post {
            val location = IntArray(2)
            cl_play.getLocationOnScreen(location)
            val screenDiff = applicationContext.let {
                ScreenUtils.getScreenContentHeight(it) - location[1]
            }
            DiyFaceDialog().setOnClickFaceListener(this@DiyGifActivity)
                .setShowBottom(true)
                .setOutCancel(false)
                .setFocusAble(true)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.px2dp(applicationContext, screenDiff))
                .show(supportFragmentManager)
        }

    }

    /**
     * Same sizing as the other pickers. This activity receives load, click and change callbacks
     * from the body picker.
     */
    private fun openBodyDialog() {
        cl_play.post {
            val location = IntArray(2)
            cl_play.getLocationOnScreen(location)
            val screenDiff = applicationContext.let {
                ScreenUtils.getScreenContentHeight(it) - location[1]
            }
            DiyBodyDialog()
                .setOnLoadBodyListener(this@DiyGifActivity)
                .setOnClickBodyListener(this@DiyGifActivity)
                .setOnChangeBodyListener(this@DiyGifActivity)
                .setShowBottom(true)
                .setOutCancel(false)
                .setFocusAble(true)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.px2dp(applicationContext, screenDiff))
                .show(supportFragmentManager)
        }

    }

    private fun initAddDiyRv() {
        add_diy_rv.layoutManager =
            GridLayoutManager(this, 4)
        add_diy_rv.adapter = diyAddAdapter
        // Four thumbnails per row with an 18-unit gap.
        add_diy_rv.addItemDecoration(SpaceItemDecoration(18))
    }


    private fun randomExpression() {
        // When not playing, the face sticker is swapped for a random bitmap from FaceMemoryCache.
        random_express.setOnClickListener {

                if (!isPlay) {
                    val faceBitmap = FaceMemoryCache.randomBitmap()
                    stickerLayoutView.changeFaceSticker(
                        BitmapDrawable(
                            resources,
                            faceBitmap
                        )
                    )


                }

        }
    }

    /**
     * Ignored during playback. The body bitmap is loaded into iv_body and stored on
     * stickerLayoutView. After 100 ms, calBodyLocation runs on the shown image, and
     * changeFaceSticker is called with no drawable.
     */
    override fun clickBody(diyBody: Outline) {
        Logger.d(diyBody)
        if (!isPlay) {
            stickerLayoutView.currentBody = diyBody
            GlideUtils.loadImageWithBitmap(this, diyBody.url, iv_body) { bitmap ->
                iv_body.setImageBitmap(bitmap)
                stickerLayoutView.bodyBitmap = bitmap
                Logger.d(iv_body.imageMatrix)
                iv_body.postDelayed({
                    Logger.d(bitmap.width)
                    stickerLayoutView.calBodyLocation(diyBody, iv_body)
                    stickerLayoutView.changeFaceSticker()
                }, 100)
            }
        }
    }

    override fun clickFace(face: Feature) {
        Logger.d(face)
        if (!isPlay) {
            // preload loads the face without a view target, and the listener puts the drawable on
            // the face sticker. Returning false lets Glide finish its normal handling. A null
            // resource would throw at the !! operator.
            Glide.with(this)
                .asDrawable()
                .load(face.url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .listener(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        Logger.d(e)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        stickerLayoutView.changeFaceSticker(resource!!)
                        return false
                    }
                })
                .preload()
        }
    }

    /**
     * Shows the sticker controls when a sticker is added, clicked or finishes dragging, and hides
     * them when a touch lands on empty space. A double tap sends Flutter-made GIF stickers or text
     * stickers to the Flutter text page.
     */
    private fun initStickerViewListener() {
        findViewById<StickerView>(R.id.sticker_layout)!!.setOnStickerOperationListener(object :
            StickerView.OnStickerOperationListener {
            override fun onStickerAdded(sticker: Sticker) {
                findViewById<StickerView>(R.id.sticker_layout)!!.showIcons(true)
            }

            override fun onStickerClicked(sticker: Sticker) {
                findViewById<StickerView>(R.id.sticker_layout)!!.showIcons(true)
            }

            override fun onStickerDeleted(sticker: Sticker) {

            }

            override fun onStickerDragFinished(sticker: Sticker) {
                findViewById<StickerView>(R.id.sticker_layout)!!.showIcons(true)
            }

            override fun onStickerZoomFinished(sticker: Sticker) {

            }

            override fun onStickerFlipped(sticker: Sticker) {

            }

            override fun onStickerDoubleTapped(sticker: Sticker) {
                // A Flutter sticker sends its stored argument map, or flutterParamsJson when the
                // map is null, so the Flutter page reopens with its previous settings.
                if (sticker is GifSticker) {
                    if (sticker.isFromFlutter){
                        FlutterChannel.sendMethodChannel.send(sticker.flutterMap ?: sticker.flutterParamsJson )
                        showFlutterTextPage()
                    }

                }
                if (sticker is TextSticker) {
                    // A plain text sticker sends only the source "diy" and the layout's default
                    // text string.
                    val jsonMap = LinkedHashMap<String, Any?>()

                    jsonMap["fromType"] = "diy"
                    jsonMap["editingText"] = stickerLayoutView.defautlTextStr
                    val json = jsonMap
                    FlutterChannel.sendMethodChannel.send(json)
                    showFlutterTextPage()
                }
            }

            override fun onStickerDragging(sticker: Sticker?) {
            }

            override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {
                if (sticker == null) {
                    findViewById<StickerView>(R.id.sticker_layout)!!.showIcons(false)
                }
            }

            override fun onStickerChanged() {

            }

            override fun onStickerCopied(sticker: Sticker) {

            }

            override fun onStickerEdit(sticker: Sticker) {

            }

        })

    }

    /**
     * On the first call only, it picks a random outline, caches it as the default, and loads its
     * bitmap. After 100 ms it places the body, adds the bundled face sticker, and stores that face
     * bitmap in FaceMemoryCache. After another 100 ms it snapshots cut_layout as the first
     * selected frame. isFirst is cleared on every call, so later body loads skip all of this.
     */
    override fun loadBodySuccess() {
        //第一次进入 默认
        if (isFirst) {
            val randomOutLine = BodyBeanCache.getRandomOutLine()
            randomOutLine?.let { outline ->
                BodyBeanCache.putDefaultCache(outline)
            }
            randomOutLine?.let { stickerLayoutView.currentBody = it }
            stickerLayoutView.bodyNetUrl = randomOutLine?.url.toString()
            GlideUtils.loadImageWithBitmap(this, randomOutLine?.url, iv_body) { bitmap ->
                iv_body.setImageBitmap(bitmap)
                stickerLayoutView.bodyBitmap = bitmap
                iv_body.postDelayed({
                    randomOutLine?.let { outline ->
                        stickerLayoutView.calBodyLocation(outline, iv_body)
                        val faceDrawable = AppCompatResources.getDrawable(this, R.drawable.face)
                        faceDrawable?.let {
                            stickerLayoutView.addFaceSticker(it)
                            stickerLayoutView.showIcons(false)
                        }
                        // The cast assumes the face resource decodes to a BitmapDrawable. A
                        // different drawable type, or a null one, throws here.
                        val faceBitmap = (faceDrawable as BitmapDrawable).bitmap
                        FaceMemoryCache.put("", faceBitmap)
                        findViewById<StickerView>(R.id.sticker_layout)!!.postDelayed({
                            val curViewPath = CutImageHandler.saveViewToDir(cut_layout)
                            if (curViewPath != null) {
                                val addDiyBean = AddDiyBean(path = curViewPath, isSelected = true)
                                addDiyBeans.add(addDiyBean)
                            }
                            diyAddAdapter.notifyDataSetChanged()
                        }, 100)
                    }

                }, 100)

            }
            // The guide dialog is shown once. The preference key diy_guide is saved right after
            // showing it.
            if (!DiyGuideDialog.hasShowGuide()) {
                DiyGuideDialog()
                    .setOutCancel(true)
                    .setAnimStyle(R.style.normalAnimationDialog)
                    .setShowBottom(false)
                    .setSize(
                        ViewGroup.LayoutParams.MATCH_PARENT,

                        ViewGroup.LayoutParams.MATCH_PARENT
                    ).show(supportFragmentManager)
                PreferencesUtil.saveValue("diy_guide", true)
            }

        }
        isFirst = false
    }

    /**
     * Only records the new body URL; the image and face are updated in clickBody.
     */
    override fun changeBody(diyBody: Outline) {
        stickerLayoutView.bodyNetUrl = diyBody.url
    }

    override fun changeFace(face: Feature) {
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity(): Activity? {
        return this
    }

    /**
     * Detaches the presenter, clears cached texts, and deletes the DIY working directory with its
     * files.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        DiyTextCache.cleanTexts()
        FileUtils.deleteDirWithFile(File(GifConstants.DIR_DIY))
    }

    /**
     * Unlike clickFace, this is not blocked during playback. The loaded drawable is added as a new
     * sticker, and a null resource would throw at the !! operator.
     */
    override fun clickSticker(stickerBean: StickerDetailBean) {
        Glide.with(this)
            .asDrawable()
            .load(stickerBean.originalUrl)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    Logger.d(e)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    stickerLayoutView.addSticker(resource!!)
                    return false
                }
            })
            .preload()
    }

    /**
     * The canvas size is the StickerView's current size. The period is at least 20: a speed of 10
     * becomes 20, while 1000 stays 1000.
     */
    override fun getConfig(gifPaths: ArrayList<String>, gifSpeed: Int): GifConfig {
        val stickerLayout: StickerView = findViewById<StickerView>(R.id.sticker_layout)!!

        return GifConfig(
            gifPaths,
            0,
            canvasSize = Pair(stickerLayout.width, stickerLayout.height),
            period = Math.max(gifSpeed,20)
        )
    }


}
