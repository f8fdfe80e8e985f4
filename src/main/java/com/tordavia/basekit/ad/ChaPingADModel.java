/*
 * Keeps the local state behind interstitial ads: it pages the ad list from the host's /v1/ad/list
 * endpoint, saves it through SPUtils and decides which saved ad may be shown. Per-ad view and
 * click counts and a first-view time are stored under Constant keys with the ad id appended,
 * beside one comma-separated list of hidden ad ids. getAvailableAd drops hidden, installed and
 * over-limit ads and, when none remain, fetches the next page unless an earlier empty page set
 * HAS_NO_MORE_AD. The IAdAction callbacks record views and clicks, and a click also downloads the
 * APK and hands it to the installer.
 */
package com.tordavia.basekit.ad;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tordavia.basekit.ADKit;
import com.tordavia.basekit.utils.AppUtils;
import com.tordavia.basekit.utils.DownloadHelper;
import com.tordavia.basekit.utils.LogUtils;
import com.tordavia.basekit.utils.NetUtils;
import com.tordavia.basekit.utils.SPUtils;
import com.tordavia.basekit.utils.TimeUtils;
import com.tordavia.basekit.utils.UriUtils;
import com.tordavia.basekit.utils.UrlParseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChaPingADModel implements IAdAction<AdvertisementEntity>, Constant {
    private Context applicationContext;
    /**
     * Page size from ADKit; sent as limit and added to the stored skip for each further page.
     */
    private int limit;
    private String hostUrl;
    /**
     * Kept so the download's fail callback can restart it; replaced on every click.
     */
    private DownloadHelper downloadHelper;

    /**
     * Limit and host are read once here and stay fixed for this instance.
     */
    public ChaPingADModel(Context mContext) {
        applicationContext = mContext.getApplicationContext();
        limit = ADKit.getBuilder(applicationContext).getLimit();
        hostUrl = ADKit.getBuilder(applicationContext).getHostUrl();
        LogUtils.d("limit-->" + limit);
        LogUtils.d("hostUrl-->" + hostUrl);
        LogUtils.d("clearMills-->" + ADKit.getBuilder(applicationContext).getClearMills());
    }

    public void getAdList(INetListener iNetListener) {
        // Fetches the first page without touching the stored skip.
        getAdList(0, iNetListener);
    }

    public void getAdListInit(INetListener iNetListener) {
        // Storing 0 makes the next getMoreAdList start at exactly limit.
        SPUtils.putInt("skip", 0);
        getAdList(0, iNetListener);
    }

    private void getMoreAdList() {
        // With no stored skip the default is limit, so the first further page starts at 2*limit.
        // Example with limit 10 after getAdListInit: stored 0 gives skip 10, then 20, then 30.
        int skip = SPUtils.getInt("skip", limit);
        skip += limit;
        SPUtils.putInt("skip", skip);
        getAdList(skip, null);
    }

    private void getAdList(int skip, INetListener iNetListener) {
        // Starts from the shared device and app parameters, then adds the list code and the paging
        // values.
        HashMap<String, String> hashMap = ParamsUtil.createGeneralMap(applicationContext);
        hashMap.put("code", "interrecommend");
        hashMap.put("limit", String.valueOf(limit));
        hashMap.put("skip", String.valueOf(skip));


        String mUrl = UrlParseUtil.parseURL(hostUrl + "/v1/ad/list", hashMap);
        LogUtils.d("请求url--->" + mUrl);
        NetUtils.doGet(mUrl, new NetUtils.HttpResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("getAdList--->" + result);
                List<AdvertisementEntity> mp = Utils.parseAdList(result);
                // A non-empty page goes through saveAdList, which also resets counters whose clear
                // interval has passed.
                if (mp.size() > 0) {
                    saveAdList(mp);
                } else {
                    // An empty later page marks the server as exhausted, so getAvailableAd stops
                    // paging; an empty first page is only logged.
                    if (skip > 0) {
                        LogUtils.w("请求不到更多广告");
                        SPUtils.putBoolean(HAS_NO_MORE_AD, true);
                    } else {
                        LogUtils.e("错误，请求不到广告");
                    }
                }
                // The listener gets the parsed list even when it is empty, after any saving.
                if (iNetListener != null) {
                    iNetListener.onSuccess(mp);
                }

            }

            @Override
            public void onFailure() {
                LogUtils.i("getAdList--->onFailure");
                if (iNetListener != null) {
                    iNetListener.onFailure();
                }
            }
        });
    }

    public List<AdvertisementEntity> getADList() {
        // A missing stored value yields a new empty list, so callers never receive null.
        final List<AdvertisementEntity> adList = SPUtils.getData(List.class, AdvertisementEntity.class);
        if (adList == null) {
            return new ArrayList<>();
        }

        return adList;
    }

    public void saveAdList(List<AdvertisementEntity> mList) {
        SPUtils.putData(mList);
        // Any ad whose first view is older than ADKit's clear interval gets its counters and
        // hidden mark reset, so it can be shown again.
        for (AdvertisementEntity adEntity : mList) {
            if (shouldResetViewCount(adEntity.getId())) {
                resetViewCount(adEntity.getId());
                LogUtils.i("已经隐藏的广告再次被展示" + adEntity.getAppTitle());
            }
        }
    }

    @Override
    public void onAdLoad(final AdvertisementEntity adEntity) {
        // A view counts only when the view URL request succeeds; on failure the counts stay as
        // they were.
        NetUtils.doGet(adEntity.getViewUrl(), new NetUtils.HttpResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                setAdViewCount(adEntity);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    public void onAdClick(AdvertisementEntity adEntity) {
        LogUtils.i("onAdClick--->" + adEntity.getTargetUrl());
        // The click URL is requested without waiting; the local click count and the download go
        // ahead whatever its result.
        NetUtils.doGet(adEntity.getClickUrl(), new NetUtils.HttpResponseCallBack() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure() {

            }
        });
        setAdClickCount(adEntity);

        downloadApk(adEntity);
    }

    /**
     * No bookkeeping is done on close, back or destroy.
     */
    @Override
    public void onAdClose(AdvertisementEntity adEntity) {

    }

    @Override
    public void onAdBackPressed(AdvertisementEntity adEntity) {

    }

    @Override
    public void onAdDestroy(AdvertisementEntity adEntity) {

    }


    /**
     * Checks each ad in list order against the hidden ids, installed packages, view limit and
     * click limit, and returns the first that passes, so list order is the priority; null when
     * none passes.
     */
    public AdvertisementEntity getAvailableAd(List<AdvertisementEntity> mList) {
        List<AdvertisementEntity> newList = new ArrayList<>();
        List<String> hiddenList = getHiddenAd();
        for (AdvertisementEntity adEntity : mList) {
            if (hiddenList.contains(adEntity.getId())) {
                LogUtils.i("已经隐藏的广告" + adEntity.getAppTitle());
            } else if (AppUtils.checkApkExist(applicationContext, adEntity.getPackageName())) {
                LogUtils.i("已经安装的广告" + adEntity.getAppTitle());
            } else if (isViewLimit(adEntity)) {
                LogUtils.i("已经超出展示次数限制的广告" + adEntity.getAppTitle());
            } else if (isClickLimit(adEntity)) {
                LogUtils.i("已经超出点击次数限制的广告" + adEntity.getAppTitle());
            } else {
                LogUtils.i("可用的广告" + adEntity.getAppTitle());
                newList.add(adEntity);
            }
        }


        // The fetch runs in the background and cannot change this call's null result; a new page
        // is seen only by a later call.
        if (newList.size() == 0) {
            Boolean hasNoMoreAd = SPUtils.getBoolean(HAS_NO_MORE_AD, false);
            if (!hasNoMoreAd) {
                getMoreAdList();
            }
            return null;
        }

        return newList.get(0);
    }


    private void setAdViewCount(AdvertisementEntity adEntity) {
        int viewCount = SPUtils.getInt(KEY_VIEW_COUNT + adEntity.getId(), -1);
        // -1 means never viewed: counting starts from 0 and the first-view time is stamped, which
        // shouldResetViewCount later compares with the clear interval.
        if (viewCount == -1) {
            viewCount = 0;
            SPUtils.putLong(KEY_FIRST_VIEW_TIME + adEntity.getId(), TimeUtils.getNowMills());
        }
        viewCount++;
        LogUtils.w("展示次数" + viewCount + "/" + adEntity.getViewCount());
        SPUtils.putInt(KEY_VIEW_COUNT + adEntity.getId(), viewCount);

        // Example with a view limit of 3: the third view stores 3, 3 > 2 holds, and the ad is
        // hidden.
        if (isViewLimit(adEntity)) {
            setHiddenAd(adEntity);
        }

    }

    private void setAdClickCount(AdvertisementEntity adEntity) {
        // The default here is 0, unlike the -1 in isClickLimit, so the first click stores 1.
        int clickCount = SPUtils.getInt(KEY_CLICK_COUNT + adEntity.getId(), 0);
        clickCount++;
        LogUtils.w("点击次数" + clickCount + "/" + adEntity.getClickCount());
        SPUtils.putBoolean(KEY_AD_HAS_VIEW, true);
        SPUtils.putInt(KEY_CLICK_COUNT + adEntity.getId(), clickCount);

        if (isClickLimit(adEntity)) {
            setHiddenAd(adEntity);
        }
    }

    private boolean isViewLimit(AdvertisementEntity adEntity) {
        int viewCount = SPUtils.getInt(KEY_VIEW_COUNT + adEntity.getId(), -1);
        // A missing count (-1) never reaches the limit; otherwise count > limit - 1 means count >=
        // limit. A limit of 0 blocks an ad once any count is stored, including the 0 written by
        // resetViewCount.
        return viewCount != -1 && viewCount > adEntity.getViewCount() - 1;
    }

    private boolean isClickLimit(AdvertisementEntity adEntity) {
        int clickCount = SPUtils.getInt(KEY_CLICK_COUNT + adEntity.getId(), -1);
        return clickCount != -1 && clickCount > adEntity.getClickCount() - 1;
    }


    private List<String> getHiddenAd() {
        List<String> mClosedList = new ArrayList<>();
        // The stored string is split on commas and empty pieces are dropped, including the single
        // empty piece an empty string yields.
        List<String> closedList = Arrays.asList(SPUtils.getString(KEY_CLOSED_AD_LIST).split(","));
        if (closedList.size() > 0) {
            for (String s : closedList) {
                if (!TextUtils.isEmpty(s)) {
                    mClosedList.add(s);
                }
            }
        }
        return mClosedList;
    }

    /**
     * Rebuilds the list without empty entries or an earlier copy of this id, then appends the id,
     * so each id appears at most once; for example "a,,b" plus b becomes "a,b".
     */
    private void setHiddenAd(AdvertisementEntity adEntity) {
        LogUtils.w("将广告隐藏--->" + adEntity.getAppTitle() + adEntity.getId());
        List<String> closedList = Arrays.asList(SPUtils.getString(KEY_CLOSED_AD_LIST).split(","));
        // Arrays.asList is fixed-size, so removals go to a copy while the original is iterated.
        List<String> resultList = new ArrayList<>(closedList);

        for (String s : closedList) {
            if (TextUtils.equals(adEntity.getId(), s) || TextUtils.isEmpty(s)) {
                resultList.remove(s);
            }
        }
        resultList.add(adEntity.getId());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < resultList.size(); i++) {
            sb.append(resultList.get(i));
            if (i < resultList.size() - 1) {
                sb.append(",");
            }
        }
        LogUtils.i("setClosedAd-->" + sb.toString());
        SPUtils.putString(KEY_CLOSED_AD_LIST, sb.toString());
    }

    private boolean shouldResetViewCount(String adId) {
        long firstViewTime = SPUtils.getLong(KEY_FIRST_VIEW_TIME + adId, -1);
        long currentTime = TimeUtils.getNowMills();
        // True only when a first view was recorded and more than ADKit's clear interval, in
        // milliseconds, has passed since then.
        return firstViewTime != -1 && currentTime - firstViewTime > ADKit.getBuilder(applicationContext).getClearMills();
    }

    /**
     * Counts are set to 0 rather than removed and a new first-view time opens the next interval;
     * the id is also taken out of the hidden list.
     */
    private void resetViewCount(String adId) {
        LogUtils.w("resetViewCount--->" + adId);
        SPUtils.putInt(KEY_VIEW_COUNT + adId, 0);
        SPUtils.putInt(KEY_CLICK_COUNT + adId, 0);
        SPUtils.putLong(KEY_FIRST_VIEW_TIME + adId, TimeUtils.getNowMills());

        List<String> closedList = Arrays.asList(SPUtils.getString(KEY_CLOSED_AD_LIST).split(","));
        List<String> resultList = new ArrayList<>(closedList);
        for (String s : closedList) {
            if (TextUtils.equals(adId, s) || TextUtils.isEmpty(s)) {
                resultList.remove(s);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < resultList.size(); i++) {
            sb.append(resultList.get(i));
            if (i < resultList.size() - 1) {
                sb.append(",");
            }
        }
        SPUtils.putString(KEY_CLOSED_AD_LIST, sb.toString());


    }


    /**
     * Downloads the target URL as download_<id>.apk under the given save path with a visible
     * notification; on success, or when the file already exists, the file goes to
     * AppUtils.installApk.
     */
    private void downloadApk(AdvertisementEntity adEntity) {
        LogUtils.w("downloadApk......");
        DownloadHelper.Builder builder = new DownloadHelper.Builder(applicationContext)
                .title(adEntity.getAppTitle())
                .description(adEntity.getAppDesc())
                .downloadUrl(adEntity.getTargetUrl())
                .fileSaveName("download_" + adEntity.getId() + ".apk")
                .fileSavePath("IxdetroDownload")
                .notifyVisible(true)
                .fileType(DownloadHelper.FileType.APK)
                .apkInstallHint(true)
                .onProgressListener(new DownloadHelper.OnDownloadProgressListener() {
                    @Override
                    public void onProgress(int downloadedSize, int totalSize) {
                        // Whole percent, for example 512 of 2048 gives 25; with totalSize 0 the
                        // float division gives Infinity or NaN before the int cast.
                        int progress = (int) (downloadedSize * 1.0f / totalSize * 100.0f);
                        LogUtils.d(progress);
                    }

                    @Override
                    public void onSuccess(Uri uri) {
                        if (applicationContext != null) {
                            LogUtils.e(UriUtils.getRealPathFromUri(applicationContext, uri));
                            // The URI is turned into a file path to build the File handed to the
                            // installer.
                            AppUtils.installApk(applicationContext, new File(UriUtils.getRealPathFromUri(applicationContext, uri)));
                        }
                    }

                    @Override
                    public void onFail() {
                        // Restarts through the field, which holds the most recently built helper.
                        if (downloadHelper != null) {
                            downloadHelper.forceRestart();
                        }
                    }

                    @Override
                    public void fileAlreadyExits(File file) {
                        LogUtils.e("已经存在" + file.getAbsolutePath());
                        if (applicationContext != null) {
                            AppUtils.installApk(applicationContext, file);
                        }
                    }
                });

        // Assigned before start so the onFail callback can reach this helper.
        downloadHelper = builder.build();
        downloadHelper.start();
    }

}
