/*
 * Runs the app's first-start privacy flow, then loads remote configuration, through one shared
 * instance. startApp stores the caller's context and callback in fields, seeds local config
 * defaults and checks the stored acceptance flag: if it is unset, an agreement dialog is shown,
 * otherwise config is requested at once. Confirming the dialog stores acceptance and requests
 * config. Declining opens a second dialog that either ends the process or rebuilds the agreement
 * dialog. The callback hears the config result only after requestConfig runs, so on first start it
 * waits for the user.
 */
package com.quarivik.commons.type.start;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarivik.commons.CommonSdkWebViewActivity;
import com.quarivik.commons.R;
import com.quarivik.commons.config.KvConfig;
import com.quarivik.commons.type.agreement.AgreementInterface;
import com.quarivik.commons.type.agreement.UserPrivacy;
import com.quarivik.commons.util.AppInfo;
import com.quarivik.dict.ConfigMapLoader;
import com.quarivik.dict.SharedPrefUtils;

public class StartManager {
    private static StartManager instance;
    private StartManager(){}

    /**
     * Creates the instance on the first call and returns the same object afterwards, so the state
     * set by startApp persists between calls.
     */
    public static StartManager getInstance(){
        if (instance == null){
            instance = new StartManager();
        }
        return instance;
    }



    /**
     * Replaced on every startApp call, so only the most recent caller's callback receives the
     * config result.
     */
    private AgreementInterface.AgreementCallback agreementCallback = null;
    /**
     * Used later to build both dialogs and to open the agreement pages from their links.
     */
    private Context mContext;
    public StartManager startApp(Context context,AgreementInterface.AgreementCallback callback){
        agreementCallback = callback;
        mContext =  context;
        // Runs on every start, before the privacy check, whichever branch follows.
        ConfigMapLoader.putLocalDefaults();
        // A missing or non-Boolean flag counts as not accepted, so a fresh install takes the
        // dialog path.
        if (!UserPrivacy.hasAcceptPrivacy()){
            //首次使用，展示协议内容。
            APPStart();
        }else{
            //非首次使用请求配置。
            requestConfig();//加载配置
        }
        // Returns the shared instance, which is the same object as this.
        return instance;
    }

    /**
     * The callback receives the loader's success flag. If no callback is set, the result is
     * dropped.
     */
    private void requestConfig(){
        ConfigMapLoader.getInstance().request(new ConfigMapLoader.RequestListener() {
            @Override
            public void hasConfig(boolean hasSuccess) {
                if (agreementCallback != null){
                    agreementCallback.onConfirm(hasSuccess);
                }
            }
        });
    }


    /**
     * Builds a new non-cancelable agreement dialog each time it runs, so the only ways out are its
     * two buttons.
     */
    private void APPStart(){
        final Dialog floatPermissionDialog = new Dialog(mContext, R.style.BottomDialogStyle);
        floatPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_commons_app_start, null);
        floatPermissionDialog.setContentView(contentView);
        WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
        Window window1 = floatPermissionDialog.getWindow();
        // Without a window the dialog is never shown, and the callback is not invoked for this
        // start.
        if (window1 == null) {
            return;
        }
        // Copies the window's current attributes so that only size and gravity change. They are
        // applied after show().
        params1.copyFrom(window1.getAttributes());
        params1.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params1.gravity = Gravity.CENTER;
        floatPermissionDialog.show();
        window1.setAttributes(params1);
        floatPermissionDialog.setCancelable(false);

