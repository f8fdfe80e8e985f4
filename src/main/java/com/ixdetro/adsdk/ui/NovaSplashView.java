/*
 * Full-frame splash ad that shows a NovaInfo splash image with a skip button counting down from 5
 * seconds. The caller sets the ad with setNovaInfo, then registers tick and finish delegates with
 * setOnTickListener, which builds the countdown timer. Calling show then starts the timer and logs
 * the view. The timer's end, a skip tap and either answer to the image-click alert all call the
 * caller's finish delegate.
 */
package com.ixdetro.adsdk.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;
import com.ixdetro.adsdk.utils.CountDownTimerUtils;

/**
 * 开屏广告视图，带跳过按钮倒计时
 */
public class NovaSplashView extends FrameLayout {

    private TextView textView;
    private ImageView imageView;

    private CountDownTimerUtils countDownTimerUtils;
    private CountDownTimerUtils.FinishDelegate mFinishDelegate;
    private CountDownTimerUtils.TickDelegate mTickDelegate;
    private NovaInfo novaInfo;

    /**
     * Countdown length in seconds, used for both the first label and the timer length.
     */
    private final int delay = 5;

    public NovaSplashView(@NonNull Context context) {
        this(context, null);
    }

    public NovaSplashView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NovaSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NovaSplashView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.sdk_view_splash_fl, this);
        textView = findViewById(R.id.tv_count);
        imageView = findViewById(R.id.ad_app_image);
        LinearLayout llSkip = findViewById(R.id.ll_skip);

        // Fills the skip label with 5 before the timer starts, so the count shows at once.
        textView.setText(String.format(getResources().getString(R.string.sdk_skip_btn_count), delay));
        llSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops the timer first, so the timer's own finish callback cannot call
                // the finish delegate a second time.
                if (countDownTimerUtils != null){
                    countDownTimerUtils.cancel();
                }
                if (mFinishDelegate != null){
                    mFinishDelegate.onFinish();
                }
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (novaInfo != null) {
                    // Both answers log the click and end the splash; only confirming also logs
                    // download and install.
                    novaInfo.handleClick(new OnAlertListener() {
                        @Override
                        public void onAlertOk() {
                            AnalysisUtils.handleClick(1, novaInfo);
                            AnalysisUtils.handleDownload(1, novaInfo);
                            AnalysisUtils.handleInstall(1, novaInfo);
                            if (mFinishDelegate != null){
                                mFinishDelegate.onFinish();
                            }
                        }

                        @Override
                        public void onAlertCancel() {
                            AnalysisUtils.handleClick(1, novaInfo);
                            if (mFinishDelegate != null){
                                mFinishDelegate.onFinish();
                            }
                        }
                    });
                    // The timer is stopped once the click is handed off, so the countdown does not
                    // end the splash while the alert is pending.
                    if (countDownTimerUtils != null) {
                        countDownTimerUtils.cancel();
                    }
                }
            }
        });
    }

    /**
     * Must be called before show, or show logs no view.
     */
    public void setNovaInfo(@NonNull NovaInfo novaInfo) {
        this.novaInfo = novaInfo;
        ImageHelper.getInstance().loadImage(imageView, novaInfo.getSplashImage());
    }

    public void show() {
        // Does nothing for the timer unless setOnTickListener ran first, since that is where the
        // timer is built.
        if (countDownTimerUtils != null) {
            countDownTimerUtils.start();
        }
        if (novaInfo != null) {
            AnalysisUtils.handleView(1, novaInfo);
        }
    }

    /**
     * Returns this for chaining; each call stores the delegates and replaces the timer reference.
     */
    public NovaSplashView setOnTickListener(CountDownTimerUtils.TickDelegate tickDelegate, CountDownTimerUtils.FinishDelegate finishDelegate) {
        this.mTickDelegate = tickDelegate;
        this.mFinishDelegate = finishDelegate;
        // The timer runs 5 * 1000 + 50 = 5050 ms with a tick every 1000 ms.
        countDownTimerUtils = CountDownTimerUtils.getCountDownTimer()
                .setMillisInFuture(delay * 1000 + 50)
                .setCountDownInterval(1000)
                .setTickDelegate(new CountDownTimerUtils.TickDelegate() {
                    @Override
                    public void onTick(long pMillisUntilFinished) {
                        // The cast binds before the division, so a tick reporting 5050 ms gives
                        // 5050 / 1000 - 1 = 4. A tick at 950 ms gives -1, which the next line
                        // clamps to 0.
                        int time = (int) pMillisUntilFinished / 1000 - 1;
                        time = Math.max(0, time);
                        if (mTickDelegate != null) {
                            // The caller gets the raw milliseconds, not the computed seconds.
                            mTickDelegate.onTick(pMillisUntilFinished);
                        }
                        if (textView != null) {
                            textView.setText(String.format(getResources().getString(R.string.sdk_skip_btn_count), time));
                        }
                    }
                }).setFinishDelegate(new CountDownTimerUtils.FinishDelegate() {
                    @Override
                    public void onFinish() {
                        if (textView != null) {
                            // Shows 0 at the end whatever the last tick displayed, then passes the
                            // end on to the caller.
                            textView.setText(String.format(getResources().getString(R.string.sdk_skip_btn_count), 0));
                        }
                        if (mFinishDelegate != null) {
                            mFinishDelegate.onFinish();
                        }
                    }
                });
        return this;
    }
}
