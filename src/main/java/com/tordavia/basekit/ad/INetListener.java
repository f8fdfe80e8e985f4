/*
 * Receives the parsed ad list after a list request, or a failure notice.
 */
package com.tordavia.basekit.ad;

import java.util.List;

public interface INetListener {
    void onSuccess(List<AdvertisementEntity> adList);

    void onFailure();
}
