/*
 * Callback reporting either that permissions were granted or which were denied.
 */
package com.tordavia.basekit.permisson;

import java.util.List;

public interface RequestListener {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
