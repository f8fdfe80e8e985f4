/*
 * Default IAdListener whose showAd opens AdvertisementActivity for the ad, with the other
 * callbacks left empty.
 */
package com.tordavia.basekit.ad;

import android.content.Context;

public class SimpleAdListener implements IAdListener {

    @Override
    public void showAd(Context context, AdvertisementEntity adEntity) {

        // A null ad makes launch refetch the list instead of opening a screen.
        AdvertisementActivity.launch(context, adEntity);
    }

    @Override
    public void onSuccess(AdvertisementEntity adEntity) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onRecapture() {

    }
}
