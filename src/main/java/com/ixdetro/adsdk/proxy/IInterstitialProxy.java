package com.ixdetro.adsdk.proxy;

import android.support.annotation.Nullable;

import com.ixdetro.adsdk.listener.OnInterstitialListener;

/**
 * Check isLoaded before showing. In the AdMob implementation, every event goes to the listener
 * from the latest showInterstitial call.
 */
public interface IInterstitialProxy extends IAdInit{

    /**
     *
     * 展示插屏广告
     * showing interstitial ad
     *
     * @param l            广告交互监听 OnInterstitialListener interface for ad,implement to acquire the info of ad
     */
    void showInterstitial(@Nullable OnInterstitialListener l);

    /**
     *
     * 再次展示插屏广告
     * re-showing interstitial ad
     *
     * @param l            广告交互监听 OnInterstitialListener interface for ad,implement to acquire the info of ad
     * @param reload       广告是否重新请求
     *
     */
    void showInterstitial(@Nullable OnInterstitialListener l, boolean reload);

    /**
     *
     * 获取插屏广告是否可用
     * getting the isAvailable of interstitial ad
     *
     * @return             广告是否可用
     *
     */
    boolean isLoaded();

}
