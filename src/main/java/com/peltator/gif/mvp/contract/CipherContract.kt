/*
 * MVP contract for ciphers, in which the presenter checks or generates a cipher, saves or modifies
 * CipherBean data and loads the list in pages, while the view receives each of these results.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.CipherBean

interface CipherContract {

    interface View : IBaseView {

        fun onCheckCipher(cipher: String, available: Boolean)

        fun onRandomCipher(cipher: String)

        fun onSaveCipherDataSuccess(shareUrl: String)

        fun onGetCipherList(cipherList: MutableList<CipherBean>?)
    }

    interface Presenter : IPresenter<View> {

        /**
         * A single method covers both checking the given cipher and asking for a random one, and
         * isCheck selects which.
         */
        fun checkOrRandomCipher(cipher: String, isCheck: Boolean)

        fun saveCipherData(cipherBean: CipherBean)

        fun modifyCipher(cipherBean: CipherBean)

        /**
         * The list is paged by skip and then limit, and the list handed to onGetCipherList may be
         * null.
         */
        fun getCipherList(skip: Int, limit: Int)
    }
}
