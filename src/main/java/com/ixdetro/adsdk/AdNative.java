/*
 * Singleton front for native ads over up to three proxies, chosen by the entries "gdt",
 * "gdt_express" and "nova" in the config's platform sort list. init creates each listed proxy,
 * skipping either gdt proxy when its SDK class is not on the classpath. The list-style load
 * methods walk the same sort list again and hand the container to the first proxy that reports a
 * native ad ready. The express proxy is separate: it has its own readiness check, and loadExpress
 * calls it directly without consulting the sort order.
 */
package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.proxy.INativeProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtNative;
import com.ixdetro.adsdk.proxyimpl.ProxyGdtNativeExpress;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaNative;

import java.util.List;

public final class AdNative implements INativeProxy {

    private static AdNative instance = new AdNative();
    /**
     * Each proxy stays null unless its entry appeared in the sort list at init and, for the gdt
     * ones, the SDK class was found.
     */
    private INativeProxy nativeGdt;

    private INativeProxy nativeGdtExpress;

    private INativeProxy nativeNova;

    private boolean isEnable;

    /**
     * Kept from init so the load methods can reuse its sort order; isEnable is false until init
     * runs, so the load methods never read this while it is null.
     */
    private JConf jConf;

    private AdNative() {

    }

    public static AdNative get() {
        return instance;
    }

    @Override
    public void init(JConf conf) {
        jConf = conf;
        isEnable = conf.isEnable();

        List<String> platformSortData = conf.getPlatformSortData();
        for (String sort : platformSortData) {
            if (TextUtils.equals("gdt", sort)) {
                try {
                    // Class.forName probes for the SDK class; if it is absent the exception is
                    // printed and nativeGdt stays null, so that platform is skipped.
                    Class.forName("com.qq.e.ads.nativ.NativeAD");
                    nativeGdt = ProxyGdtNative.get();
                    nativeGdt.init(conf);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.equals("gdt_express", sort)) {
                try {
                    Class.forName("com.qq.e.ads.nativ.NativeExpressAD");
                    nativeGdtExpress = ProxyGdtNativeExpress.get();
                    nativeGdtExpress.init(conf);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.equals("nova", sort)) {
                nativeNova = new ProxyNovaNative();
                nativeNova.init(conf);
            }
        }

    }

    @Override
    public boolean isNativeAdReady() {
        // True if either list-style proxy has an ad ready, regardless of sort order; the express
        // proxy is not counted here.
        return isEnable &&
                ((nativeGdt != null && nativeGdt.isNativeAdReady())
                ||
                (nativeNova != null && nativeNova.isNativeAdReady()));
    }

    @Override
    public boolean isNativeExpressReady() {
        return isEnable &&
                (nativeGdtExpress != null &&
                        nativeGdtExpress.isNativeExpressReady());
    }

    @Override
    public void loadAd(@NonNull ViewGroup adContainer) {
        if (isEnable) {
            List<String> sorts = jConf.getPlatformSortData();
            // Order matters: with a sort list of ["nova", "gdt"] and both ready, nova is used. If
            // none is ready, the container is left untouched and nothing is reported.
            for (String sort : sorts) {
                if (TextUtils.equals("gdt", sort)) {
                    if (nativeGdt != null&&nativeGdt.isNativeAdReady()) {
                        nativeGdt.loadAd(adContainer);
                        return;
                    }
                }
                if (TextUtils.equals("nova", sort)) {
                    if (nativeNova != null&&nativeNova.isNativeAdReady()) {
                        nativeNova.loadAd(adContainer);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void loadSmallAd(@NonNull ViewGroup adContainer) {
        if (isEnable) {
            List<String> sorts = jConf.getPlatformSortData();
            for (String sort : sorts) {
                if (TextUtils.equals("gdt", sort)) {
                    if (nativeGdt != null&&nativeGdt.isNativeAdReady()) {
                        nativeGdt.loadSmallAd(adContainer);
                        return;
                    }
                }
                if (TextUtils.equals("nova", sort)) {
                    if (nativeNova != null&&nativeNova.isNativeAdReady()) {
                        nativeNova.loadSmallAd(adContainer);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void loadExpress(@NonNull ViewGroup adContainer, int width, int height) {
        // No readiness check here, unlike the other load methods; the express proxy gets the call
        // whenever it exists and the config is enabled.
        if (isEnable)
            if (nativeGdtExpress != null)
                nativeGdtExpress.loadExpress(adContainer, width, height);
    }

    @Nullable
    @Override
    public NativeInfo loadAdStream(@NonNull ViewGroup adContainer) {
        if (isEnable) {
            List<String> sorts = jConf.getPlatformSortData();
            for (String sort : sorts) {
                if (TextUtils.equals("gdt", sort)) {
                    if (nativeGdt != null&&nativeGdt.isNativeAdReady()) {
                        return nativeGdt.loadAdStream(adContainer);
                    }
                }
                if (TextUtils.equals("nova", sort)) {
                    if (nativeNova != null&&nativeNova.isNativeAdReady()) {
                        return nativeNova.loadAdStream(adContainer);
                    }
                }
            }
        }
        // Null when the config is disabled or when no listed proxy has an ad ready.
        return null;
    }
}
