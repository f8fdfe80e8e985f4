/*
 * Custom frame that shows a NativeInfo feed ad as a single image only. The constructors inflate
 * the layout and set one click listener. setNativeInfo stores the ad, loads its image and, for
 * NovaInfo ads, logs a view with code 2. A click passes an alert listener to the ad's handleClick,
 * and the user's answer decides which AnalysisUtils events are logged.
 */
package com.ixdetro.adsdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;

/**
 * 信息流原生
 */
public class SmallNativeView extends FrameLayout {

    /**
     * Read when clicked, so the latest setNativeInfo value decides which ad a click acts on.
     */
    private NativeInfo nativeInfo;
    private RatioImageView imageView;

    public SmallNativeView(Context context) {
        this(context, null);
    }

    public SmallNativeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallNativeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Needs API 21 and initializes like the other constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SmallNativeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setNativeInfo(NativeInfo nativeInfo) {
        this.nativeInfo = nativeInfo;
        // Null clears the ad so clicks are ignored, but the previous image stays shown.
        if (nativeInfo != null) {
            updateUi(nativeInfo);
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.sdk_item_ad_ratio_wrap_width, this);
        imageView = findViewById(R.id.ad_app_image);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeInfo != null) {
                    nativeInfo.handleClick(new OnAlertListener() {
                        @Override
                        public void onAlertOk() {
                            // Confirming logs click, download and install, but only for NovaInfo
                            // ads; cancelling logs just the click.
                            if (nativeInfo instanceof NovaInfo){
                                AnalysisUtils.handleClick(2, (NovaInfo) nativeInfo);
                                AnalysisUtils.handleDownload(2, (NovaInfo) nativeInfo);
                                AnalysisUtils.handleInstall(2, (NovaInfo) nativeInfo);
                            }
                        }

                        @Override
                        public void onAlertCancel() {
                            AnalysisUtils.handleClick(2, (NovaInfo) nativeInfo);
                        }
                    });
                }
            }
        });
    }

    private void updateUi(@NonNull NativeInfo nativeInfo) {
        if (imageView != null) {
            // NovaInfo ads show their vertical image, while other NativeInfo ads use getAppImage.
            if (nativeInfo instanceof NovaInfo) {
                ImageHelper.getInstance().loadImage(imageView, ((NovaInfo) nativeInfo).getVerticalImage());
            } else {
                ImageHelper.getInstance().loadImage(imageView, nativeInfo.getAppImage());
            }
        }
        if (nativeInfo instanceof NovaInfo) {
            // Logged each time a NovaInfo is bound, including when the same ad is bound again.
            AnalysisUtils.handleView(2, (NovaInfo) nativeInfo);
        }
    }
}
