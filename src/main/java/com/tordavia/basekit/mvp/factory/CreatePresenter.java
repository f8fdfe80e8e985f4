/*
 * Runtime annotation naming the presenter class to create; because of @Inherited, subclasses of an
 * annotated class carry it too.
 */
package com.tordavia.basekit.mvp.factory;

import com.tordavia.basekit.mvp.presenter.MvpPresenter;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface CreatePresenter {
    Class<? extends MvpPresenter> value();
}
