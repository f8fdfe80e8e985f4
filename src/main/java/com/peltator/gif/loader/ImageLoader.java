/*
 * Loads a String URL into an ImageView through Glide, and does nothing when the view is null or
 * the URL is null or empty.
 */
package com.peltator.gif.loader;

import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixdetro.adsdk.loader.ILoaderProxy;
import com.bumptech.glide.Glide;

public class ImageLoader implements ILoaderProxy {
	@Override
	public void loadImage(@Nullable ImageView imageView, @Nullable String url) {
		if (imageView != null && !TextUtils.isEmpty(url)) {
			Glide.with(imageView).load(url).into(imageView);
		}
	}
}
