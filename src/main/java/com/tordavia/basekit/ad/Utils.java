/*
 * Turns a JSON ad response into a list of AdvertisementEntity objects. parseAdList reads the
 * top-level object and requires a code of 0. It then maps each object in the "res" array field by
 * field onto a new entity, flattening the nested "cnt" counters and joining the "position" array
 * into one comma-separated string. Malformed JSON, a non-zero code, or a missing or empty "res"
 * array each yield an empty list rather than an exception.
 */
package com.tordavia.basekit.ad;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {

    /**
     * Returns a new ArrayList whose entries keep the order of the "res" array. Elements that are
     * not JSON objects are skipped, so the list can be shorter than the array.
     */
    static List<AdvertisementEntity> parseAdList(final String adData) {
        final List<AdvertisementEntity> mAdList = new ArrayList<>();

        JSONObject dataObj = null;
        try {
            dataObj = new JSONObject(adData);
        } catch (JSONException e) {
            // Malformed input is only logged: dataObj stays null and the method falls through to
            // return the empty list.
            ThrowableExtension.printStackTrace(e);
        }
        if (dataObj != null) {
            // optInt gives 0 for a missing or non-numeric code, so a response without "code" is
            // treated as success.
            final int code = dataObj.optInt("code");
            // success
            if (code == 0) {
                final JSONArray adArray = dataObj.optJSONArray("res");

                if (adArray != null && adArray.length() > 0) {
                    for (int i = 0; i < adArray.length(); i++) {
                        final JSONObject adClip = adArray.optJSONObject(i);
                        if (adClip != null) {
                            final AdvertisementEntity advertisementEntity = new AdvertisementEntity();
                            // optString and optInt never throw, so a missing field becomes an
                            // empty string or 0 on the entity.
                            advertisementEntity.setClickUrl(adClip.optString("clickurl"));
                            advertisementEntity.setAppIcon(adClip.optString("icon"));
                            advertisementEntity.setAppRank(adClip.optInt("rank"));
                            advertisementEntity.setId(adClip.optString("_id"));
                            advertisementEntity.setViewUrl(adClip.optString("viewurl"));
                            advertisementEntity.setImgHeight(adClip.optInt("imgHeight"));
                            advertisementEntity.setAppLogo(adClip.optString("logo"));
                            advertisementEntity.setAppDesc(adClip.optString("desc"));
                            final JSONObject cntObj = adClip.optJSONObject("cnt");
                            // Without a "cnt" object, the ins, view and click values are never set
                            // on the entity.
                            if (cntObj != null) {
                                advertisementEntity.setIns(cntObj.optString("ins"));
                                advertisementEntity.setViewCount(cntObj.optInt("view"));
                                advertisementEntity.setClickCount(cntObj.optInt("clk"));
                            }
                            advertisementEntity.setImgWidth(adClip.optInt("imgWidth"));
                            advertisementEntity.setWebADUrl(adClip.optString("webadurl"));
                            advertisementEntity.setTargetUrl(adClip.optString("target"));
                            advertisementEntity.setPackageName(adClip.optString("package"));
                            advertisementEntity.setAppTitle(adClip.optString("title"));

                            final JSONArray positionArray = adClip.optJSONArray("position");
                            StringBuilder positions = new StringBuilder();
                            // Separators go only between elements, so ["top","feed"] becomes
                            // "top,feed", and a missing or empty array gives an empty string.
                            if (positionArray != null && positionArray.length() > 0) {
                                for (int k = 0; k < positionArray.length(); k++) {
                                    positions.append(positionArray.optString(k));
                                    if (k < (positionArray.length() - 1)) {
                                        positions.append(",");
                                    }
                                }
                            }
                            advertisementEntity.setPositions(positions.toString());
                            advertisementEntity.setScheme(adClip.optString("scheme"));
                            advertisementEntity.setType(adClip.optString("type"));
                            mAdList.add(advertisementEntity);
                        }
                    }
                }
            }
        }

        return mAdList;
    }

}
