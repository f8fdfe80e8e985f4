/*
 * Holds one process-wide RequestManager and forwards permission requests to it after checking that
 * the options and listener are non-null.
 */
package com.tordavia.basekit;

import android.content.Context;

import com.tordavia.basekit.permisson.RequestListener;
import com.tordavia.basekit.permisson.RequestManager;
import com.tordavia.basekit.permisson.RequestOptions;

/**
 * =========== 权限管理类 ===========
 */
public class PermissionKit {

    /**
     * Created lazily with double-checked locking on the class.
     */
    private static PermissionKit mInstance;
    private RequestManager mRequestManager;

    private PermissionKit(final Context context) {
        // The application context keeps the singleton from holding an Activity, and only the
        // context from the first getInstance call is used.
        mRequestManager = new RequestManager(context.getApplicationContext());
    }

    public static PermissionKit getInstance(final Context context) {
        if (mInstance == null) {
            synchronized (PermissionKit.class) {
                if (mInstance == null)
                    mInstance = new PermissionKit(context);
            }
        }
        return mInstance;
    }

    /**
     * Fails fast with NullPointerException before anything reaches the manager.
     */
    public void request(final RequestOptions options, final RequestListener requestListener) {
        if (options == null)
            throw new NullPointerException("RequestOptions is null...");
        if (requestListener == null)
            throw new NullPointerException("RequestListener is null...");

        mRequestManager.request(options, requestListener);
    }

    public RequestManager getRequestManager() {
        return mRequestManager;
    }

}
