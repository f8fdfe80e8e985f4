package com.ixdetro.adsdk.listener;

/**
 * A abstract class {@link OnInterstitialListener} for interstitial ad.
 */

public abstract class OnInterstitialListener {

	/**
	 * when the ad loads successfully
	 */
	public abstract void onAdLoaded();

	/**
	 * when the ad loads failed
	 * 
	 * @param errorCode the error code
	 */
	public abstract void onAdFailedToLoad(int errorCode);

	/**
	 * when the ad closed
	 */
	public void onAdClosed() {

	}
	
	/**
	 * when the ad leaves the application
	 */
	public void onAdLeftApplication() {
		
	}
	
	/**
	 * when the ad opened
	 */
	public void onAdOpened() {
		
	}

	/**
	 * when the ad clicked
	 */
	public void onAdClicked() {

	}

	/**
	 * when the ad impresission
	 */
	public void onAdImpression() {

	}
	
}
