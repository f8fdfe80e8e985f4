package com.ixdetro.adsdk.listener;

/**
 * A interface {@link OnAlertListener} for alert dialog.
 */

public interface OnAlertListener {

	/**
	 * Determine event
	 */
    void onAlertOk();

	/**
	 * Cancel the event
	 */
    void onAlertCancel();
	
}
