/*
 * Singleton front for splash ads with a two-platform fallback. init creates a proxy for each "gdt"
 * or "nova" entry in the sort list. loadSplash picks the first entry in that list whose proxy is
 * ready and loads it with a wrapping listener. If that load fails, the wrapper tries the other
 * proxy, when it is ready, with the caller's listener, and otherwise reports failure. Tick, load
 * and dismiss events pass straight through to the caller's listener.
 */
package com.ixdetro.adsdk;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnSplashListener;
import com.ixdetro.adsdk.proxy.ISplashProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtSplash;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaSplash;
import com.ixdetro.adsdk.utils.JLog;

import java.util.List;

public final class AdSplash implements ISplashProxy {

    private static final String tag = AdSplash.class.getSimpleName();
    private static AdSplash instance = new AdSplash();
    /**
     * These are static, so the proxies are shared across the process; a later init replaces only
     * the platforms it lists, and the others keep their earlier proxies.
     */
    private static ISplashProxy iSplashGdt;
    private static ISplashProxy iSplashNova;
    /**
     * Starts as a default-built config so isSplashReady and loadSplash can read it before init.
     */
    private JConf jConf = JConf.newBuilder().build();

    private AdSplash() {

    }

    public static AdSplash get() {
        return instance;
    }

    @Override
    public void init(JConf conf) {
        jConf = conf;
        List<String> platformSortData = conf.getPlatformSortData();
        for (String sort : platformSortData) {
            if (TextUtils.equals("gdt", sort)) {
                try {
                    Class.forName("com.qq.e.ads.splash.SplashAD");
                    iSplashGdt = new ProxyGdtSplash();
                    iSplashGdt.init(conf);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.equals("nova", sort)) {
                iSplashNova = new ProxyNovaSplash();
                iSplashNova.init(conf);
            }
        }
    }

    @Override
    public boolean isSplashReady() {
        boolean isSplashGdtReady = iSplashGdt != null && iSplashGdt.isSplashReady();
        boolean isSplashNovaReady = iSplashNova != null && iSplashNova.isSplashReady();
        boolean isReady = isSplashGdtReady || isSplashNovaReady;
        // Needs at least one ready proxy and an enabled config; loadSplash applies this same gate
        // itself, so callers need not check it first.
        return jConf != null && jConf.isEnable() && isReady;
    }

    @Override
    public void loadSplash(@NonNull Activity activity, @NonNull ViewGroup adContainer,
                           @Nullable OnSplashListener splashListener) {
        if (isSplashReady()) {
            List<String> sorts = jConf.getPlatformSortData();
            // Each branch breaks after starting a load, so at most one platform is started here;
            // the other is reached only through the fallback listener.
            for (String sort : sorts) {
                if (TextUtils.equals("gdt", sort)) {
                    //优先加载广点通
                    if (iSplashGdt != null&&iSplashGdt.isSplashReady()) {
                        loadGdtSplashFirst(activity, adContainer, splashListener);
                        break;
                    }
                }
                if (TextUtils.equals("nova", sort)) {
                    if (iSplashNova != null&&iSplashNova.isSplashReady()) {
                        loadNovaSplashFirst(activity, adContainer, splashListener);
                        break;
                    }
                }
            }
            if (iSplashNova == null && iSplashGdt == null && splashListener != null) {
                JLog.w(tag, "既没有广点通开屏也没有自营开屏");
                splashListener.onAdFail();
            }
        } else {
            // The config is disabled or no proxy is ready, so the caller gets onAdFail at once.
            if (splashListener != null)
                splashListener.onAdFail();
        }
    }

    //自营开屏优先，有缺省->广点通开屏
    private void loadNovaSplashFirst(@NonNull final Activity activity,
                                     @NonNull final ViewGroup adContainer,
                                     @Nullable final OnSplashListener splashListener) {
        // The fallback goes one step only: the second proxy receives the caller's own listener, so
        // its failure reaches the caller directly instead of coming back here.
        iSplashNova.loadSplash(activity, adContainer, new OnSplashListener() {
            @Override
            public void onAdTick(long ms) {
                if (splashListener != null)
                    splashListener.onAdTick(ms);
            }

            @Override
            public void onAdLoad() {
                JLog.i(tag, "自营广告加载成功");
                if (splashListener != null)
                    splashListener.onAdLoad();
            }

            @Override
            public void onAdFail() {
                // Readiness is checked again at failure time rather than relying on the earlier
                // check in loadSplash.
                if (iSplashGdt != null && iSplashGdt.isSplashReady()) {
                    JLog.i(tag, "优先自营广告加载失败，开始加载广点通开屏广告");
                    iSplashGdt.loadSplash(activity, adContainer, splashListener);
                } else {
                    JLog.i(tag, "优先自营广告加载失败，广点通开屏广告不存在，开屏广告失败");
                    if (splashListener != null)
                        splashListener.onAdFail();
                }
            }

            @Override
            public void onAdDismiss() {
                JLog.i(tag, "自营广告消失");
                if (splashListener != null)
                    splashListener.onAdDismiss();
            }
        });
    }

    //广点通开屏优先，有缺省->自营开屏
    private void loadGdtSplashFirst(@NonNull final Activity activity,
                                    @NonNull final ViewGroup adContainer,
                                    @Nullable final OnSplashListener splashListener) {
        // Mirror of loadNovaSplashFirst with the roles swapped: gdt loads first and nova is the
        // fallback.
        iSplashGdt.loadSplash(activity, adContainer, new OnSplashListener() {
            @Override
            public void onAdTick(long ms) {
                if (splashListener != null)
                    splashListener.onAdTick(ms);
            }

            @Override
            public void onAdLoad() {
                JLog.i(tag, "广点通广告加载成功");
                if (splashListener != null)
                    splashListener.onAdLoad();
            }

            @Override
            public void onAdFail() {
                if (iSplashNova != null && iSplashNova.isSplashReady()) {
                    JLog.i(tag, "优先广点通广告加载失败，开始加载自营开屏广告");
                    iSplashNova.loadSplash(activity, adContainer, splashListener);
                } else {
                    JLog.i(tag, "优先广点通广告加载失败，自营开屏广告不存在，开屏广告失败");
                    if (splashListener != null)
                        splashListener.onAdFail();
                }
            }

            @Override
            public void onAdDismiss() {
                JLog.i(tag, "广点通广告消失");
                if (splashListener != null)
                    splashListener.onAdDismiss();
            }
        });
    }

}
