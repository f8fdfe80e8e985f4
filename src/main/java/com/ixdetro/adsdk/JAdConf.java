/*
 * Holds the SDK's process-wide settings in static fields: the debug switch, the download policy
 * and optional per-ad-type configs supplied by the app. It also gives access to configs saved from
 * the server. Building a JAdConf copies the builder's values into those statics and sets up JLog,
 * so the getters return null or false until a JAdConf is built. Server configs are stored and read
 * through JSPUtils under one key per ad type, and each call first passes a Context to
 * JSPUtils.checkInit.
 */
package com.ixdetro.adsdk;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JConst;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JSPUtils;

public class JAdConf implements JConst {

    //个别特殊情况手动配置，使用本地配置
    private static JConf userSplashConf;
    private static JConf userNativeConf;
    private static JConf userInterstitialConf;
    private static JConf userInterRecommendConf;

    private static boolean isDebug;
    private static JDownloadPolicy downloadPolicy;

    /**
     * Cached by getBuilder so repeated calls configure the same Builder; build() does not clear
     * it.
     */
    private static Builder builder;

    public JAdConf(Builder builder) {
        // The constructor writes statics, so the last JAdConf built takes effect for the whole
        // process.
        isDebug = builder.isDebug;
        downloadPolicy = builder.downloadPolicy;
        //初始化log工具
        JLog.getBuilder()
                .setTag("JAdSdk")
                .setLogSwitch(isDebug)
                .create();
        // Every build replaces all four user configs, so a builder that never set a type clears
        // any earlier value for it to null.
        userSplashConf = builder.splashConf;
        userNativeConf = builder.nativeConf;
        userInterstitialConf = builder.interstitialConf;
        userInterRecommendConf = builder.interRecommendConf;
    }

    /**
     *
     * @return 用户自定义开屏广告配置
     */
    public static
    @Nullable
    JConf getUserSplashConf() {
        return userSplashConf;
    }

    /**
     *
     * @return 用户自定义原生广告配置
     */
    public static
    @Nullable
    JConf getUserNativeConf() {
        return userNativeConf;
    }

    /**
     *
     * @return  用户自定义插页广告配置
     */
    public static
    @Nullable
    JConf getUserInterstitialConf() {
        return userInterstitialConf;
    }

    /**
     *
     * @return  用户自定义插页推荐广告配置
     */
    public static
    @Nullable
    JConf getUserInterRecommendConf() {
        return userInterRecommendConf;
    }

    /**
     *
     * @return 服务器返回的开屏广告配置
     */
    public static
    @Nullable
    JConf getServerSplashConf(Context context) {
        JSPUtils.checkInit(context);
        // The key must match the one setServerSplashConf writes.
        return JSPUtils.getObject("key_config_splash", JConf.class);
    }

    /**
     *
     * @return 服务器返回的原生广告配置
     */
    public static
    @Nullable
    JConf getServerNativeConf(Context context) {
        JSPUtils.checkInit(context);
        return JSPUtils.getObject("key_config_native", JConf.class);
    }

    /**
     *
     * @return  服务器返回的插页广告配置
     */
    public static
    @Nullable
    JConf getServerInterstitialConf(Context context) {
        JSPUtils.checkInit(context);
        // The interstitial key is "key_config_stital"; the getter and setServerInterstitialConf
        // must keep using the same string.
        return JSPUtils.getObject("key_config_stital", JConf.class);
    }

    /**
     *
     * @return  服务器返回的插页推荐广告配置
     */
    public static
    @Nullable
    JConf getServerInterRecommendConf(Context context) {
        JSPUtils.checkInit(context);
        return JSPUtils.getObject("key_config_rcmd", JConf.class);
    }

    //------------------------------server config setup----------------------------------

    static void setServerSplashConf(Context context, JConf conf) {
        // Package-private, so only classes in this package can save server configs; the getters
        // above read them back.
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_splash", conf);
    }

    static void setServerNativeConf(Context context, JConf conf) {
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_native", conf);
    }

    static void setServerInterstitialConf(Context context, JConf conf) {
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_stital", conf);
    }

    static void setServerInterRecommendConf(Context context, JConf conf) {
        JSPUtils.checkInit(context);
        JSPUtils.setObject("key_config_rcmd", conf);
    }

    //---------------------------other about debug----------------------------------

    public static boolean isIsDebug() {
        // False until a JAdConf has been built with setDebugMode(true).
        return isDebug;
    }

    public static JDownloadPolicy getDownloadPolicy() {
        return downloadPolicy;
    }

    public static JAdConf.Builder getBuilder() {
        if (builder == null)
            builder = new JAdConf.Builder();
        return builder;
    }


    //--------------------------builder----------------------------------

    public static class Builder {
        private JConf splashConf;
        private JConf nativeConf;
        private JConf interstitialConf;
        private JConf interRecommendConf;
        private boolean isDebug;
        /**
         * Defaults to POLICY_DEFAULT, so getDownloadPolicy returns non-null after any build unless
         * null was passed to setDownloadPolicy; before any build it returns null.
         */
        private JDownloadPolicy downloadPolicy=JDownloadPolicy.POLICY_DEFAULT;

        public Builder useLocalSplashConfig(JConf conf) {
            splashConf = conf;
            return this;
        }

        public Builder useLocalNativeConf(JConf conf) {
            nativeConf = conf;
            return this;
        }

        public Builder useLocalInterstitialConf(JConf conf) {
            interstitialConf = conf;
            return this;
        }

        public Builder useLocalInterRecommendConf(JConf conf) {
            interRecommendConf = conf;
            return this;
        }

        public Builder setDebugMode(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setDownloadPolicy(JDownloadPolicy downloadPolicy) {
            this.downloadPolicy = downloadPolicy;
            return this;
        }

        /**
         * Each call creates a new JAdConf, which reapplies every value and reinitializes JLog with
         * the current debug flag.
         */
        public JAdConf build() {
            return new JAdConf(this);
        }
    }

}
