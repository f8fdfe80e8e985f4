/*
 * Single-method factory that builds a presenter typed to a given view.
 */
package com.tordavia.basekit.mvp.factory;

import com.tordavia.basekit.mvp.presenter.MvpPresenter;
import com.tordavia.basekit.mvp.view.MvpView;

/**
 * P层工厂.
 */

public interface PresenterMvpFactory<V extends MvpView, P extends MvpPresenter<V>> {
    P createMvpPresenter();
}
