package com.ixdetro.adsdk.listener;

/**
 * A interface {@link OnSplashListener} for splash ad.
 */

public interface OnSplashListener {

	/**
	 * when the ad loads successfully
	 */
	public void onAdLoad();

	/**
	 * when the ad tick
	 * 
	 * @param millisUntilFinished  by millis
	 */
	public void onAdTick(long millisUntilFinished);

	/**
	 * when the ad dismissed
	 */
	public void onAdDismiss();

	/**
	 * when the ad load failed
	 */
	public void onAdFail();
	
}
