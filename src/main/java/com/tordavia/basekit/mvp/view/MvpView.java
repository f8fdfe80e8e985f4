package com.tordavia.basekit.mvp.view;

/**
 * V层标记接口.(view界面接口，更新UI)
 */
public interface MvpView {
}
