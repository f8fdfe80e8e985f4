/*
 * Base presenter that holds a view reference set on attach and cleared on detach; the create and
 * save hooks are empty for subclasses to override.
 */
package com.tordavia.basekit.mvp.presenter;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.tordavia.basekit.mvp.view.MvpView;

/**
 * P层基类.
 *
 * @param <V> view type.
 */

public class MvpPresenter<V extends MvpView> {

    private V mView;

    public void onCreatePresenter(@Nullable Bundle savedState) {
    }

    public void onAttachMvpView(V mvpView) {
        mView = mvpView;
    }

    public void onDetachMvpView() {
        mView = null;
    }

    /**
     * 旋转屏幕时保存数据
     *
     * @param outState data
     */
    public void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Returns null before onAttachMvpView is called and after onDetachMvpView.
     */
    public V getMvpView() {
        return mView;
    }
}
