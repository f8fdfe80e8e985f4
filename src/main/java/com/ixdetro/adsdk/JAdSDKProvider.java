package com.ixdetro.adsdk;

import androidx.core.content.FileProvider;

/**
 * 设置android.support.v4.content.FileProvider
 */
public class JAdSDKProvider extends FileProvider {
}
