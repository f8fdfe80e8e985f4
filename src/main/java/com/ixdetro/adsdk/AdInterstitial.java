/*
 * Singleton front for interstitial ads that limits how often they show. init picks the proxy for
 * an "admob" entry in the platform sort list and reads a minimum interval, in seconds, from the
 * SDK config map. showInterstitial compares that interval with the last show time kept in JSPUtils
 * under the same key, then either forwards to the proxy or reports onAdFailedToLoad(-1).
 */
package com.ixdetro.adsdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterstitialListener;
import com.ixdetro.adsdk.proxy.IInterstitialProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyAdMobStitial;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

public final class AdInterstitial implements IInterstitialProxy {

    private static AdInterstitial instance = new AdInterstitial();
    private IInterstitialProxy interstitialProxy;
    private boolean isEnable;
    private long interval;

    private AdInterstitial() {

    }

    public static AdInterstitial get() {
        return instance;
    }

    @Override
    public void init(JConf conf) {
        isEnable = conf.isEnable();
        for (String sort : conf.getPlatformSortData()) {
            if (TextUtils.equals("admob", sort)) {
                interstitialProxy = ProxyAdMobStitial.get();
                interstitialProxy.init(conf);
            }
        }
        // A missing, empty or unparsable value leaves interval unchanged, which is 0 on the first
        // init.
        String intervalStr = (String) JAdSDK.get().getConfig().get("pos_ad_interstitial_interval_android");
        try {
            if (!TextUtils.isEmpty(intervalStr))
                interval = Long.valueOf(intervalStr);
        } catch (Exception e) {
            JLog.e(e);
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitialProxy != null
                && interstitialProxy.isLoaded();
    }

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener) {
        showInterstitial(listener, false);
    }

    @Override
    public void showInterstitial(@Nullable OnInterstitialListener listener, boolean isForce) {
        long lastTimeMillis = JSPUtils.getLong("pos_ad_interstitial_interval_android", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Elapsed whole seconds since the last recorded show. For example, a last show at
        // 1,000,000 ms and now at 1,045,500 ms gives 45, which blocks a non-forced show when the
        // interval is 60.
        Long now = (currentTimeMillis - lastTimeMillis) / 1000;
        JLog.w("lastTimeMillis:" + lastTimeMillis + ",currentTimeMillis:" + currentTimeMillis);
        JLog.w("interval:" + interval + ",now interval:" + now);
        // A stored 0 means no show has been recorded yet, so the first show is never throttled;
        // isForce skips the interval check entirely.
        if (!isForce && (lastTimeMillis != 0 && now < interval)) {
            JLog.w("间隔时间内，不再显示");
            if (listener != null)
                listener.onAdFailedToLoad(-1);
        } else {
            if (isEnable && isLoaded()) {
                if (!isForce)//如果是强制显示的，不记录时间间隔
                    JSPUtils.putLong("pos_ad_interstitial_interval_android", System.currentTimeMillis());
                interstitialProxy.showInterstitial(listener);
            } else {
                if (listener != null)
                    listener.onAdFailedToLoad(-1);
            }
        }
    }
}
