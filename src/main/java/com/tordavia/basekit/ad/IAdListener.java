/*
 * Receives an ad to display through showAd, plus success, error and recapture notices.
 */
package com.tordavia.basekit.ad;

import android.content.Context;

public interface IAdListener {
    void showAd(Context context, AdvertisementEntity adEntity);

    void onSuccess(AdvertisementEntity adEntity);

    void onError();

    void onRecapture();
}
