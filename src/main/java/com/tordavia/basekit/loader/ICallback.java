/*
 * Reports a load's outcome: the loaded resource or a failure message.
 */
package com.tordavia.basekit.loader;

public interface ICallback<Bitmap> {

    void onSuccess(Bitmap resource);

    void onFailed(String message);

}
