/*
 * Drives a screen where the user writes a cipher, sender, receiver and message for a GIF and then
 * saves and shares it. It runs in two modes: a new cipher, opened with a local GIF path, or an
 * edit of an existing CipherBean, opened for a result. For a new cipher, save asks the presenter
 * to check the cipher, uploads the GIF on success, saves the bean with the uploaded URL, and
 * finally shares a blurred frame. In edit mode, the form fields are copied back into the same
 * bean, and that bean is either sent to modifyCipher or returned to the caller on back.
 */
package com.peltator.gif.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.common.component.base.BaseActivity
import com.common.component.umeng.UmengEvent
import com.common.component.utils.FileUtils
import com.common.component.utils.GlideUtils
import com.common.component.utils.MyBitmapFactory
import com.common.component.utils.ProgressDialogUtil
import com.common.component.utils.ToastUtils
import com.peltator.gif.R
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.ext.decodeGif
import com.peltator.gif.mvp.contract.CipherContract
import com.peltator.gif.mvp.presenter.CipherPresenter
import com.peltator.gif.ui.dialog.CipherGuideMaskDialog
import com.peltator.gif.utils.QiniuUploadManager
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import kotlinx.android.synthetic.main.activity_set_cipher.*

/**
 * description ： 暗号设置页面
 */
class SetCipherActivity : BaseActivity(),CipherContract.View {

    // Created on first use, which is the attachView call in initView, and detached in onDestroy.
    private val mCipherPresenter by lazy {
        CipherPresenter()
    }

    // Set only from the launch intent, so it stays null in edit mode; the upload and share
    // callbacks do nothing without it.
    private var mGifPath: String? = null

    private var mCipherBean: CipherBean? = null

    // Size and pixel texts stay empty until setGifDrawable or setCipherInfo fills them, and
    // getSaveCipherBean copies them into new beans.
    private var mGifSize = ""

    private var mGifPixel = ""

    override fun layoutId(): Int  = R.layout.activity_set_cipher

    override fun initListener() {
        iv_back.setOnClickListener {
            umengEvent("点击返回上一页")
            onBack()
        }

        tv_random_signal.setOnClickListener {
            umengEvent("随机暗号")
            mCipherPresenter.checkOrRandomCipher(getContent(et_secret_signal),false)
        }

        et_secret_signal.setOnClickListener{
            umengEvent("点击输入暗号")
        }

        et_sender.setOnClickListener {
            umengEvent("点击署名")
        }

        et_receiver.setOnClickListener {
            umengEvent("点击接收人姓名")
        }

        et_wish.setOnClickListener { umengEvent("点击祝福文案") }

        iv_home.setOnClickListener {
            umengEvent("点击返回首页")
            val intent = Intent(this,BottomTabActivity::class.java)
            this.startActivity(intent)
        }

        // Both the cipher and the receiver must be non-blank after trimming. An existing bean is
        // updated in place and modified. Otherwise the cipher is checked with the flag true, and
        // the answer arrives in onCheckCipher.
        tv_save_and_share.setOnClickListener {
            umengEvent("点击保存并分享")
            val cipher = getContent(et_secret_signal)
            if (cipher.isEmpty()) {
                ToastUtils.showShort(this,"暗号不能为空")
                return@setOnClickListener
            }
            if (getContent(et_receiver).isEmpty()) {
                ToastUtils.showShort(this,"接收人不能为空")
                return@setOnClickListener
            }
            val cipherBean = mCipherBean
            if (cipherBean != null) {
                cipherBean.cipher = getContent(et_secret_signal)
                cipherBean.aname = getContent(et_sender)
                cipherBean.bname = getContent(et_receiver)
                cipherBean.msg = getContent(et_wish)
                //更新暗号数据
                mCipherPresenter.modifyCipher(cipherBean)
            }else{
                mCipherPresenter.checkOrRandomCipher(cipher,true)
            }
        }
    }

    // Only edit mode returns a result: the bean, carrying the current field text even if unsaved,
    // goes back under CIPHER with RESULT_OK. New-cipher mode finishes with no result set.
    private fun onBack() {
        val cipherBean = mCipherBean
        if (cipherBean != null) {
            cipherBean.cipher = getContent(et_secret_signal)
            cipherBean.aname = getContent(et_sender)
            cipherBean.bname = getContent(et_receiver)
            cipherBean.msg = getContent(et_wish)
            val intent = Intent()
            intent.putExtra(CIPHER,cipherBean)
            setResult(Activity.RESULT_OK,intent)
        }
        finish()
    }

    override fun onBackPressed()  {
        onBack()
    }

    // Builds a fresh bean from the form plus the stored size and pixel texts, passing every other
    // positional field as empty, zero or false; gif_url is set afterwards from the upload.
    private fun getSaveCipherBean(): CipherBean {
        return CipherBean(
            "",
            0L,
            "",
            getContent(et_secret_signal),
            getContent(et_sender),
            getContent(et_receiver),
            getContent(et_wish),
            "",
            mGifSize,
            mGifPixel,
            "",
            false,
            false,
            "")
    }

    private fun umengEvent(location: String) {
        UmengEvent.onEvent("input_cipher_page",location)
    }

