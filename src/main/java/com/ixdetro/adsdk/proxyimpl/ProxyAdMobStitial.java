/*
 * Wraps one Google Mobile Ads InterstitialAd as a singleton IInterstitialProxy. init reads the
 * admob app and unit ids from JConf, initializes MobileAds, creates the ad with one shared
 * AdListener and starts the first load. That listener forwards each ad event to whichever
 * OnInterstitialListener the latest showInterstitial call stored, and after a close it starts
 * loading the next ad. Before init, showInterstitial does nothing and isLoaded returns false.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.proxy.IInterstitialProxy;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ProxyAdMobStitial implements IInterstitialProxy {

    /**
     * Replaced on each showInterstitial call; events from the shared AdListener go to the current
     * value, and null stops forwarding.
     */
    private OnInterstitialListener listener;

    private static ProxyAdMobStitial instance = new ProxyAdMobStitial();

    private ProxyAdMobStitial() {
    }

    public static ProxyAdMobStitial get() {
        return instance;
    }

    @Override
    public void init(JConf jConf) {
        // Both ids are looked up under the key "admob" in JConf's platform app and sub-id data.
        String appId = (String) jConf.getPlatformAppData().get("admob");
        String unitId = (String) jConf.getPlatformSubData().get("admob");

        JLog.i("初始化AdMob插屏广告,appId/unitId:" + appId + "/" + unitId);
        Context context = JUtils.getApp().getApplicationContext();
        MobileAds.initialize(context, appId);

        mInterstitialAd = new InterstitialAd(JUtils.getApp().getApplicationContext());
        mInterstitialAd.setAdUnitId(unitId);

        // Attached before loadAd so the first load's onAdLoaded or onAdFailedToLoad reaches the
        // forwarding listener.
        mInterstitialAd.setAdListener(adListener);

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Built as a field initializer, so it already exists when init passes it to setAdListener.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (listener != null) listener.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (listener != null) listener.onAdClosed();

            // Starts the next load right after a close so isLoaded can turn true again for the
            // following show.
            if (mInterstitialAd != null)
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (listener != null) listener.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (listener != null) listener.onAdImpression();

        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            if (listener != null) listener.onAdLeftApplication();

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (listener != null) listener.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            if (listener != null) listener.onAdOpened();
        }
    };


    @Override
    public void showInterstitial(@Nullable OnInterstitialListener l) {
        // Stored before show so the open and impression events of this show reach the new
        // listener.
        listener = l;

        if (mInterstitialAd != null)
            mInterstitialAd.show();

    }

    /**
     * Stores the listener and shows the ad, the same steps as the one-argument form.
     */
    @Override
    public void showInterstitial(@Nullable OnInterstitialListener l, boolean reload) {
        listener = l;

        if (mInterstitialAd != null)
            mInterstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        // False before init or while a load started by init or by onAdClosed is still pending.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }
}
