/*
 * Caches bitmaps by key in two layers. Every put stores a soft reference. Bitmaps that fit the
 * byte limit also enter a strong, access-ordered map, whose total is kept under sizeLimit by
 * evicting the least recently used entries. get checks the strong map first and falls back to the
 * soft reference, which the GC may already have cleared. The strong map and cacheSize are guarded
 * by locking hardCache, while the soft map is synchronized on its own.
 */
package com.peltator.gif.cache

import android.graphics.Bitmap
import java.lang.ref.Reference
import java.lang.ref.SoftReference
import java.util.Collections
import java.util.LinkedHashMap

/**
 * 位图内存缓存：所有位图以软引用存于 [softCache]；另以强引用按最近使用顺序保留，
 * 总字节数超过 [sizeLimit] 时丢掉最久未用的强引用（软引用仍在，内存紧张时由 GC 回收）。
 */
open class LRULimitedMemoryCache(private val sizeLimit: Int = defaultSizeLimit()) {

    protected val softCache: MutableMap<String, Reference<Bitmap>> =
        Collections.synchronizedMap(LinkedHashMap<String, Reference<Bitmap>>())

    /**
     * accessOrder true: every get or put moves the key to the end, so the iterator's first entry
     * is the least recently used.
     */
    private val hardCache = LinkedHashMap<String, Bitmap>(16, 0.75f, true)
    private var cacheSize = 0

    open operator fun get(key: String): Bitmap? {
        synchronized(hardCache) {
            hardCache[key]?.let { return it }
        }
        return softCache[key]?.get()
    }

    open fun put(key: String, value: Bitmap): Boolean {
        val valueSize = sizeOf(value)
        var putSuccessfully = false
        synchronized(hardCache) {
            // A bitmap larger than the whole limit skips the strong map and makes put return
            // false, but it is still stored softly below.
            if (valueSize <= sizeLimit) {
                // Replacing a key subtracts the old bitmap's size first, so cacheSize counts each
                // key once.
                hardCache.remove(key)?.let { cacheSize -= sizeOf(it) }
                // Example: limit 100 holding A=60 (oldest) and B=30; putting C=40 gives 90+40 >
                // 100, so A is evicted, leaving 30+40 = 70.
                while (cacheSize + valueSize > sizeLimit && hardCache.isNotEmpty()) {
                    val eldest = hardCache.entries.iterator().next()
                    cacheSize -= sizeOf(eldest.value)
                    hardCache.remove(eldest.key)
                }
                hardCache[key] = value
                cacheSize += valueSize
                putSuccessfully = true
            }
        }
        softCache[key] = SoftReference(value)
        return putSuccessfully
    }

    open fun remove(key: String): Bitmap? {
        synchronized(hardCache) {
            hardCache.remove(key)?.let { cacheSize -= sizeOf(it) }
        }
        return softCache.remove(key)?.get()
    }

    /**
     * A copy, so callers can iterate while others put or remove. It may list keys whose soft
     * referent is already gone.
     */
    open fun keys(): Collection<String> = HashSet(softCache.keys)

    open fun clear() {
        synchronized(hardCache) {
            hardCache.clear()
            cacheSize = 0
        }
        softCache.clear()
    }

    /**
     * rowBytes × height: a 100×100 ARGB_8888 bitmap counts 400 × 100 = 40,000 bytes.
     */
    protected open fun sizeOf(value: Bitmap): Int = value.rowBytes * value.height

    companion object {
        /**
         * One eighth of the maximum heap, capped at Int.MAX_VALUE so toInt cannot overflow.
         */
        private fun defaultSizeLimit(): Int =
            (Runtime.getRuntime().maxMemory() / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    }
}
