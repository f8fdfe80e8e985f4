package com.ixdetro.adsdk.net;

import androidx.annotation.NonNull;

/**
 * http interface for proccess byte response
 */

public interface HttpCallbackBytesListener {
    /**
     * Receives the raw response body; failures go to onError instead.
     */
    void onFinish(@NonNull byte[] response);
    void onError(@NonNull Exception e);
}
