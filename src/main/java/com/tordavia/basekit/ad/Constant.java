/*
 * Preference key names shared by the ad model; the view count, click count and first-view time
 * keys get the ad id appended.
 */
package com.tordavia.basekit.ad;

interface Constant {
     String KEY_VIEW_COUNT = "key_view_count";
     String KEY_CLICK_COUNT = "key_click_count";
     String KEY_CLOSED_AD_LIST = "key_closed_ad_list";
     String KEY_FIRST_VIEW_TIME = "key_first_view_time";
     String KEY_AD_HAS_VIEW = "key_ad_has_view";
    
     String SP_DOWNLOAD_PATH = "sp_download_path";

     String HAS_NO_MORE_AD = "has_no_more_ad";
}
