/*
 * Shares text, images or a video file to a chosen third-party app, or to the system chooser, by
 * building and launching an Android send intent. Callers get a ShareConfig from getBuilder(), fill
 * it with chained setters, and call launch(). launch() copies its values into the static fields of
 * ShareHelper and then calls shareImage or shareVideo, which read those fields. Each launch
 * overwrites every field, so nothing is carried over from the previous share. getComponentName
 * maps the platform id to a fixed target activity, and isInstalled decides whether that target can
 * be used.
 */
package com.common.component.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.common.component.base.BaseApplication;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {

    /** 微信 */
    public static final int WECHAT = 1;
    /** 微信朋友圈 */
    public static final int WECHAT_TIMELINE = 2;
    /** QQ */
    public static final int QQ = 3;
    /** QQ空间 */
    public static final int QZONE = 4;
    /** 微博 */
    public static final int SINA = 5;
    /** Instagram */
    public static final int INSTAGRAM = 6;
    /** Facebook */
    public static final int FACEBOOK = 7;
    /** whatsApp */
    public static final int WHATSAPP = 8;
    /** twitter */
    public static final int TWITTER = 9;
    /** gmail */
    public static final int GMAIL = 10;
    /** 快手 */
    public static final int KUAI_SHOU = 11;
    /** 系统分享 */
    public static final int SYSTEMSHARE = 12;

    /** 图片 */
    public static final int IMAGE = 0x0100;
    /** 视频 */
    public static final int VIDEO = 0x0101;

    /**
     * Lets lint check that only the listed platform ids reach ShareConfig.to(); the check is at
     * compile time only, since the retention is SOURCE.
     */
    @IntDef({ WECHAT, WECHAT_TIMELINE, QQ, QZONE, SINA, INSTAGRAM, FACEBOOK, WHATSAPP, TWITTER, GMAIL, KUAI_SHOU, SYSTEMSHARE })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Platform {
    }

    /**
     * The IMAGE and VIDEO values lie outside the range of the platform ids, so the two kinds
     * cannot be confused; launch() treats any value other than VIDEO as an image share.
     */
    @IntDef({ IMAGE, VIDEO })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    /**
     * Zero means no target was chosen, and both share methods then return without doing anything.
     */
    private static int platform;

    /**
     * Null, rather than empty, marks a text-only share; launch() stores null whenever the
     * builder's list is empty.
     */
    private static ArrayList<Uri> picUris;

    private static String appName;

    private static String fileType;

    private static String videoPath;

    private static String contentTitle;

    //文本内容
    private static String contentDesc;

    /**
     * Returns the explicit activity for the current platform, or null if that app's package is not
     * installed. SYSTEMSHARE and unknown ids match no case, so they also return null, which makes
     * the callers fall back to a chooser.
     */
    private static ComponentName getComponentName(@NonNull Context context) {
        ComponentName comp = null;
        switch (platform) {
            case WECHAT:
                comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                if (!isInstalled(context, "com.tencent.mm"))
                    comp = null;
                break;
            case WECHAT_TIMELINE:
                comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                if (!isInstalled(context, "com.tencent.mm"))
                    comp = null;
                break;
            case QQ:
                comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

                if (!isInstalled(context, "com.tencent.mobileqq"))
                    comp = null;
                break;
            case QZONE:
                comp = new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
                if (!isInstalled(context, "com.qzone"))
                    comp = null;
                break;
            case SINA:
                comp = new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity");
                if (!isInstalled(context, "com.sina.weibo"))
                    comp = null;
                break;
            case INSTAGRAM:
                comp = new ComponentName("com.instagram.android", "com.instagram.share.common.ShareHandlerActivity");
                if (!isInstalled(context, "com.instagram.android"))
                    comp = null;

                break;
            case FACEBOOK:
                comp = new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
                if (!isInstalled(context, "com.facebook.katana"))
                    comp = null;
                break;
            case WHATSAPP:
                comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                if (!isInstalled(context, "com.whatsapp"))
                    comp = null;
                break;
            case TWITTER:
                comp = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerShareActivity");
                if (!isInstalled(context, "com.twitter.android"))
                    comp = null;
                break;
            case GMAIL:
                comp = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal");
                if (!isInstalled(context, "com.google.android.gm"))
                    comp = null;
                break;
            case KUAI_SHOU:
                comp = new ComponentName("com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity");
                if (!isInstalled(context, "com.smile.gifmaker"))
                    comp = null;
                break;
        }
        return comp;
    }

    private static boolean isSimpleText() {
        return picUris == null;
    }

    private static boolean isSingleFile() {
        return picUris != null && picUris.size() == 1;
    }

    /**
     * Shares text, or one or more stream URIs, depending on picUris. The target must be installed
     * unless the platform is SYSTEMSHARE, which always goes through a chooser titled with appName.
     */
    public static void shareImage(@NonNull Context context) {
        if (context == null)
            return;
        if (platform == 0)
            return;
        Intent intent = new Intent();
        ComponentName comp = getComponentName(context);

        // A null component is expected only for SYSTEMSHARE. For any other platform it means the
        // app is missing, so the user sees a toast and nothing is launched.
        if (comp == null && platform != SYSTEMSHARE) {
            Toast.makeText(BaseApplication.getApplication(), "应用未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        if (platform == SINA) {
            intent.setPackage("com.sina.weibo");
        }

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // In the text path, ACTION_SEND and the text extras are set only when contentDesc is
        // non-null; a title alone adds only EXTRA_TITLE.
        if (isSimpleText()) {
            Log.e("refresh", "share text *****");
            intent.setType("text/*");
            if (contentTitle != null) {
                intent.putExtra(Intent.EXTRA_TITLE, contentTitle);
            }
            if (contentDesc != null) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, contentDesc);
                intent.putExtra("Kdescription", contentDesc);
            }
        } else {
            if (fileType != null) {
                intent.setType(fileType);
            } else {
                intent.setType("*/*");
            }
            // One URI is sent as a single EXTRA_STREAM with ACTION_SEND. Two or more go as a list
            // with ACTION_SEND_MULTIPLE, for example two URIs produce one extra holding both.
            if (isSingleFile()) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, picUris.get(0));
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, picUris);
            }
        }

        // NEW_TASK lets a non-Activity context start the target. The read grant lets the receiving
        // app open the shared URIs.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (comp != null) {
            intent.setComponent(comp);
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, appName == null ? "分享到" : appName));
        }
    }

    /**
     * Shares the single file at videoPath, which must be non-null because it is passed to new
     * File. The file is turned into a Uri by FileUtils before it goes into EXTRA_STREAM.
     */
    public static void shareVideo(@NonNull Context context) {
        if (context == null)
            return;
        if (platform == 0)
            return;
        Intent intent = new Intent();
        ComponentName comp = getComponentName(context);
        if (comp == null && platform != SYSTEMSHARE) {
            Toast.makeText(BaseApplication.getApplication(), "应用未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        if (platform == SINA) {
            intent.setPackage("com.sina.weibo");
        }

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        if (fileType != null) {
            intent.setType(fileType);
        } else {
            intent.setType("*/*");
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileUtils.INSTANCE.getUriForFile(context, new File(videoPath)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (comp != null) {
            intent.setComponent(comp);
            // Even when an explicit component is found, the intent is wrapped in a chooser titled
            // with a fixed caption.
            context.startActivity(Intent.createChooser(intent, "分享"));
        } else {
            context.startActivity(Intent.createChooser(intent, appName == null ? "分享到" : appName));
        }
    }

    public static ShareConfig getBuilder() {
        return new ShareConfig();
    }

    /**
     * Collects share options on an instance and publishes them to ShareHelper only in launch(), so
     * a config can be built up without affecting a share that is already in progress.
     */
    public static class ShareConfig {
        private Context context = null;
        private String appName = null;
        /**
         * Starts as an empty list so that addImageUri can append without a prior setPicUris call.
         */
        private ArrayList<Uri> picUris = new ArrayList<>();
        private String fileType = null;
        private String contentTitle = null;
        private String contentDesc = null;
        private int platform = 0;
        private String videoPath = null;

        public ShareConfig from(Context context) {
            this.context = context;
            return this;
        }

        public ShareConfig to(@Platform int platform) {
            this.platform = platform;
            return this;
        }

        public ShareConfig setContentDesc(String contentDesc) {
            this.contentDesc = contentDesc;
            return this;
        }

        public ShareConfig setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        /**
         * Replaces the list that addImageUri fills, so URIs added earlier are dropped.
         */
        public ShareConfig setPicUris(ArrayList<Uri> picUris) {
            this.picUris = picUris;
            return this;
        }

        public ShareConfig setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public ShareConfig addImageUri(Uri uri) {
            picUris.add(uri);
            return this;
        }

        public ShareConfig setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public ShareConfig setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        /**
         * Copies every option into the static fields before dispatching, because the share methods
         * read only those fields. A builder with no URIs becomes a text share.
         */
        public void launch(@Type int type) {
            ShareHelper.appName = appName;
            ShareHelper.contentTitle = contentTitle;
            ShareHelper.platform = platform;
            ShareHelper.contentDesc = contentDesc;
            if (picUris.size() > 0)
                ShareHelper.picUris = picUris;
            else
                ShareHelper.picUris = null;
            ShareHelper.fileType = fileType;
            ShareHelper.videoPath = videoPath;
            if (type == VIDEO) {
                ShareHelper.shareVideo(context);
            } else {
                ShareHelper.shareImage(context);
            }
        }
    }

    /**
     * Scans the full list of installed packages for an exact name match; passing flag 0 asks for
     * no extra package details. An empty or null list yields false.
     */
    private static boolean isInstalled(@NonNull Context context, String packageName) {
        PackageManager pn = context.getPackageManager();
        List<PackageInfo> packageInfos = pn.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
