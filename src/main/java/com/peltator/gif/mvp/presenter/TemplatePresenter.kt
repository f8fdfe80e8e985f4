/*
 * Presenter for browsing templates and making GIFs. Template lists are fetched page by page, and a
 * failure is reported as an empty list. Canvas sizing is delegated to GifPreviewModel.
 * downloadTemplateResource shows loading, fetches the template's zips and stickers, and opens
 * TemplateEditActivity on success. makeGif asks for storage write permission, builds a
 * GifNormalMakerModel, shows progress as loading text, and on success opens the next screen and
 * copies the GIF to the album. Disposables that the models return are passed to addSubscription.
 */
package com.peltator.gif.mvp.presenter

import android.Manifest
import android.content.Intent

import com.common.component.base.BasePresenter
import com.common.component.utils.ToastUtils
import com.luck.picture.lib.permissions.RxPermissions
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.BaseInfoBean
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.GifConfig
import com.peltator.gif.bean.StickerInfoBean
import com.peltator.gif.bean.TemplateBean
import com.peltator.gif.bean.TemplateStickerRecover
import com.peltator.gif.ext.copyToAlbum
import com.peltator.gif.mvp.contract.TemplateContract
import com.peltator.gif.mvp.model.GifNormalMakerModel
import com.peltator.gif.mvp.model.GifPreviewModel
import com.peltator.gif.mvp.model.OnMakeListener
import com.peltator.gif.mvp.model.TemplateModel
import com.peltator.gif.result.magic.GifMakeParams
import com.peltator.gif.ui.activity.GifResultActivity
import com.peltator.gif.ui.activity.SetCipherActivity
import com.peltator.gif.ui.activity.TemplateEditActivity
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.Sticker

import org.json.JSONObject

class TemplatePresenter: BasePresenter<TemplateContract.View>(), TemplateContract.Presenter {

    private val mTemplatemodel by lazy { TemplateModel() }
    private val mGifPreviewModel by lazy { GifPreviewModel() }
    /**
     * Replaced on each makeGif call once permission is granted.
     */
    private var mGifNormalMakerModel: GifNormalMakerModel? = null

    override fun getTemplateList(skip: Int, limit: Int, cid: String) {
        // The page index is turned into an item offset, so skip=2 and limit=20 ask for items
        // starting at 40.
        mTemplatemodel.getTemplateList(skip*limit, limit, cid, object : TemplateModel.OnGetTemplateListListener {
            override fun onGetTemplateListSuccess(templateList: List<TemplateBean>) {
                mRootView?.onGetTemplateList(templateList)
            }

            override fun onGetTemplateListFailure() {
                // Failure is mapped to an empty list, so the view cannot tell a failed request
                // from a page with no results.
                mRootView?.onGetTemplateList(emptyList())
            }
        })
    }

    override fun getCanvasSize(lstImages: List<String>, canvas: CanvasType, maxAvailableHeight: Int): Pair<Int, Int> {
        return mGifPreviewModel.getPreviewCanvasSize(lstImages, canvas,maxAvailableHeight)
    }

    /**
     * Returns null for an empty input, but an empty list when the input holds no GifSticker.
     */
    fun wrapStickerList(stickerList: List<Sticker>, imageSize: Int): ArrayList<TemplateStickerRecover>? {
        if (stickerList.isEmpty()) {
            return null
        }

        val result = ArrayList<TemplateStickerRecover>()

        stickerList.forEach {
            if (it !is GifSticker)
                return@forEach

            // Holds the nine values of the sticker's 3x3 transform matrix, in the row-major order
            // that Matrix.getValues uses.
            val matrix = FloatArray(9)
            it.matrix.getValues(matrix)//获取值

            val recover = TemplateStickerRecover(
                stickerPath = it.stickerPath,
                imgPathList = it.imageList,
                imageDelay = it.imageDelay,
                startFrame = it.startFrame,
                endFrame = it.endFrame,
                floatArray = matrix,
                isFlutterSticker = it.isFromFlutter,
                flutterParamJson = if (it.flutterMap != null) {
                    // When flutterMap is set, it is serialised to a JSON string and takes priority
                    // over flutterParamsJson.
                    val jsonObject = JSONObject(it.flutterMap!!)
                    jsonObject.toString()
                } else {
                    it.flutterParamsJson
                })
            result.add(recover)
        }
        return result
    }

    override fun makeGif(gifConfig: GifConfig,fromChildrenActivity: Boolean) {
        checkViewAttached()
        // Without a view or activity the method returns with no feedback.
        val activity = mRootView?.getCurActivity() ?: return
        // If permission is denied, nothing is made and the view is not told; the error handler
        // below is empty.
        RxPermissions(activity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe({ granted ->
                if (!granted) return@subscribe
                mGifNormalMakerModel = GifNormalMakerModel(gifConfig, GifMakeParams.Builder().build())
                val disposable = mGifNormalMakerModel?.make(object : OnMakeListener {
                    override fun onMakeSucceed(path: String) {
                        mRootView?.dismissLoading()
                        if (fromChildrenActivity){
                            SetCipherActivity.launch(activity, path)
                        }else{
                            //跳转到预览页面
                            val intent = Intent(activity, GifResultActivity::class.java)
                            intent.putExtra("extra_gif_path", path)
                            intent.putExtra("extra_gif_config", gifConfig)
                            // Started with request code 258, so the result returns to this
                            // activity's onActivityResult.
                            activity.startActivityForResult(intent, 258)
                        }
                        // The copy runs in both branches, after navigation has started.
                        copyToAlbum(path)//复制到相册//保存生成的gif到相册

                    }

                    override fun onMakeFail() {
                        // Failure only dismisses loading; no message is shown.
                        mRootView?.dismissLoading()
                    }

                    override fun onProgress(progress: Float) {
                        // progress is a fraction, so 0.42 is formatted as 42.0 into the progress
                        // string.
                        mRootView?.showLoading(GifApplication.getContext().resources.getString(R.string.toast_gif_create_progress)
                                .format(progress * 100.0f))
                    }
                })
                disposable?.let { addSubscription(it) }
            }, {
            })
    }

    override fun downloadTemplateResource(gifZipUrl: List<String>?, stickerList: List<StickerInfoBean>?,baseInfo: BaseInfoBean?,fromChildrenActivity: Boolean) {
        checkViewAttached()
        mRootView?.showLoading("")
        val disposable = mTemplatemodel.downloadTemplateResource(gifZipUrl,stickerList,object : DownloadListener{
            override fun onDownloadSuccess(downloadResultList: ArrayList<DownloadResult>) {
                mRootView?.dismissLoading()
                //下载成功，跳转到页面
                mRootView?.getCurActivity()?.let {
                    // baseInfo and fromChildrenActivity are passed through unchanged; if the
                    // activity is gone, no screen is opened.
                    TemplateEditActivity.launch(it,baseInfo,downloadResultList,fromChildrenActivity)
                }
            }

            override fun onDownloadFailure() {
                mRootView?.dismissLoading()
                ToastUtils.showShort(GifApplication.getContext(), "下载素材失败")
            }
        })
        disposable?.let { addSubscription(it) }
    }

    /**
     * Callback contract for downloadTemplateResource: it is given either the list of downloaded
     * results or a plain failure signal.
     */
    interface DownloadListener{
        fun onDownloadSuccess(downloadResultList: ArrayList<DownloadResult>)
        fun onDownloadFailure()
    }
}
