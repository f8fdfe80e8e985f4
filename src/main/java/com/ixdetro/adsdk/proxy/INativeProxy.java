package com.ixdetro.adsdk.proxy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;

/**
 * Native ads come in three forms. Large or small layouts are added into a container. loadAdStream
 * returns raw NativeInfo, or null when none is available. Express views are sized by width and
 * height. The two ready checks report large/small and express separately.
 */
public interface INativeProxy extends IAdInit{
    /**
     *
     * 加载大图原生广告
     * loading  large native ad
     *
     * @param container     放置广告布局的容器  parent-vg for ad view
     *
     */
    void loadAd(@NonNull ViewGroup container);

    /**
     *
     * 加载小图原生广告
     * loading small native ad
     *
     * @param container     放置广告布局的容器  parent-vg for ad view
     *
     */
    void loadSmallAd(@NonNull ViewGroup container);

    /**
     *
     * 获取自营原生广告源
     * getting native info data of self ad
     *
     * @param container     广告展示View  parent-vg for ad view
     */
    @Nullable
    NativeInfo loadAdStream(@NonNull ViewGroup container);

    /**
     *
     * 广告是否可用
     * isAvailable of native ad
     *
     * @return             广告是否可用
     *
     */
    boolean isNativeAdReady();


    /**
     *
     * 加载原生模板广告
     * loading express view for native ad
     *
     * @param container    ad parent-vg
     * @param width        width for express ad view
     * @param height       height for express ad view
     */
    void loadExpress(@NonNull ViewGroup container, int width, int height);


    /**
     *
     * 原生模板广告是否可用
     * isAvailable of express ad
     *
     * @return             广告是否可用
     *
     */
    boolean isNativeExpressReady();


}
