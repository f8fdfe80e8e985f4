/*
 * Shows one interstitial app ad in a window that lets outside touches pass through, and turns the
 * install button into an APK download through ChaPingADModel. launch either starts this activity
 * with the entity as a Serializable extra or, when there is no entity, resets paging and refetches
 * the ad list instead. Each incoming intent, from onCreate or onNewIntent, replaces the current
 * entity and refills the views, reporting one view via onAdLoad. Install first asks for external
 * storage write permission; once it is granted, a confirm dialog and then a non-Wi-Fi dialog may
 * stand between the tap and onAdClick, which starts the download and closes the screen.
 */
package com.tordavia.basekit.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavia.basekit.ADKit;
import com.tordavia.basekit.PermissionKit;
import com.tordavia.basekit.R;
import com.tordavia.basekit.loader.ImageHelper;
import com.tordavia.basekit.loader.LoaderOptions;
import com.tordavia.basekit.permisson.RequestListener;
import com.tordavia.basekit.permisson.RequestOptions;
import com.tordavia.basekit.utils.LogUtils;
import com.tordavia.basekit.utils.NetworkUtils;

import java.util.List;
import java.util.Random;

public class AdvertisementActivity extends AppCompatActivity implements View.OnClickListener, RequestListener {

    private TextView tvAppTitle, tvAppDesc, tvAppRank;
    private ImageView btnClose;
    private Button btnInstall;
    private ImageView appIcon;
    /**
     * Intent extra key under which launch stores the Serializable ad and handleIntent reads it
     * back.
     */
    private static final String KEY_AD = "key_ad";

    /**
     * Created in onCreate; the load, click, back and destroy events below all report through it.
     */
    private ChaPingADModel chaPingAdModel;

    /**
     * The ad on screen, replaced by each intent; it is null when the extra is missing, which is
     * why most handlers check it first.
     */
    private AdvertisementEntity advertisementEntity;

