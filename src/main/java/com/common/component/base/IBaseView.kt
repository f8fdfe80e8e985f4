package com.common.component.base

import android.app.Activity

interface IBaseView {

    /**
     * 显示 Loading
     * @param message String
     */
    fun showLoading(message: String)

    /**
     * 取消 Loading
     */
    fun dismissLoading()


    /**
     * 获取activity对象
     */
    fun getCurActivity(): Activity?

}