        // Only the privacy text gets clickable spans, and LinkMovementMethod is what routes taps
        // to their onClick. The notice text stays plain.
        TextView textView = (TextView) contentView.findViewById(R.id.text_privacy);
        TextView textView2 = (TextView) contentView.findViewById(R.id.tv_notice);
        getClickableSpan(mContext, textView);
        getClickableSpan2(mContext,textView2);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView btCancel = (TextView) contentView.findViewById(R.id.bt_cancel);
        // Hides this dialog without dismissing it and opens the decline dialog, which may call
        // APPStart again to build a new agreement dialog.
        btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCancelConfirmDialog(mContext);
                floatPermissionDialog.hide();
            }
        });

        TextView btConfirm = (TextView) contentView.findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acceptance is stored before config is requested, so a later startApp skips the
                // dialog even if the request fails.
                SharedPrefUtils.put(UserPrivacy.HasAcceptPrivacyName,true);
                requestConfig();//加载配置
                floatPermissionDialog.dismiss();
            }
        });
    }

    /**
     * Builds the welcome sentence around the app name, adds the two bracketed document titles
     * joined by one character, and turns each title into a link.
     */
    private void getClickableSpan(final Context context, TextView tv) {
        final String appName = AppInfo.getAppName(context);
        SpannableStringBuilder styledText = new SpannableStringBuilder();
        String text = String.format("欢迎使用\"%s\"！我们非常重视您的个人信息和隐私保护。在您用\"%s\"服务之前，请认真阅读", appName, appName);
        String text1 = ",您同意并接受全部条款后方可开始使用\"" + appName + "\"。";
        styledText.append(text).append("《隐私政策》").append("及").append("《用户协议》").append(text1);
        ForegroundColorSpan colorSpanText = new ForegroundColorSpan(-16745729);

        ClickableSpan clickableSpanPrivacyProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Prefers the remote URL when the device is online and the URL is set. Otherwise
                // it falls back to the locally stored URL, and it does nothing if both are empty.
                if (AppInfo.isNetworkConnected(context)) {
                    String url = (String) SharedPrefUtils.get(KvConfig.config_privacy_agreement);
                    if (!TextUtils.isEmpty(url)) {
                        CommonSdkWebViewActivity.LoadWebUrl(context, url);
                        return;
                    }
                }
                String url1 = (String) SharedPrefUtils.get(KvConfig.config_local_privacy_agreement);

                if (!TextUtils.isEmpty(url1)) {
                    CommonSdkWebViewActivity.LoadWebUrl(context, url1);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the same color as the color span and removes the default
                // underline.
                ds.setColor(-16745729);
                ds.setUnderlineText(false);
            }
        };
        // The span offsets assume each title is six characters long. With a prefix of length L,
        // the privacy title covers L to L+6, end exclusive.
        styledText.setSpan(colorSpanText, text.length(), text.length() + 6, 33);
        styledText.setSpan(clickableSpanPrivacyProtocol, text.length(), text.length() + 6, 33);

        ClickableSpan clickableSpanUserProtocol = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Uses the same online-first, local-fallback lookup as the privacy link, with the
                // user agreement keys.
                if (AppInfo.isNetworkConnected(context)) {
                    String url = (String) SharedPrefUtils.get(KvConfig.config_user_greement);
                    if (!TextUtils.isEmpty(url)) {
                        CommonSdkWebViewActivity.LoadWebUrl(context, url);
                        return;
                    }
                }
                String url1 = (String) SharedPrefUtils.get(KvConfig.config_local_user_greement);
                if (!TextUtils.isEmpty(url1)) {
                    CommonSdkWebViewActivity.LoadWebUrl(context, url1);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(-16745729);
                ds.setUnderlineText(false);
            }
        };
        // Skips the one joining character, so the user agreement title covers L+7 to L+13.
        styledText.setSpan(colorSpanText, text.length() + 6 + 1, text.length() + 6 + 1 + 6, 33);
        styledText.setSpan(clickableSpanUserProtocol, text.length() + 6 + 1, text.length() + 6 + 1 + 6, 33);
        tv.setText(styledText);
    }

    /**
     * Fills the notice with the app name as plain text, without spans.
     */
    private void getClickableSpan2(final Context context, TextView tv) {
        String text = String.format("您可以在系统设置中找到\"%s\"查看或者修改授权,但可能会影响部分功能的使用。", AppInfo.getAppName(context));
        tv.setText(text);
    }

    /**
     * 清除协议标记
     */
    public void clearPrivacyVersion(){
        // Stores false rather than removing the key. hasAcceptPrivacy reads false the same as
        // absent, so the next startApp shows the agreement dialog again.
        SharedPrefUtils.put(UserPrivacy.HasAcceptPrivacyName,false);
    }

    /**
     * 首次使用与取消协议
     */
    private void showCancelConfirmDialog(final Context context){

        // Shown when the user declines. Like the agreement dialog, it is non-cancelable and is
        // built anew on each decline.
        final Dialog cancelConfirmDialog = new Dialog(context, R.style.BottomDialogStyle);
        cancelConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_commons_app_cancel_confirm, null);
        cancelConfirmDialog.setContentView(contentView);
        WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
        Window window1 = cancelConfirmDialog.getWindow();
        if (window1 == null) {
            return;
        }
        window1.setWindowAnimations(R.style.NoAnimationDialog);

        params1.copyFrom(window1.getAttributes());
        params1.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params1.gravity = Gravity.CENTER;
        cancelConfirmDialog.show();
        window1.setAttributes(params1);
        cancelConfirmDialog.setCancelable(false);

        TextView textView = (TextView) contentView.findViewById(R.id.text_privacy);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView btCancel = (TextView) contentView.findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelConfirmDialog.dismiss();
                // Ends the whole process without storing anything, so the next launch shows the
                // agreement dialog again.
                System.exit(0);
            }
        });
        final TextView btConfirm = (TextView) contentView.findViewById(R.id.bt_confirm);
        btConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Returns to the agreement by building a new dialog. The earlier hidden one is not
                // reused.
                cancelConfirmDialog.hide();
                APPStart();
            }
        });

    }
}
