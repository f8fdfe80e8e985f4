/*
 * Wraps one GDT native ad data object as a NativeInfo: it copies the title, description, image and
 * icon into the base fields and reports the exposure as soon as it is constructed. On a click, an
 * app-download ad first requests the storage and phone permission groups and then follows the
 * download policy from JAdConf. Any other ad forwards the click directly to the data object,
 * together with the weakly held view.
 */
package com.ixdetro.adsdk.bean;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixdetro.adsdk.JAdConf;
import com.ixdetro.adsdk.config.JDownloadPolicy;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.utils.NetworkUtils;
import com.ixdetro.adsdk.utils.PermissionUtils;
import com.ixdetro.adsdk.utils.ScreenUtils;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Class的作用：广点通原生广告展示Info
 */

public class GdtNativeInfo extends NativeInfo {

    private static final long serialVersionUID = -6333478447423143247L;

    private NativeADDataRef nativeADDataRef;

    /**
     * Held weakly so this info object does not keep the ad view alive; get() returns null once the
     * view has been collected.
     */
    private WeakReference<View> weakView;

    public GdtNativeInfo(@NonNull NativeADDataRef nativeADDataRef,View view) {
        this.nativeADDataRef = nativeADDataRef;

        //初始化广告信息
        setAppTitle(nativeADDataRef.getTitle());
        setAppDesc(nativeADDataRef.getDesc());
        setAppImage(nativeADDataRef.getImgUrl());
        setAppLogo(nativeADDataRef.getIconUrl());

        // The exposure is reported at construction time, so creating an instance counts as showing
        // the ad.
        nativeADDataRef.onExposured(view);

        weakView=new WeakReference<View>(view);

    }

    @Override
    public void handleClick(@Nullable OnAlertListener alertListener) {
        super.handleClick(alertListener);

        // Only app ads go through the permission request; the download dialogs and auto-download
        // path below are reached only after both permission groups are granted.
        if (nativeADDataRef.isAPP()) {
            PermissionUtils.permission("android.permission-group.STORAGE",
                    "android.permission-group.PHONE")
                    .rationale(new PermissionUtils.OnRationaleListener() {
                        @Override
                        public void rationale(ShouldRequest shouldRequest) {
                            showRationaleDialog(shouldRequest);
                        }
                    })
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            checkDownloadPolicy();
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            // A permanent denial leads to the settings dialog; an ordinary denial
                            // does nothing, so the click is dropped.
                            if (!permissionsDeniedForever.isEmpty()) {
                                showOpenAppSettingDialog();
                            }
                        }
                    })
                    .theme(new PermissionUtils.ThemeCallback() {
                        @Override
                        public void onActivityCreate(Activity activity) {
                            // Makes the permission-request activity translucent, so the ad screen
                            // stays visible behind the system prompt.
                            ScreenUtils.convertActivityToTranslucent(activity);
                        }
                    })
                    .request();
        } else {
            nativeADDataRef.onClicked(weakView.get());
        }
    }

    @Override
    void doClickWithPermissions() {
        nativeADDataRef.onClicked(weakView.get());
    }

    @Override
    void checkDownloadPolicy() {
        JDownloadPolicy downloadPolicy= JAdConf.getDownloadPolicy();
        // ALWAYS_SHOW shows the download dialog on Wi-Fi and the Wi-Fi alert otherwise.
        if(downloadPolicy== JDownloadPolicy.POLICY_ALWAYS_SHOW){
            if(NetworkUtils.isWifi(weakView.get().getContext())){
                showDownloadDialog();
            }else{
                showAlertWifiDialog(true);
            }
        }else if(downloadPolicy== JDownloadPolicy.POLICY_AUTO_DOWNLOAD){
            // AUTO_DOWNLOAD forwards the click immediately, whatever the network type.
            nativeADDataRef.onClicked(weakView.get());
        }else if(downloadPolicy== JDownloadPolicy.POLICY_DEFAULT){
            // DEFAULT clicks through on Wi-Fi and shows the Wi-Fi alert otherwise; policies other
            // than these three do nothing.
            if(NetworkUtils.isWifi(weakView.get().getContext())){
                nativeADDataRef.onClicked(weakView.get());
            }else{
                showAlertWifiDialog(false);
            }
        }
    }
}
