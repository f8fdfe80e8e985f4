/*
 * Singleton entry point for the inter-recommend ad. init stores the enable flag from the JConf,
 * then creates and initializes a ProxyNovaInterRecommend. loadInterRecommend forwards to that
 * proxy only when the config is enabled; otherwise it reports failure to the listener.
 */
package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.proxy.IInterRecommendProxy;
import com.ixdetro.adsdk.proxyimpl.ProxyNovaInterRecommend;

public final class AdInterRecommend implements IInterRecommendProxy {

    private static AdInterRecommend instance = new AdInterRecommend();
    private boolean isEnable;
    private IInterRecommendProxy iInterRecommendProxy;

    private AdInterRecommend() {

    }

    public static AdInterRecommend get() {
        return instance;
    }

    @Override
    public void loadInterRecommend(@NonNull FragmentActivity activity,
                                   @Nullable OnInterRecommendListener listener) {
        // Before init runs, or when the config is disabled, the listener gets onAdFail right away;
        // a null listener means nothing is reported.
        if (isEnable&&iInterRecommendProxy!=null)
            iInterRecommendProxy.loadInterRecommend(activity, listener);
        else {
            if (listener != null)
                listener.onAdFail();
        }
    }

    @Override
    public void init(JConf conf) {
        isEnable = conf.isEnable();
        iInterRecommendProxy = new ProxyNovaInterRecommend();
        iInterRecommendProxy.init(conf);
    }
}
