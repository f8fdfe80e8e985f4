/*
 * Shows a NovaInfo app recommendation in a dialog with a title, description, icon, a shaking
 * install button and a close button. launch stores the listener in a static field, puts the
 * NovaInfo in the arguments and adds the fragment by tag. onCreate reads the ad back, onCreateView
 * builds and fills the views, and onStart sizes the window. Clicks report to the listener and log
 * events through AnalysisUtils, passing code 3 on every call here.
 */
package com.ixdetro.adsdk.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.adsdk.R;
import com.ixdetro.adsdk.bean.NovaInfo;
import com.ixdetro.adsdk.listener.OnAlertListener;
import com.ixdetro.adsdk.listener.OnInterRecommendListener;
import com.ixdetro.adsdk.loader.ImageHelper;
import com.ixdetro.adsdk.service.AnalysisUtils;

import java.util.Random;

public class AdDialogFragment extends DialogFragment implements View.OnClickListener {

    private final static String TAG = "AdDialogFragment";
    private final static String KEY_AD = "key_ad";

    /**
     * Static, so every instance shares it, and each launch replaces the listener of any dialog
     * already showing.
     */
    private static OnInterRecommendListener listener;

    private NovaInfo novaInfo;
    private TextView tvAppTitle, tvAppDesc, tvAppRank;
    private ImageView btnClose, appIcon;
    private Button btnInstall;

    public static void launch(@NonNull FragmentActivity activity, @NonNull NovaInfo novaInfo, @Nullable OnInterRecommendListener listener) {
        AdDialogFragment.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_AD, novaInfo);
        AdDialogFragment adDialogFragment = new AdDialogFragment();
        adDialogFragment.setArguments(bundle);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(adDialogFragment, TAG);
        // Commits even after the activity's state has been saved, so a late launch does not throw,
        // though the transaction may be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@android.support.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The no-title feature is requested before the content is inflated, since window features
        // must be requested before content is set.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sdk_dialog_ad_rcmd, container, false);
        initView(view);
        loadData();
        return view;
    }

    @android.support.annotation.NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.sdk_dialog_fragment);
        if (getArguments() != null) {
            // Stays null without arguments, and then loadData and the install click do nothing.
            novaInfo = (NovaInfo) getArguments().getSerializable(KEY_AD);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 75% of the screen width, truncated to int, so 1080 px gives 810 px; the
            // height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initView(View view) {
        tvAppTitle = (TextView) view.findViewById(R.id.tv_app_title);
        tvAppDesc = (TextView) view.findViewById(R.id.tv_app_desc);
        tvAppRank = (TextView) view.findViewById(R.id.tv_app_rank);
        btnClose = (ImageView) view.findViewById(R.id.btn_close);
        btnInstall = (Button) view.findViewById(R.id.btn_app_install);
        appIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
        // The shake animation starts as soon as the views are bound, before any data is loaded.
        Animation shakeAnim = AnimationUtils.loadAnimation(getContext(), R.anim.jadsdk_anim_shake);
        btnInstall.startAnimation(shakeAnim);
        // Raised above its siblings so the close button stays on top and can be tapped.
        btnClose.bringToFront();
        btnClose.setOnClickListener(this);
        btnInstall.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void loadData() {
        if (novaInfo != null) {
            // The view event is logged each time the data is bound, before the views are filled.
            AnalysisUtils.handleView(3, novaInfo);
            tvAppTitle.setText(novaInfo.getAppTitle());
            tvAppDesc.setText(novaInfo.getAppDesc());
            // nextInt(9000) yields 0 to 8999, so the shown value is 1000 to 9999; for example 3417
            // shows as (3417). A new value is drawn every time loadData runs.
            int randNum = (new Random().nextInt(9000)) + 1000;
            tvAppRank.setText("(" + String.valueOf(randNum) + ")");
            ImageHelper.getInstance().loadImage(appIcon, novaInfo.getAppLogo());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            if (listener != null) {
                listener.onAdClosed();
            }
            // The listener is told first, then the dialog is dismissed even if the state has
            // already been saved.
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.btn_app_install) {
            if (novaInfo != null) {
                if (listener != null) {
                    // onAdClicked fires before the alert, whatever the user then picks.
                    listener.onAdClicked();
                }
                novaInfo.handleClick(new OnAlertListener() {
                    @Override
                    public void onAlertOk() {
                        // On confirm, the click, download and install events are all logged and
                        // the dialog closes.
                        AnalysisUtils.handleClick(3, novaInfo);
                        AnalysisUtils.handleDownload(3, novaInfo);
                        AnalysisUtils.handleInstall(3, novaInfo);
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onAlertCancel() {
                        // On cancel, only the click is logged and the dialog stays open.
                        AnalysisUtils.handleClick(3, novaInfo);
                    }
                });
            }
        }
    }
}
