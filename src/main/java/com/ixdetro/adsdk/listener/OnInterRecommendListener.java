package com.ixdetro.adsdk.listener;

/**
 * A abstract class {@link OnInterRecommendListener} for recommend intersitital ad.
 */

public abstract class OnInterRecommendListener {

	/**
	 * when the ad loads successfully
	 */
	public abstract void onAdLoad();

	/**
	 * when the ad load failed
	 */
	public abstract void onAdFail();

	/**
	 * when the ad clicked
	 */
	public void onAdClicked() {

	}

	/**
	 * when the ad dismiss
	 */
	public void onAdClosed() {

	}
	
}
