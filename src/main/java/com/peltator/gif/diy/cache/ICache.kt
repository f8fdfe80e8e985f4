/*
 * Declares one method that draws a random bitmap, or null, from a cache.
 */
package com.peltator.gif.diy.cache

import android.graphics.Bitmap

interface ICache {

    fun randomBitmap(): Bitmap?
}
