// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (the SDK is not served here): a plain
// sign-in stand-in. QQ's user-info service can't be reached, so getUserInfo reports an error to the
// listener (the app keeps the login and just shows no QQ nickname or avatar).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(-1, "no valid QQ session", null));
            return;
        }
        listener.onError(new UiError(-2, "QQ user info service is not available", null));
    }
}
