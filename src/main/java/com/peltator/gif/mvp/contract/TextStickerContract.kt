/*
 * Defines the interface between a text sticker screen and its presenter for listing typefaces and
 * loading font files. Results and download outcomes come back through view callbacks. The
 * single-path load instead returns its possibly null Typeface directly.
 */
package com.peltator.gif.mvp.contract

import android.graphics.Typeface
import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.bean.StickerTypeface
import com.peltator.gif.bean.TypefaceBean

interface TextStickerContract {

    interface View : IBaseView {

        fun downloadComplete(typeface: Typeface?, typefaceString: String)

        fun downloadFailed(sMessage: String)

        fun onGetTypefaceListSuccess(results: List<TypefaceBean>)

    }


    interface Presenter : IPresenter<View> {

        fun getTypefaceList()

        fun loadTypeFace(filePath: String): Typeface?

        fun loadTypeFace(
            filePath: String, results: List<StickerTypeface>, mPosition: Int
        )

    }
}
