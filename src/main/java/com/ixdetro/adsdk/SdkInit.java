/*
 * Builds the ad configurations for the splash, native, interstitial and inter-recommend ad types
 * and hands each to its ad singleton. A single eagerly created instance fetches a key/value map
 * from the server URL, keeps it in serverInfo, and for every ad type without a user configuration
 * turns the relevant entries into a JConf that is both applied and saved through JAdConf.
 * loadConfig applies whatever configurations are already available, so it does not wait on the
 * network request that setUpAfterLoadServerInfo starts.
 */
package com.ixdetro.adsdk;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdetro.adsdk.config.JConf;
import com.ixdetro.adsdk.config.JConst;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.MapUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * class的作用：SDK内部sdk及广告相关信息初始化
 */
@SuppressWarnings("ALL")
class SdkInit implements JConst {

    private static final String tag= SdkInit.class.getSimpleName();

    /**
     * Created when the class loads, so the app context from JUtils.getApp must already be
     * available the first time SdkInit is touched; otherwise the url field cannot be computed.
     */
    private static SdkInit instance = new SdkInit();

    /**
     * Accumulates every key/value from the "res" object of each successful response; entries are
     * overwritten by later responses with the same key and are never removed.
     */
    private HashMap<String,String> serverInfo = new HashMap<String,String>();

    /**
     * Resolved once per instance from the app context, so a change to the server URL after the
     * singleton exists is not picked up.
     */
    private String url = MapUtils.getServerUrl(JUtils.getApp().getApplicationContext());

    private SdkInit(){
        JLog.i(url);
    }

    protected static SdkInit get(){
        return instance;
    }

    /**
     * 获取服务器广告配置信息-再次设置广告请求参数
     */
    protected void setUpAfterLoadServerInfo() {
        // Asynchronous GET with 5000 ms connect and read timeouts; nothing is applied until
        // onFinish runs, and a failure only logs, leaving serverInfo and the current ad configs
        // unchanged.
        HttpUtils.getInstance().setReadTimeout(5000).setConnectTimeout(5000)
                .doGet(JUtils.getApp().getApplicationContext(),
                url, new HttpCallbackStringListener() {

            @Override
            public void onFinish(@NonNull String response) {
                setWithRes(response);
            }

            @Override
            public void onError(@NonNull Exception e) {
                JLog.w(tag,"在线配置获取失败:"+e.getMessage());
            }
        });
    }

    @NonNull
    protected HashMap<String,String> getServerInfo(){
        // Returns the live map rather than a copy, so callers see later updates and any change
        // they make affects what setUpConfig reads.
        return serverInfo;
    }

    /**
     * loadConfig的作用：加载自动配置(用户配置会覆盖自动配置的广告信息)
     */
    protected void loadConfig(){

        //初始化开屏广告配置
        JConf serverSplashConf= JAdConf.getUserSplashConf();
        // Whatever JAdConf.getUserSplashConf returns takes precedence when non-null; the stored
        // conf from getServerSplashConf is used only when that one is null, and nothing is
        // initialised when both are null.
        JConf userSplashConf=JAdConf.getServerSplashConf(JUtils.getApp().getApplicationContext());
        if(userSplashConf!=null&&serverSplashConf==null){
            JLog.i(tag,"start init server splash config");
            AdSplash.get().init(userSplashConf);
        } else if(serverSplashConf!=null){
            JLog.i(tag,"start init user splash config");
            AdSplash.get().init(serverSplashConf);
        }

        //初始化原生广告配置
        JConf userNativeConf= JAdConf.getServerNativeConf(JUtils.getApp().getApplicationContext());
        // Same precedence as the splash block: the getUserNativeConf result wins, and the stored
        // getServerNativeConf result is the fallback.
        JConf serverNativeConf=JAdConf.getUserNativeConf();
        if(userNativeConf!=null&&serverNativeConf==null){
            JLog.i(tag,"start init server native config");
            AdNative.get().init(userNativeConf);
        } else if(serverNativeConf!=null){
            JLog.i(tag,"start init user native config");
            AdNative.get().init(serverNativeConf);
        }


        //初始化插屏推荐配置
        JConf userInterRecommendConf= JAdConf.getServerInterRecommendConf(JUtils.getApp().getApplicationContext());
        // Same precedence rule, applied to the inter-recommend configurations.
        JConf serverInterRecommendConf=JAdConf.getUserInterRecommendConf();
        if(userInterRecommendConf!=null&&serverInterRecommendConf==null){
            JLog.i(tag,"start init server interRecommend config");
            AdInterRecommend.get().init(userInterRecommendConf);
        }else if(serverInterRecommendConf!=null){
            JLog.i(tag,"start init user interRecommend config");
            AdInterRecommend.get().init(serverInterRecommendConf);
        }

        //初始化插屏配置
        JConf userInterstitialConf= JAdConf.getServerInterstitialConf(JUtils.getApp().getApplicationContext());
        // Same precedence rule, applied to the interstitial configurations.
        JConf serverInterstitialConf=JAdConf.getUserInterstitialConf();
        if(userInterstitialConf!=null&&serverInterstitialConf==null){
            JLog.i(tag,"start init server interstitial config");
            AdInterstitial.get().init(userInterstitialConf);
        }else if(serverInterstitialConf!=null){
            JLog.i(tag,"start init user interstitial config");
            AdInterstitial.get().init(serverInterstitialConf);
        }

    }

