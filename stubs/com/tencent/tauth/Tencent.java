// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (the SDK is not served here): a plain
// sign-in stand-in. It keeps the QQ session the app sets (openid, access token, expiry). There is no
// QQ client, so login() opens nothing and a login never succeeds on its own: a login result only
// comes in through onActivityResultData (the way the QQ client hands it back to the app's Activity),
// as a JSON response in the extra KEY_RESPONSE of a RESULT_OK intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final String TAG = "Tencent";
    /** request code of the QQ login's result */
    public static final int REQUEST_LOGIN = 11101;
    /** the intent extra that carries the JSON response of a login */
    public static final String KEY_RESPONSE = "key_response";

    private static final Map<String, Tencent> INSTANCES = new HashMap<>();

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        String key = appId == null ? "" : appId;
        Tencent tencent = INSTANCES.get(key);
        if (tencent == null) {
            tencent = new Tencent(key);
            INSTANCES.put(key, tencent);
        }
        return tencent;
    }

    public String getAppId() {
        return qqToken.getAppId();
    }

    public String getOpenId() {
        return qqToken.getOpenId();
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    public String getAccessToken() {
        return qqToken.getAccessToken();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public boolean isSessionValid() {
        return qqToken.isSessionValid();
    }

    public void logout(Context context) {
        qqToken.clear();
    }

    /**
     * Starts a QQ login. Without a QQ client nothing is opened here; the result can only arrive
     * through onActivityResultData. Returns 0 (started).
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "login(" + scope + "): no QQ client here, waiting for a result through onActivityResultData");
        return 0;
    }

    /**
     * Hands a login result (the Activity's onActivityResult) to the listener: a JSON response in
     * KEY_RESPONSE completes it, RESULT_CANCELED or no data cancels it, a broken response is an error.
     * Returns false when the result is not a QQ login's.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(KEY_RESPONSE) == null) {
            listener.onCancel();
            return true;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "the login response is not JSON", response));
        }
        return true;
    }
}
