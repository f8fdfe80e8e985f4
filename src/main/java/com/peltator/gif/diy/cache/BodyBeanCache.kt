/*
 * Keeps one shared map from outline url to Outline. The put calls fill it, and callers read it
 * back by url or take the entry whose key was inserted first.
 */
package com.peltator.gif.diy.cache

import com.peltator.gif.diy.bean.Outline

/**
 * 缓冲的素材图
 */
object BodyBeanCache {
    private val bodyBeanCache = LinkedHashMap<String, Outline>(16)

    fun putListCache(outlines: List<Outline>){
        for (outline in outlines) {
            // A later outline with the same url replaces the earlier one and keeps its original
            // insertion place.
            bodyBeanCache[outline.url] = outline
        }
    }

    fun putCache(outline: Outline) {
        bodyBeanCache[outline.url] = outline
    }

    fun putDefaultCache(outline: Outline) {
        bodyBeanCache[""] = outline
    }

    fun getCache(url:String):Outline? {
        return bodyBeanCache[url]
    }

    fun getRandomOutLine():Outline? {
        return bodyBeanCache[bodyBeanCache.keys.first()]
    }


}
