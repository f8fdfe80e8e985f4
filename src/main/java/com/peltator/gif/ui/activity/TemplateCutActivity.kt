/*
 * Lets the user crop, rotate and mirror a set of template images in a CropView, records each
 * adjustment in a CutParamsRecover, then renders every source image with those settings, saves the
 * results and returns them to TemplateEditActivity. Intent extras supply the image paths, the
 * material info and any earlier cut parameters. setUpCropView runs only after crop_layout has been
 * laid out. The crop-finish, mirror and rotate callbacks write into cutParams. The complete button
 * reads cutParams back on an IO thread through saveNewPath and keeps each saved path in pathMap.
 * backToEdit sends the produced paths, the original paths and cutParams back to the edit screen.
 */
package com.peltator.gif.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Log
import com.common.component.base.BaseActivity
import com.common.component.utils.BitmapUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.ProgressDialogUtil
import com.peltator.gif.R
import com.peltator.gif.bean.CanvasType
import com.peltator.gif.bean.TemplateTransportBean
import com.peltator.gif.constants.GifConstants
import com.peltator.gif.db.bean.CutParamsRecover
import com.peltator.gif.utils.CanvasBmpUtils
import com.peltator.gif.widget.cut.CropView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_template_crop.*
import java.util.concurrent.atomic.AtomicInteger

class TemplateCutActivity : BaseActivity() {

  /**
   * saveNewPath reads materialW and materialH from this with !!, so it must be non-null when
   * complete is tapped; its listNum is forwarded in backToEdit.
   */
  private var materialInfo: TemplateTransportBean? = null
  private var listImages: ArrayList<String>? = null
  private val pathMap = HashMap<String, String>()
  /**
   * Starts as a default instance, but getIntentInfo overwrites it with the "cutParams" extra,
   * which may be null; setUpCropView then creates a fresh default.
   */
  private var cutParams: CutParamsRecover? = CutParamsRecover(null, null, 0f, false, null)

  override fun layoutId(): Int = R.layout.activity_template_crop

  override fun initData() {
    getIntentInfo()
    // Deferred with post so crop_layout has its size before scrollImages receives it.
    crop_layout.post {
      setUpCropView()
    }
  }

  private fun setUpCropView() {
    // Parameters from an earlier session are restored into the view before the images are loaded.
    if (cutParams != null) {
      iv_crop.setRecoverParams(cutParams?.convertCutParams())
    } else {
      cutParams = CutParamsRecover(null, null, 0f, false, null)
    }
    iv_crop.scrollImages(listImages, materialInfo, crop_layout, this)
  }

  private fun getIntentInfo() {

    listImages = intent.getStringArrayListExtra("transportList")
    materialInfo = intent.getParcelableExtra("materialInfo")
    // The cast is to a nullable type, so a missing extra yields null rather than a cast exception.
    cutParams = intent.getSerializableExtra("cutParams") as CutParamsRecover?
    Log.e(
      "lei",
      "cutParamssss***** ${cutParams?.frameRectF}"
    )
  }

  override fun initView() {
    iv_crop.setCropMode(CropView.CropModeEnum.FIT_IMAGE)
  }

