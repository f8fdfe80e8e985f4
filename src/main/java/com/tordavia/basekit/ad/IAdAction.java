/*
 * Callbacks an ad screen makes for the ad it is currently showing.
 */
package com.tordavia.basekit.ad;

public interface IAdAction<T> {

    void onAdLoad(T adEntity);

    void onAdClick(T adEntity);

    void onAdClose(T adEntity);

    void onAdBackPressed(T adEntity);

    void onAdDestroy(T adEntity);

}
