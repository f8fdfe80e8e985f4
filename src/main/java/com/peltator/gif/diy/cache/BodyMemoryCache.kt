/*
 * Returns the bitmap stored under a randomly chosen key of the inherited cache. It records that
 * key in randomUrl so callers can tell which entry was picked.
 */
package com.peltator.gif.diy.cache

import android.graphics.Bitmap
import com.orhanobut.logger.Logger
import com.peltator.gif.cache.LRULimitedMemoryCache

object BodyMemoryCache : LRULimitedMemoryCache(),ICache {

    var randomUrl = ""

    override fun randomBitmap(): Bitmap? {
        // The keys are copied into a set before random() picks one of them.
        val keys = softCache.keys.toSet()
        if (keys.isEmpty()) return null
        randomUrl = keys.random()
        Logger.d(randomUrl)
        val value = softCache[randomUrl]
        return value?.get()
    }
}
