/*
 * Fetches the in-house ad list from the URL that MapUtils supplies, parses the JSON reply into
 * NovaInfo objects, stores it on disk through ACache and splits it into splash, native-stream and
 * cross-recommend lists. The constructor, run once from the static initializer, seeds these lists
 * from the disk copy so ads can be served before any network pull finishes. pullNovaAdList
 * refreshes them, parsing on a background thread and swapping whole lists in. Each getter returns
 * the first entry of its list for which isInstalled, isClickOver and isViewOver are all false, or
 * null when none qualifies.
 */
package com.ixdetro.adsdk.proxyimpl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.net.HttpCallbackStringListener;
import com.ixdetro.adsdk.net.HttpUtils;
import com.ixdetro.adsdk.utils.ACache;
import com.ixdetro.adsdk.utils.JLog;
import com.ixdetro.adsdk.utils.JUtils;
import com.ixdetro.adsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉取并缓存自营广告
 */

class NovaManager {

    /**
     * Name of the ACache store, and the key under which the parsed list is saved in it.
     */
    private static final String A_CACHE_NAME = "nova_cache_name";
    private static final String KEY_CACHE_LIST = "key_cache_list";
    private static final String tag = NovaManager.class.getSimpleName();

    /**
     * Replaced as whole new lists by setUpAdList, never edited in place, so a loop already
     * iterating one keeps walking the old list during a refresh.
     */
    private static List<NovaInfo> splashList = new ArrayList<>();
    private static List<NovaInfo> nativeList = new ArrayList<>();
    private static List<NovaInfo> interRecommendList = new ArrayList<>();
    /**
     * Stays null if ACache.get throws; the pull path checks for null before writing.
     */
    private ACache aCache;
    private String mUrl;

    private static NovaManager instance;

    static {
        // Eager creation: the constructor runs at class initialization, reading the disk cache and
        // JUtils.getApp().
        instance = new NovaManager();
    }