    /**
     * A null context does nothing. A null entity means nothing is showable, so the stored skip is
     * reset and the list refetched in the background with no listener, instead of opening the
     * screen.
     */
    public static void launch(Context mContext, AdvertisementEntity advertisementEntity) {
        if (mContext == null) {
            return;
        }
        if (advertisementEntity == null) {
            LogUtils.w("没有可用于展示的广告");
            new ChaPingADModel(mContext.getApplicationContext()).getAdListInit(null);
            return;
        }
        Intent cpIntent = new Intent(mContext, AdvertisementActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity context such as the
        // application context.
        cpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cpIntent.putExtra(KEY_AD, advertisementEntity);
        mContext.startActivity(cpIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Let touches outside the window pass through and report them as ACTION_OUTSIDE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        setContentView(R.layout.activity_novv_adlib_chaping);
        chaPingAdModel = new ChaPingADModel(this);
        initView();
        initListener();
        // Must run after initView, because loadData writes into the views found there.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, the new extra replaces the old entity and the views are
        // filled again.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // getSerializableExtra gives null when no extra is set; loadData then leaves the views as
        // they are.
        advertisementEntity = (AdvertisementEntity) intent.getSerializableExtra(KEY_AD);
        loadData();
    }


    private void initView() {
        tvAppTitle = findViewById(R.id.tv_app_title);
        tvAppDesc = findViewById(R.id.tv_app_desc);
        tvAppRank = findViewById(R.id.tv_app_rank);
        btnClose = findViewById(R.id.btn_close);
        btnInstall = findViewById(R.id.btn_app_install);
        appIcon = findViewById(R.id.iv_app_icon);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.novv_adlib_anim_shake);
        btnInstall.startAnimation(shake);
        // Keeps the close button drawn above any overlapping siblings in its parent.
        btnClose.bringToFront();
    }

    private void initListener() {
        btnClose.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void loadData() {
        if (advertisementEntity != null) {
            // Every load reports one view: onAdLoad requests the view URL and, on success, raises
            // the stored view count, so a reused activity counts again for each intent.
            chaPingAdModel.onAdLoad(advertisementEntity);
            tvAppTitle.setText(advertisementEntity.getAppTitle());
            tvAppDesc.setText(advertisementEntity.getAppDesc());
            // nextInt(9000) yields 0 to 8999, so the shown number is always four digits, 1000 to
            // 9999; for example 0 gives "(1000)".
            int randNum = new Random().nextInt(9000) + 1000;
            tvAppRank.setText("(" + String.valueOf(randNum) + ")");
            ImageHelper.getInstance().loadImage(appIcon, advertisementEntity.getAppIcon(), LoaderOptions.getBuilder().round(4).build());
        }
    }

    @Override
    public void onClick(View v) {
        // Close reports onAdClose when there is an ad, then finishes in any case.
        if (v.getId() == R.id.btn_close) {
            if (advertisementEntity != null) {
                chaPingAdModel.onAdClose(advertisementEntity);
            }
            finish();
            return;
        }

        if (v.getId() == R.id.btn_app_install) {
            // Without an ad or a target URL there is nothing to download, so the tap only closes
            // the screen.
            if (advertisementEntity == null || TextUtils.isEmpty(advertisementEntity.getTargetUrl())) {
                finish();
                return;
            }
            // Storage write permission is requested before downloading; the answer comes back to
            // onGranted or onDenied on this activity.
            RequestOptions requestOptions = new RequestOptions.Builder()
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .build();
            PermissionKit.getInstance(this).request(requestOptions, this);
            return;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 4 is MotionEvent.ACTION_OUTSIDE, delivered because of FLAG_WATCH_OUTSIDE_TOUCH; the
        // outside tap is consumed and only logged, so it does not close the ad.
        if (4 == event.getAction()) {
            LogUtils.w("点击了广告外部");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which finishes the activity, and passes the entity even when it is
        // null.
        chaPingAdModel.onAdBackPressed(advertisementEntity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (advertisementEntity != null) {
            chaPingAdModel.onAdDestroy(advertisementEntity);
        }
    }


    @Override
    public void onGranted() {
        // When isAlert shows a dialog it returns true and the click waits for that dialog; with
        // auto-install on, the click is reported and the download starts at once.
        if (!isAlert(advertisementEntity)) {
            chaPingAdModel.onAdClick(advertisementEntity);
            finish();
        }
    }

    /**
     * A denied permission leaves the ad on screen with nothing started.
     */
    @Override
    public void onDenied(List<String> deniedPermissions) {

    }

    /**
     * Returns true only when auto-install is off, after showing a confirm dialog whose positive
     * button goes on to showNetAlert; cancel just dismisses it and keeps the ad open.
     */
    private boolean isAlert(final AdvertisementEntity adEntity) {
        if (!ADKit.getBuilder(this).isAutoInstallApp()) {
            // 弹出是否真的要下载
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage(AdvertisementActivity.this.getResources().getString(R.string.alert_dialog_download_msg)).setPositiveButton(AdvertisementActivity.this.getResources().getString(R.string.alert_dialog_download_btnok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    showNetAlert(adEntity);
                }
            }).setNegativeButton(AdvertisementActivity.this.getResources().getString(R.string.alert_dialog_download_btncancel), null).create();
            dialog.show();
            return true;
        }
        return false;
    }


    /**
     * On Wi-Fi the click is reported and the download starts right away; on any other connection a
     * second dialog asks first, and cancel leaves the ad open.
     */
    private void showNetAlert(AdvertisementEntity adEntity) {
        if (NetworkUtils.isWifiConnected(this)) {
            chaPingAdModel.onAdClick(adEntity);
            finish();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(this.getResources().getString(R.string.alert_dialog_download_without_wifi)).setPositiveButton(this.getResources().getString(R.string.alert_dialog_download_btnok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int i) {
                chaPingAdModel.onAdClick(adEntity);
                finish();
            }
        }).setNegativeButton(this.getResources().getString(R.string.alert_dialog_download_btncancel), null).create();
        dialog.show();
    }

}
