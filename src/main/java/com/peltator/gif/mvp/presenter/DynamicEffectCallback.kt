/*
 * Callback that reports a loaded list of dynamic effects or a failure.
 */
package com.peltator.gif.mvp.presenter

import com.peltator.gif.bean.DynamicEffectBean

interface DynamicEffectCallback {
    fun onSuccess(effects: List<DynamicEffectBean>)
    fun onFailed()
}