    /**
     * Order matters: the cache must be opened before getLocalList reads from it.
     */
    private NovaManager() {
        try {
            aCache = ACache.get(JUtils.getApp().getApplicationContext(), A_CACHE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gives the getters cached ads before the first pull completes.
        List<NovaInfo> localList = getLocalList();
        setUpAdList(localList);
        mUrl = MapUtils.getNovaUrl(JUtils.getApp().getApplicationContext());
        JLog.i(mUrl);
    }

    protected static NovaManager get() {
        return instance;
    }

    /**
     * Guards against overlapping pulls; set before the request and cleared either on error or
     * after the background parse and swap finish.
     */
    private boolean isPulling;

    protected void pullNovaAdList() {
        // A pull already in flight makes this call return without starting another request.
        if (isPulling) return;

        isPulling = true;
        HttpUtils.getInstance().doGet(JUtils.getApp().getApplicationContext(),
                mUrl, new HttpCallbackStringListener() {
            @Override
            public void onFinish(@NonNull final String response) {
                // Parsing and the disk write run on a new thread rather than on the thread
                // delivering the HTTP callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<NovaInfo> adList = parseAdList(response);
                        JLog.i(tag, "拉取了" + adList.size() + "条自营广告");
                        // An empty result, whether from a bad body, a nonzero code or an empty
                        // "res", leaves the current lists and the cached copy untouched.
                        if (adList.size() > 0) {//有更新时，在存储并且提供给其他方法使用
                            ArrayList<NovaInfo> list = new ArrayList<>(adList);
                            if (aCache != null) {
                                aCache.put(KEY_CACHE_LIST, list);
                            }
                            setUpAdList(adList);
                        }
                        // Cleared only after the cache write and list swap, so a new pull cannot
                        // start while this update is still running.
                        isPulling = false;
                    }
                }).start();
            }

            @Override
            public void onError(@NonNull Exception e) {
                JLog.i(tag, "自营广告拉取失败：" + e.getMessage());
                isPulling = false;
            }
        });
    }

    /**
     * Returns the first usable splash ad in list order, or null if the filtered list is empty.
     */
    @Nullable
    protected NovaInfo getSplash() {
        List<NovaInfo> list = getAvailableSplashAd();
        JLog.i("获取用于开屏的自营广告" + list.size() + "条可用");
        return list.size() >= 1 ? list.get(0) : null;
    }

    @Nullable
    protected NovaInfo getStream() {
        List<NovaInfo> list = getAvailableSteamAd();
        JLog.i("获取用于信息流的自营广告" + list.size() + "条可用");
        return list.size() >= 1 ? list.get(0) : null;
    }

    @Nullable
    protected NovaInfo getInterRecommend() {
        List<NovaInfo> list = getAvailableInterRecommendAd();
        JLog.i("获取用于交叉推广的自营广告" + list.size() + "条可用");
        return list.size() >= 1 ? list.get(0) : null;
    }



    /**
     * Returns the cached list, or a new empty list on a cache miss, on a failed cast or when
     * aCache is null, since the resulting exception is caught; never returns null.
     */
    @NonNull
    private List<NovaInfo> getLocalList() {
        ArrayList<NovaInfo> adList = null;
        try {
            adList = (ArrayList<NovaInfo>) aCache.getAsObject(KEY_CACHE_LIST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adList == null) {
            adList = new ArrayList<>();
        }
        return adList;
    }

    /**
     * The three checks are independent, so one ad can land in several lists; an ad with isSplash
     * and isNative both true goes into splash and native. New lists are built first and then
     * assigned together.
     */
    private void setUpAdList(@NonNull List<NovaInfo> adList) {
        List<NovaInfo> mNewSplash = new ArrayList<>();
        List<NovaInfo> mNewNative = new ArrayList<>();
        List<NovaInfo> mNewRcmd = new ArrayList<>();
        for (NovaInfo novaInfo : adList) {
            if (novaInfo.isSplash()) {
                mNewSplash.add(novaInfo);
            }
            if (novaInfo.isNative()) {
                mNewNative.add(novaInfo);
            }
            if (novaInfo.isRecommend()) {
                mNewRcmd.add(novaInfo);
            }
        }
        splashList = mNewSplash;
        nativeList = mNewNative;
        interRecommendList = mNewRcmd;
    }

    /**
     * Keeps only ads not installed and not over their click or view limit, e.g. of three splash
     * ads where one is installed, two are returned.
     */
    @NonNull
    private List<NovaInfo> getAvailableSplashAd() {
        List<NovaInfo> newList = new ArrayList<>();
        for (NovaInfo novaInfo : splashList) {
            if (!novaInfo.isInstalled() && !novaInfo.isClickOver() && !novaInfo.isViewOver()) {
                newList.add(novaInfo);
            }
        }

        return newList;
    }

    @NonNull
    private List<NovaInfo> getAvailableSteamAd() {
        List<NovaInfo> newList = new ArrayList<>();
        for (NovaInfo novaInfo : nativeList) {
            if (!novaInfo.isInstalled() && !novaInfo.isClickOver() && !novaInfo.isViewOver()) {
                newList.add(novaInfo);
            }
        }
        return newList;
    }

    @NonNull
    private List<NovaInfo> getAvailableInterRecommendAd() {
        List<NovaInfo> newList = new ArrayList<>();
        for (NovaInfo novaInfo : interRecommendList) {
            if (!novaInfo.isInstalled() && !novaInfo.isClickOver() && !novaInfo.isViewOver()) {
                newList.add(novaInfo);
            }
        }
        return newList;
    }

    /**
     * A null or malformed body throws inside the JSONObject constructor; the exception is caught
     * and an empty list results.
     */
    @NonNull
    private ArrayList<NovaInfo> parseAdList(@Nullable String body) {
        ArrayList<NovaInfo> mAdList = new ArrayList<>();

        JSONObject response = null;
        try {
            response = new JSONObject(body);
        } catch (Exception e) {
            JLog.w(tag, "自营广告解析错误");
        }

        JSONObject adObj;
        NovaInfo novaInfo;
        if (response != null) {
            // optInt returns 0 when "code" is absent, so a reply without a code is accepted like a
            // success.
            int code = response.optInt("code");
            if (code == 0) {
                JSONArray result = response.optJSONArray("res");
                if (result != null && result.length() > 0) {
                    for (int i = 0; i < result.length(); i++) {
                        // Entries of "res" that are not JSON objects give null here and are
                        // skipped.
                        adObj = result.optJSONObject(i);

                        if (adObj != null) {
                            novaInfo = new NovaInfo();
                            // optString yields an empty string and optInt yields 0 for missing
                            // keys, so absent fields become "" or 0 rather than failing the entry.
                            novaInfo.setAppImage(adObj.optString("horizontalimage"));
                            novaInfo.setAppTitle(adObj.optString("title"));
                            novaInfo.setAppLogo(adObj.optString("icon"));
                            novaInfo.setAppDesc(adObj.optString("desc"));
                            novaInfo.setPackageName(adObj.optString("package"));
                            novaInfo.setAppRank(adObj.optInt("rank"));
                            novaInfo.setId(adObj.optString("_id"));
                            // "cnt" is optional; without it the install, view and click setters
                            // are not called.
                            final JSONObject cntObj = adObj.optJSONObject("cnt");
                            if (cntObj != null) {
                                novaInfo.setIns(cntObj.optString("ins"));
                                novaInfo.setViewCount(cntObj.optInt("view"));
                                novaInfo.setClickCount(cntObj.optInt("clk"));
                            }
                            novaInfo.setViewUrl(adObj.optString("viewurl"));
                            novaInfo.setClickUrl(adObj.optString("clickurl"));
                            novaInfo.setWebADUrl(adObj.optString("webadurl"));
                            novaInfo.setTargetUrl(adObj.optString("target"));
                            novaInfo.setVerticalImage(adObj.optString("verticalimage"));
                            novaInfo.setSplashImage(adObj.optString("splashimage"));
                            novaInfo.setInstallUrl(adObj.optString("installurl"));
                            novaInfo.setDownloadUrl(adObj.optString("downloadurl"));
                            //position
                            final JSONArray posArray = adObj.optJSONArray("position");
                            // Joins the "position" array with commas, e.g. ["splash","native"]
                            // becomes "splash,native"; a missing or empty array gives "".
                            StringBuilder posStr = new StringBuilder();
                            if (posArray != null && posArray.length() > 0) {
                                for (int j = 0; j < posArray.length(); j++) {
                                    posStr.append(posArray.optString(j));
                                    if (j < posArray.length() - 1) {
                                        posStr.append(",");
                                    }
                                }
                            }
                            novaInfo.setPositions(posStr.toString());
                            novaInfo.setScheme(adObj.optString("scheme"));
                            novaInfo.setType(adObj.optString("type"));

                            // Called last, once every parsed field has been set on the entry.
                            novaInfo.setLocalViewAndClick();

                            mAdList.add(novaInfo);
                        }
                    }
                }
            }
        }

        return mAdList;
    }
}
