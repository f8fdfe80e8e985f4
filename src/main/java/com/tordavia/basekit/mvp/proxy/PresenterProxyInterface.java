/*
 * Contract for an object that exposes its presenter and lets the factory that produces it be read
 * or replaced.
 */
package com.tordavia.basekit.mvp.proxy;

import com.tordavia.basekit.mvp.factory.PresenterMvpFactory;
import com.tordavia.basekit.mvp.presenter.MvpPresenter;
import com.tordavia.basekit.mvp.view.MvpView;

/**
 * 接口.
 */

public interface PresenterProxyInterface<V extends MvpView, P extends MvpPresenter<V>> {
    P getMvpPresenter();

    PresenterMvpFactory<V, P> getPresenterFactory();

    void setPresenterFactory(PresenterMvpFactory<V, P> presenterFactory);
}
