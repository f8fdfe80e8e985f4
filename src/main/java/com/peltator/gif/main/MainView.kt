/*
 * Lets the presenter reach the activity and show or hide progress text.
 */
package com.peltator.gif.main

import android.app.Activity

import com.tordavia.basekit.mvp.view.MvpView

interface MainView : MvpView {
    override fun getActivity(): Activity?
    fun showProgress(msg: String)
    fun dismissProgress()
}