    private void setWithRes(String res) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            // A response without a "res" object makes serverObj null, so keys() throws; the catch
            // below logs the failure, and serverInfo and the configs stay as they were.
            JSONObject serverObj = jsonObject.optJSONObject("res");
            Iterator<String> ite = serverObj.keys();
            StringBuilder sb=new StringBuilder();
            while (ite.hasNext()) {
                String key = ite.next();
                String value = serverObj.optString(key);
                // Values are stored with optString, so nested objects and arrays arrive as their
                // JSON text; setUp* parses them again.
                serverInfo.put(key, value);
                sb.append("key:").append(key).append(",value:").append(value).append("\n");
            }
            JLog.i(tag,sb.toString());
            // Runs only after every key has been copied, so setUpConfig sees the complete
            // response.
            setUpConfig();
        } catch (Exception e) {
            JLog.w(tag,"在线配置设置失败:"+e.getMessage());
        }
    }

    /**
     *
     * 注：设置广告属性
     */
    private void setUpConfig(){
        //start开机请求相关配置
        String posAdSortSplash= serverInfo.get("pos_ad_sort_splash_android");
        // Missing keys give null, which TextUtils.isEmpty in the setUp methods treats the same as
        // an empty value. An ad type is built from server data only when JAdConf has no user
        // configuration for it, so user settings are never overwritten here.
        String posAdSplash = serverInfo.get("pos_ad_splash_android");
        String posAdAppkey = serverInfo.get("pos_ad_appkey_android");

        String posAdSortInter = serverInfo.get("pos_ad_sort_interstitial_android");
        String posAdInter = serverInfo.get("pos_ad_interstitial_android");

        String posAdSortInterRec = serverInfo.get("pos_ad_sort_interrecommend_android");

        String posAdSortNative = serverInfo.get("pos_ad_sort_native_android");
        String posAdNative = serverInfo.get("pos_ad_native_android");
        //end

        if(JAdConf.getUserSplashConf()==null)
            setUpSplash(posAdSortSplash,posAdAppkey,posAdSplash);

        if(JAdConf.getUserNativeConf()==null)
            setUpNative(posAdSortNative,posAdAppkey,posAdNative);

        if(JAdConf.getUserInterstitialConf()==null)
            setUpInterstitial(posAdSortInter,posAdAppkey,posAdInter);

        if(JAdConf.getUserInterRecommendConf()==null)
            setUpInterRecommend(posAdSortInterRec);

    }

    /**
     * 原生插屏推荐配置
     *
     * 原生插屏广告是没有广告参数(posId,appKey)配置的
     */
    private void setUpInterRecommend(String posAdSortInterRecommendAndroid) {
        // Enabled only when the value is exactly the text "true"; null, "TRUE" or "1" all produce
        // a disabled config.
        JConf config= JConf.newBuilder()
                .setEnable(TextUtils.equals(String.valueOf(true), posAdSortInterRecommendAndroid)).build();
        AdInterRecommend.get().init(config);
        //保存服务器配置信息
        JAdConf.setServerInterRecommendConf(JUtils.getApp().getApplicationContext(),config);
    }

    private void setUpNative(String posAdSortNative, String posAdAppkey,String posAdNative) {
        // The sort value is a JSON array of platform names, and the app key and native values are
        // JSON objects keyed by platform. For example, sort ["a","b"] with app key {"a":"k1"}
        // gives sort order a, b and app data only for a.
        JConf.Builder builder= JConf.newBuilder();
        try {

            if(!TextUtils.isEmpty(posAdSortNative)) {
                JSONArray splashSortArray = new JSONArray(posAdSortNative);
                for (int i = 0; i < splashSortArray.length(); i++) {
                    String platform = splashSortArray.optString(i);
                    // setEnable(true) runs only when the array has at least one entry; an empty or
                    // missing sort value leaves the builder without it.
                    builder.setEnable(true);
                    builder.addSortData(platform);
                    if (!TextUtils.isEmpty(posAdAppkey)) {
                        // The app-key JSON is parsed again on every iteration; a parse error stops
                        // the loop, and the platforms already added stay in the builder.
                        JSONObject appkey = new JSONObject(posAdAppkey);
                        String platformAppData = appkey.optString(platform);
                        if (!TextUtils.isEmpty(platformAppData)) {
                            builder.putAppData(platform, platformAppData);
                        }
                    }

                    if (!TextUtils.isEmpty(posAdNative)) {
                        JSONObject jsonObject = new JSONObject(posAdNative);
                        String platformSubData = jsonObject.optString(platform);
                        if (!TextUtils.isEmpty(platformSubData)) {
                            builder.putSubData(platform, platformSubData);
                        }
                    }
                }
            }

        } catch (Exception e) {
            JLog.w(tag,"原生广告参数配置------>error:"+e.getMessage());
        }

        // Built even after a parse error, so a partially filled config is still applied and saved.
        JConf config= builder.build();

        // The config is applied to the ad singleton first, and then persisted so loadConfig can
        // fall back to it later.
        AdNative.get().init(config);

        //保存服务器配置信息
        JAdConf.setServerNativeConf(JUtils.getApp().getApplicationContext(),config);
    }

    private void setUpInterstitial(String posAdSortInter, String posAdAppkey,String posAdInter) {

        JConf.Builder builder= JConf.newBuilder();

        try {

            if(!TextUtils.isEmpty(posAdSortInter)) {
                // Same mapping as setUpNative, using the interstitial sort and slot values
                // together with the shared app-key object.
                JSONArray splashSortArray = new JSONArray(posAdSortInter);
                for (int i = 0; i < splashSortArray.length(); i++) {
                    String platform = splashSortArray.optString(i);
                    builder.addSortData(platform);

                    builder.setEnable(true);

                    if (!TextUtils.isEmpty(posAdAppkey)) {
                        JSONObject appkey = new JSONObject(posAdAppkey);
                        String platformAppData = appkey.optString(platform);
                        if (!TextUtils.isEmpty(platformAppData)) {
                            builder.putAppData(platform, platformAppData);
                        }
                    }

                    if (!TextUtils.isEmpty(posAdInter)) {
                        JSONObject jsonObject = new JSONObject(posAdInter);
                        String platformSubData = jsonObject.optString(platform);
                        if (!TextUtils.isEmpty(platformSubData)) {
                            builder.putSubData(platform, platformSubData);
                        }
                    }
                }
            }

        } catch (Exception e) {
            JLog.w(tag,"插屏广告参数配置------>error"+e.getMessage());
        }

        JConf config= builder.build();

        AdInterstitial.get().init(config);

        //保存服务器配置信息
        JAdConf.setServerInterstitialConf(JUtils.getApp().getApplicationContext(),config);
    }

    private void setUpSplash(String posAdSortSplash, String posAdAppkey,String posAdSplash) {

        // Same mapping as setUpNative, using the splash sort and slot values; the result is
        // applied to AdSplash and saved as the server splash config.
        JConf.Builder builder= JConf.newBuilder();

        try {

            if(!TextUtils.isEmpty(posAdSortSplash)) {
                JSONArray splashSortArray = new JSONArray(posAdSortSplash);
                for (int i = 0; i < splashSortArray.length(); i++) {
                    String platform = splashSortArray.optString(i);
                    builder.setEnable(true);
                    builder.addSortData(platform);
                    if (!TextUtils.isEmpty(posAdAppkey)) {
                        JSONObject appkey = new JSONObject(posAdAppkey);
                        String platformAppData = appkey.optString(platform);
                        if (!TextUtils.isEmpty(platformAppData)) {
                            builder.putAppData(platform, platformAppData);
                        }
                    }

                    if (!TextUtils.isEmpty(posAdSplash)) {
                        JSONObject jsonObject = new JSONObject(posAdSplash);
                        String platformSubData = jsonObject.optString(platform);
                        if (!TextUtils.isEmpty(platformSubData)) {
                            builder.putSubData(platform, platformSubData);
                        }
                    }
                }
            }

        } catch (Exception e) {
            JLog.w(tag,"开屏广告参数配置------>error"+e.getMessage());
        }

        JConf config= builder.build();

        AdSplash.get().init(config);

        //保存服务器配置信息
        JAdConf.setServerSplashConf(JUtils.getApp().getApplicationContext(),config);
    }

}
