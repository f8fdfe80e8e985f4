package com.ixdetro.adsdk.proxy;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.listener.OnSplashListener;

/**
 * loadSplash needs an Activity and a container to place the ad in. The listener may be null.
 * isSplashReady can be queried on its own.
 */
public interface ISplashProxy extends IAdInit {

    /**
     *
     * 加载开屏广告
     * loading splash ad
     *
     * @param activity      activity context
     * @param container     放置广告布局的容器  container for ad view
     * @param l             广告交互监听 OnSplashListener interface for ad,implement to acquire the info of ad
     */
    void loadSplash(@NonNull Activity activity,
                    @NonNull ViewGroup container, @Nullable OnSplashListener l);

    /**
     *
     * 获取广告是否可用
     * getting the available state of ad
     *
     * @return true: 可用  false:不可用
     */
    boolean isSplashReady();
}
