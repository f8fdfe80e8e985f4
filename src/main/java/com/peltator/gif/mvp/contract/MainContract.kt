/*
 * MVP contract for the main screen, in which the presenter opens the album in a given mode,
 * records video, handles activity results, clears files and searches a cipher, whose result
 * reaches the view.
 */
package com.peltator.gif.mvp.contract

import android.content.Intent
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.CipherBean

interface MainContract {

    interface View : IBaseView {

        fun onSearchCipher(cipherBean: CipherBean?, isSuccess: Boolean)
    }

    interface Presenter : IPresenter<View> {

        fun openAlbum(chooseMode: Int)

        fun recordVideo()

        /**
         * It takes the request code and Intent data that may be null, but no result code.
         */
        fun onActivityResult(requestCode: Int, data: Intent?)

        fun clearFiles()

        //口令
        fun searchCipher(cipher: String)
    }

}
