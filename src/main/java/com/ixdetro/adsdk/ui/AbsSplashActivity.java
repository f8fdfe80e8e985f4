/*
 * Shows a splash screen whose content JAdSDK loads into the fl_container frame. Once the splash
 * callbacks report failure or dismissal, it hands off to the subclass's startLaunch. Subclasses
 * supply only startLaunch, and the tick and load callbacks are ignored.
 */
package com.ixdetro.adsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixdetro.adsdk.JAdSDK;
import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.listener.OnSplashListener;

public abstract class AbsSplashActivity extends AppCompatActivity {

    protected Activity activity;
    protected ViewGroup flContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_splash);
        activity = this;
        flContainer = findViewById(R.id.fl_container);
        // Both the fail and the dismiss callbacks lead to launchMain, so the next screen opens
        // whether or not an ad was shown.
        JAdSDK.get().loadSplash(activity, flContainer, new OnSplashListener() {
            @Override
            public void onAdTick(long millisUntilFinished) {

            }

            @Override
            public void onAdLoad() {
            }

            @Override
            public void onAdFail() {
                launchMain();
            }

            @Override
            public void onAdDismiss() {
                launchMain();
            }
        });
    }

    /**
     * 启动主页面
     */
    private void launchMain() {
        // Skipped once the activity is finishing, so a late callback does not start the next
        // screen again.
        if (!isFinishing()) {
            startLaunch();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Back cannot leave the splash before a callback
        // fires.
        if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract void startLaunch();
}
