package com.ixdetro.adsdk.proxy;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.ixdetro.adsdk.listener.OnInterRecommendListener;

/**
 * Shows a cross-promotion interstitial. The listener may be null, so implementations must check it
 * before each callback.
 */
public interface IInterRecommendProxy extends IAdInit {

    /**
     *
     * 加载交叉推广插屏广告
     * loading interstitial recommend ad
     *
     * @param activity    Activity实体对象  activity context
     * @param l           广告交互监听 OnInterRecommendListener interface for ad,implement to acquire the info of ad
     */
    void loadInterRecommend(@NonNull FragmentActivity activity, @Nullable OnInterRecommendListener l);

}
