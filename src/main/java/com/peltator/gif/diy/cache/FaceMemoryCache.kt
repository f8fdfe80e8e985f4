/*
 * Returns the bitmap under a random key of the inherited cache, or null when the cache is empty or
 * the stored reference yields nothing.
 */
package com.peltator.gif.diy.cache

import android.graphics.Bitmap
import com.peltator.gif.cache.LRULimitedMemoryCache

object FaceMemoryCache : LRULimitedMemoryCache(),ICache {

    override fun randomBitmap(): Bitmap? {
        if (softCache.isEmpty()) {
            return null
        }
        val value = softCache[softCache.keys.toSet().random()]
        return value?.get()
    }
}