    // Trimming makes input of only spaces count as empty in the save checks.
    private fun getContent(editText: EditText): String {
        return editText.text.trim().toString()
    }

    // The presenter is attached first so that callbacks triggered from this screen reach a bound
    // view. A CIPHER extra switches the screen to edit mode and relabels the save button.
    override fun initView() {
        mCipherPresenter.attachView(this)

        intent.getStringExtra(GIF_PATH)?.let {
            mGifPath = it
            setGifDrawable(it)
        }

        intent.getParcelableExtra<CipherBean>(CIPHER)?.let {
            mCipherBean = it
            tv_save_and_share.text = "修改并保存"
            setCipherInfo(it)
        }

        //展示引导浮层
        CipherGuideMaskDialog.show(supportFragmentManager)
    }

    // Only non-null bean fields overwrite the views, and in this mode the GIF loads from its
    // remote URL instead of a local path.
    private fun setCipherInfo(cipherBean: CipherBean) {
        cipherBean.cipher?.let {
            et_secret_signal.setText(it)
        }

        cipherBean.msg?.let {
            et_wish.setText(it)
        }

        cipherBean.aname?.let {
            et_sender.setText(it)
        }

        cipherBean.bname?.let {
            et_receiver.setText(it)
        }

        cipherBean.gif_url?.let {
            GlideUtils.loadGif(this, it, iv_gif)
        }

        cipherBean.gif_size?.let {
            mGifSize = it
            tv_size.text = "大小：$it"
        }

        cipherBean.gif_pixel?.let {
            mGifPixel = it
            tv_pixel.text = "像素：$it"
        }
    }

    override fun initData() {
    }

    // inJustDecodeBounds reads only the dimensions without allocating pixels, so a 480 by 270 file
    // yields the pixel text "480x270".
    private fun setGifDrawable(it: String) {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(it, opts)
        mGifSize = FileUtils.getPrintSize(it)
        mGifPixel = "${opts.outWidth}x${opts.outHeight}"

        tv_size.text = "大小：$mGifSize"
        tv_pixel.text = "像素：$mGifPixel"

        val drawable = it.decodeGif()
        if (drawable != null) {
            with(drawable) {
                loopCount = 0
                iv_gif.setImageDrawable(this)
            }
        }
    }

    companion object {

        const val CIPHER = "cipher"

        private const val GIF_PATH = "gif_path"

        const val REQ_CODE_CIPHER = 256

        /**
         * Opens new-cipher mode without expecting a result.
         */
        fun launch(context: Context, gifPath: String?) {
            val intent = Intent(context, SetCipherActivity::class.java)
            intent.putExtra(GIF_PATH, gifPath)
            context.startActivity(intent)
        }

        /**
         * Starts from a Fragment, so the result goes to that fragment with reqCode; CIPHER is the
         * key for both the bean sent in and the bean returned.
         */
        fun launchForResult(context: Fragment, cipher:CipherBean?, reqCode:Int){
            val intent = Intent(context.context,SetCipherActivity::class.java)
            intent.putExtra(CIPHER,cipher)
            context.startActivityForResult(intent,reqCode)
        }
    }

    override fun onGetCipherList(cipherList: MutableList<CipherBean>?) {
    }

    // Decodes the local GIF to a bitmap, applies a Gaussian blur of 15 with GPUImage, and shares
    // it with the receiver name and the returned URL. Nothing is shared when there is no local
    // path or the decode yields null.
    override fun onSaveCipherDataSuccess(shareUrl: String) {
        mGifPath?.let {
            MyBitmapFactory.decodeFile(it)
                ?.let { bitmap ->
                    val image = GPUImage(this)
                    image.setFilter(GPUImageGaussianBlurFilter(15f))
                    GifApplication.commonService.shareUrl(
                        getContent(et_receiver),
                        shareUrl,
                        image.getBitmapWithFilterApplied(bitmap, true))
            }
        }
    }

    // An available cipher starts the upload of the local file; its success callback builds and
    // saves the bean with the returned URL, and its failure callback shows a toast. An unavailable
    // cipher only shows a toast.
    override fun onCheckCipher(cipher: String, available: Boolean) {
        if (available) {

            mGifPath?.let {
                QiniuUploadManager.getInstance()
                    .uploadFile(it,{ url ->
                        val cipher = getSaveCipherBean();
                        cipher.gif_url = url
                        mCipherPresenter.saveCipherData(cipher)
                    },{
                        ToastUtils.showShort(this,"上传失败,请稍后再试")
                    })
            }

        }else{
            ToastUtils.showShort(this,"该暗号已存在.请重新输入暗号")
        }
    }

    override fun onRandomCipher(cipher: String) {
        cipher?.let {
            et_secret_signal.setText(it)
        }
    }

    override fun showLoading(message: String) {
        ProgressDialogUtil.showProgress(this, message)
    }

    override fun dismissLoading() {
        ProgressDialogUtil.dismiss()
    }

    override fun getCurActivity() = this

    // Detaching here keeps late presenter callbacks from reaching a destroyed activity.
    override fun onDestroy() {
        super.onDestroy()
        mCipherPresenter.detachView()
    }
}
