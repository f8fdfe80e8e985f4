/*
 * Saves, checks, generates, lists and modifies ciphers through a lazily created CipherModel.
 * Outcomes go to the attached view, and failures show as short toasts.
 */
package com.peltator.gif.mvp.presenter

import com.common.component.base.BasePresenter
import com.common.component.utils.SystemUtil
import com.common.component.utils.ToastUtils
import com.peltator.gif.app.GifApplication
import com.peltator.gif.bean.CipherBean
import com.peltator.gif.mvp.contract.CipherContract
import com.peltator.gif.mvp.model.CipherModel

class CipherPresenter : BasePresenter<CipherContract.View>(), CipherContract.Presenter {


    private val cipherModel: CipherModel by lazy { CipherModel() }

    override fun saveCipherData(cipherBean: CipherBean) {
        cipherModel.saveCipherData(cipherBean, {
            mRootView?.onSaveCipherDataSuccess(it)
        }) {
            ToastUtils.showShort(GifApplication.context, "保存失败")
        }
    }

    /**
     * In random mode an empty string is sent, and only the first returned entry is offered. A null
     * or empty list gives no callback.
     */
    override fun checkOrRandomCipher(cipher: String, isCheck: Boolean) {
        cipherModel.checkOrRandomCipher(if (isCheck) cipher else "", {
            if (isCheck) {
                mRootView?.onCheckCipher(cipher, it.avaliable)
            } else {
                it.list?.getOrNull(0)?.let { c -> mRootView?.onRandomCipher(c) }
            }
        }) {
            ToastUtils.showShort(GifApplication.context, "网络错误，请稍后再试")
        }
    }

    /**
     * skip is treated as a page index: page 2 with limit 20 requests from item 40. The device id
     * is passed as openId.
     */
    override fun getCipherList(skip: Int, limit: Int) {
        cipherModel.getCipherList(
            skip = skip * limit,
            limit = limit,
            openId = SystemUtil.getDeviceId(GifApplication.context)) {
            mRootView?.onGetCipherList(it?.toMutableList())
        }
    }

    override fun modifyCipher(cipherBean: CipherBean) {
        cipherModel.modifyCipher(cipherBean = cipherBean) {
            // A false result is reported as the cipher already existing.
            if (it) {
                ToastUtils.showShort(GifApplication.context, "保存成功")
            } else {
                ToastUtils.showShort(GifApplication.context, "该暗号已存在.请重新输入暗号")
            }
        }
    }

}
