package com.peltator.gif.cache

import android.graphics.Bitmap
import java.lang.ref.Reference
import java.lang.ref.SoftReference
import java.util.Collections

/**
 * 位图内存缓存：每张位图以软引用记在 [softCache]（按 url 取、随机取都从这里），
 * 另按最近使用顺序以强引用留住不超过 [sizeLimit] 字节的位图，超出时放掉最久未用的强引用。
 */
open class LRULimitedMemoryCache(private val sizeLimit: Int = DEFAULT_SIZE_LIMIT) {

    companion object {
        /** 强引用部分的默认上限：16M */
        const val DEFAULT_SIZE_LIMIT = 16 * 1024 * 1024
    }

    protected val softCache: MutableMap<String, Reference<Bitmap>> =
        Collections.synchronizedMap(LinkedHashMap<String, Reference<Bitmap>>())

    /** 访问顺序的 LinkedHashMap：第一个即最久未用 */
    private val hardCache = LinkedHashMap<String, Bitmap>(16, 0.75f, true)
    private var hardSize = 0

    open operator fun get(key: String): Bitmap? {
        synchronized(hardCache) {
            hardCache[key]?.let { return it }
        }
        return softCache[key]?.get()
    }

    open fun put(key: String, value: Bitmap): Boolean {
        softCache[key] = SoftReference(value)
        val size = sizeOf(value)
        synchronized(hardCache) {
            hardCache.remove(key)?.let { hardSize -= sizeOf(it) }
            if (size > sizeLimit) return false
            while (hardSize + size > sizeLimit && hardCache.isNotEmpty()) {
                val eldest = hardCache.keys.first()
                hardCache.remove(eldest)?.let { hardSize -= sizeOf(it) }
            }
            hardCache[key] = value
            hardSize += size
        }
        return true
    }

    open fun remove(key: String): Bitmap? {
        synchronized(hardCache) {
            hardCache.remove(key)?.let { hardSize -= sizeOf(it) }
        }
        return softCache.remove(key)?.get()
    }

    open fun clear() {
        synchronized(hardCache) {
            hardCache.clear()
            hardSize = 0
        }
        softCache.clear()
    }

    protected open fun sizeOf(value: Bitmap): Int = value.rowBytes * value.height
}
