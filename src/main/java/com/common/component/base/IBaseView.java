package com.common.component.base;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * The view side of the app's MVP screens.
 * (A Java interface: Kotlin callers read getCurActivity() both as a call and as the property curActivity.)
 */
public interface IBaseView {

    /**
     * 显示 Loading
     */
    void showLoading(String message);

    /**
     * 取消 Loading
     */
    void dismissLoading();

    /**
     * 获取activity对象
     */
    @Nullable
    Activity getCurActivity();

}
