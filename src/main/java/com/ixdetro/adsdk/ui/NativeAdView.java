/*
 * Custom frame that shows a NativeInfo feed ad as a large image, logo, title and description.
 * Every constructor inflates the layout and sets one click listener. setNativeInfo stores the ad
 * and fills the views, logging a view only for NovaInfo ads. A click passes an alert listener to
 * the ad's handleClick, and the user's answer decides which AnalysisUtils events are logged with
 * code 2.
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
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NativeInfo;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;

/**
 * 信息流原生
 */
public class NativeAdView extends FrameLayout {

    /**
     * Read by the click listener at click time, so replacing it changes which ad a later click
     * acts on.
     */
    private NativeInfo nativeInfo;
    private RatioImageView imageView;
    private ShapeImageView logoView;
    private TextView adTitleView, adSubTitleView;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Only this constructor needs API 21, and it initializes the same way as the others.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setNativeInfo(NativeInfo nativeInfo) {
        this.nativeInfo = nativeInfo;
        // A null value clears the ad so clicks are ignored, but the old texts and images stay on
        // screen.
        if (nativeInfo != null) {
            updateUi(nativeInfo);
        }
    }

    private void initView(Context context) {
        inflate(context, R.layout.sdk_item_ad_ratio_match_width, this);
        imageView = findViewById(R.id.ad_app_image);
        logoView = findViewById(R.id.ad_app_logo);
        adTitleView = findViewById(R.id.ad_app_title);
        adSubTitleView = findViewById(R.id.ad_app_desc);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeInfo != null) {
                    nativeInfo.handleClick(new OnAlertListener() {
                        @Override
                        public void onAlertOk() {
                            // Click, download and install are logged only for NovaInfo ads, since
                            // AnalysisUtils takes a NovaInfo.
                            if (nativeInfo instanceof NovaInfo){
                                AnalysisUtils.handleClick(2, (NovaInfo) nativeInfo);
                                AnalysisUtils.handleDownload(2, (NovaInfo) nativeInfo);
                                AnalysisUtils.handleInstall(2, (NovaInfo) nativeInfo);
                            }
                        }

                        @Override
                        public void onAlertCancel() {
                            // Cancelling logs only the click event.
                            AnalysisUtils.handleClick(2, (NovaInfo) nativeInfo);
                        }
                    });
                }
            }
        });
    }

    private void updateUi(@NonNull NativeInfo nativeInfo) {
        // Each view is checked for null, so a layout without one of these ids still fills the
        // rest.
        if (imageView != null) {
            ImageHelper.getInstance().loadImage(imageView, nativeInfo.getAppImage());
        }
        if (logoView != null) {
            ImageHelper.getInstance().loadImage(logoView, nativeInfo.getAppLogo());
        }
        if (adTitleView != null) {
            adTitleView.setText(nativeInfo.getAppTitle());
        }
        if (adSubTitleView != null) {
            adSubTitleView.setText(nativeInfo.getAppDesc());
        }
        if (nativeInfo instanceof NovaInfo){
            // A view event is logged on every setNativeInfo call with a NovaInfo, so binding the
            // same ad again logs it again.
            AnalysisUtils.handleView(2, (NovaInfo) nativeInfo);
        }
    }
}
