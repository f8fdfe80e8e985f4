// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served here):
// the callback of a QQ login or QQ API call, with the members the app calls.
package com.tencent.tauth;

public interface IUiListener {
    /** the call succeeded; the response (a JSONObject for QQ, or what the caller hands on) */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
