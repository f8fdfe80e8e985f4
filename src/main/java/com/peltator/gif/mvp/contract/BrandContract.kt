/*
 * MVP contract for brand records, in which the presenter loads, saves and deletes BrandBean
 * entries and the view receives the loaded list.
 */
package com.peltator.gif.mvp.contract

import com.common.component.base.IBaseView
import com.common.component.base.IPresenter
import com.peltator.gif.db.BrandBean

interface BrandContract {

    interface View : IBaseView {

        fun onGetBrandSuccess(listBrand: List<BrandBean>)
    }

    interface Presenter : IPresenter<View> {

        fun getBrand()

        fun saveBrand(brandBean: BrandBean)

        fun deleteBrand(brandBean: BrandBean)
    }
}