  /**
   * Resizes iv_crop to the preview canvas size computed from the images and the origin size,
   * limited by CanvasType.maxAvailableHeight.
   */
  private fun setCanvas(originW: Int, originH: Int) {
    listImages?.let {
      val (canvasWidth, canvasHeight) = CanvasBmpUtils.getPreviewCanvasSize(
          it,
          originW,
          originH,
          CanvasType.maxAvailableHeight)
      Log.e(
          "lei",
          "canvasWidth $canvasWidth canvasHeight $canvasHeight"
      )
      val lp = iv_crop.layoutParams
      lp.width = canvasWidth
      lp.height = canvasHeight
      iv_crop.layoutParams = lp
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    iv_crop.disposeScroll()
  }

  override fun initListener() {
    iv_complete.setOnClickListener {
      showLoading("")
      val list = ArrayList<String>()
      // Counts every emitted item on the main thread and finishes when the count equals
      // listImages.size. Empty results are counted but not added, so with 3 images and one failed
      // save, list ends with 2 paths and finishing happens at count 3.
      val atomicInteger = AtomicInteger(0)

      // Cropped images are cached per source path so repeated completes reuse them
      Observable.fromIterable(listImages)
          .map { path ->
            val savePath: String?
            if (pathMap[path] != null) {
              savePath = pathMap[path]
            } else {
              savePath = saveNewPath(path)
              savePath?.let {
                pathMap[path] = it
              }
            }
            // A failed save becomes "" because RxJava's map may not emit null.
            savePath ?: ""
          }
          .doOnNext { saveClipImagePath ->
          }
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({
            if (it.isNotEmpty()) {
              list.add(it)
            }
            if (atomicInteger.incrementAndGet() == listImages?.size) {
              dismissLoading()
              cutParams?.isTemplate = true
              backToEdit(list)
            }
          }, {
            dismissLoading()
          })
    }
    // Stores the frame and the original-image crop rectangle as [left, top, right, bottom] lists,
    // the form that saveNewPath later reads through convertCutParams.
    iv_crop.setOnCropFinishListener { frameRectF ->
      Log.e(
        "lei",
        "frameRectF: $frameRectF  cropRect: ${iv_crop.calcOriCropRect()}"
      )
      cutParams?.frameRectF = getFrameRectF(frameRectF)
      cutParams?.let {
        val cropRectF = iv_crop.calcOriCropRect()
        it.cropRectF = getCropRectF(cropRectF)
      }
    }
    iv_back.setOnClickListener {
      // Going back returns the untouched source paths as transportList.
      iv_crop.resetBitmap()
      listImages?.let { it1 -> backToEdit(it1) }
    }

    iv_mirror.setOnClickListener {
      iv_crop.mirrorBitmap()
      // The mirror state is read back from the view after toggling, so cutParams matches what is
      // on screen.
      cutParams?.isMirror = iv_crop.ismIsReverseY()
    }

    iv_rotate.setOnClickListener {
      iv_crop.rotateRight()
      // Stores the view's accumulated rotation, not the step size, so repeated taps stay in sync.
      cutParams?.rotateDegree = iv_crop.getmRotateDegree()
      Log.e("lei",
        "cutparams rotatedegree ${iv_crop.getmRotateDegree()}")
    }

    iv_reset.setOnClickListener {
      iv_crop.resetBitmap()
    }
  }

  private fun backToEdit(resultPaths: ArrayList<String>) {
    val intent = Intent(this@TemplateCutActivity, TemplateEditActivity::class.java)
    // CLEAR_TOP makes an existing TemplateEditActivity in the task receive this intent, and the
    // activities above it are cleared.
    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
    intent.putStringArrayListExtra("transportList", resultPaths)
    intent.putStringArrayListExtra("originList", listImages)
    intent.putExtra("cutParams", cutParams)
    materialInfo?.let { intent.putExtra("listNum", it.listNum) }
    startActivity(intent)
  }

  /**
   * Decodes the file, crops it to cropRectF against the crop area sized from the material, rotates
   * it (0 degrees if unset), mirrors it if flagged and saves it as a timestamped JPEG. If any step
   * yields null, resultBitmap stays null and is still passed to saveBitmap.
   */
  private fun saveNewPath(path: String): String? {
    val bitmap = MyBitmapFactory.decodeFile(path)
    val cropRectF = cutParams?.convertCutParams()?.cropRectF
    Log.e(
      "lei",
      "cutParams convertCutParams $cropRectF"
    )
    var resultBitmap: Bitmap? = null
    if (bitmap != null) {
      val croppedBitmap = BitmapUtils.cropTemplate(
          bitmap,
          cutParams?.convertCutParams()?.cropRectF,
          CanvasBmpUtils.calCropViewWH(materialInfo!!.materialW, materialInfo!!.materialH, crop_layout)
      )
      croppedBitmap?.let {
        val degree = cutParams?.convertCutParams()?.rotateDegree ?: 0f
        val rotateBmp = BitmapUtils.rotate(it, degree)
        rotateBmp?.let { bmp ->
          val isMirror: Boolean = cutParams?.convertCutParams()?.isMirror ?: false
          resultBitmap = BitmapUtils.mirror(bmp, isMirror)
        }
      }
    }
    return BitmapUtils.saveBitmap(
        resultBitmap,
        GifConstants.DIR_CROP_TEMPLATE,
        "${System.currentTimeMillis()}.jpeg")
  }

  /**
   * Both helpers flatten a RectF in left, top, right, bottom order.
   */
  private fun getFrameRectF(frameRectF: RectF): ArrayList<Float> {
    val list = ArrayList<Float>()
    list.add(frameRectF.left)
    list.add(frameRectF.top)
    list.add(frameRectF.right)
    list.add(frameRectF.bottom)
    return list
  }

  private fun getCropRectF(cropRectF: RectF): ArrayList<Float> {
    val list = ArrayList<Float>()
    list.add(cropRectF.left)
    list.add(cropRectF.top)
    list.add(cropRectF.right)
    list.add(cropRectF.bottom)
    return list
  }

  fun showLoading(message: String) {
    ProgressDialogUtil.showProgress(this, message, false)
  }

  fun dismissLoading() {
    ProgressDialogUtil.dismiss()
  }
}
