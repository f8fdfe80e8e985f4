package com.ixdetro.adsdk.net;

import androidx.annotation.NonNull;

/**
 * http interface for proccess string response
 */

public interface HttpCallbackStringListener {
    /**
     * Receives the response body as text; failures go to onError instead.
     */
    void onFinish(@NonNull String response);
    void onError(@NonNull Exception e);
}
