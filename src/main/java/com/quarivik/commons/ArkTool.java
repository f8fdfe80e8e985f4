package com.quarivik.commons;

import android.content.Context;
import android.text.TextUtils;

import com.quarivik.commons.config.KvConfig;
import com.quarivik.dict.SharedPrefUtils;

/**
 * The agreement pages of the app: the page the kv config names, else the policy site's page,
 * with the install channel as a query parameter.
 */
public class ArkTool {
    /** the site of the app's policy pages */
    public static final String POLICY_HOST = "http://policy.example/web_html/";
    public static final String PRIVACY_PAGE = "gif_privacy_protocol.html";
    public static final String USER_PAGE = "gif_user_protocol.html";

    /** the privacy policy page */
    public static String getOnlinePrivacyUrl(Context context, String channel) {
        return pageUrl(KvConfig.config_privacy_agreement, POLICY_HOST + PRIVACY_PAGE, context, channel);
    }

    /** the user agreement page */
    public static String getOnlineUserUrl(Context context, String channel) {
        return pageUrl(KvConfig.config_user_greement, POLICY_HOST + USER_PAGE, context, channel);
    }

    private static String pageUrl(String kvKey, String defaultUrl, Context context, String channel) {
        Object configured = SharedPrefUtils.get(kvKey);
        String url = configured instanceof String && !TextUtils.isEmpty((String) configured)
                ? (String) configured : defaultUrl;
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.contains("?") ? '&' : '?');
        sb.append("pkg=").append(context == null ? "" : context.getPackageName());
        if (!TextUtils.isEmpty(channel)) {
            sb.append("&channel=").append(channel);
        }
        return sb.toString();
    }
}
