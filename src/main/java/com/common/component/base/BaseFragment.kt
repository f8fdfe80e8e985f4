/*
 * Loads a fragment's data once, on the first resume after its view has been made. onViewCreated
 * marks the view ready and runs initView, and onResume runs lazyLoad only when the view is ready
 * and lazyLoad has not run before.
 */
package com.common.component.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A fragment that loads its data the first time it is shown (lazyLoad), once its view is made.
 */
abstract class BaseFragment : Fragment() {

    private var isViewPrepare = false

    private var hasLoadData = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        initView()
    }

    override fun onResume() {
        super.onResume()
        lazyLoadDataIfPrepared()
    }

    private fun lazyLoadDataIfPrepared() {
        if (isViewPrepare && !hasLoadData) {
            // Set before lazyLoad runs, so later resumes never load again, even if lazyLoad
            // throws.
            hasLoadData = true
            lazyLoad()
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()
}
