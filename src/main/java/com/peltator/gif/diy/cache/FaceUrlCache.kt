/*
 * Holds face urls in a shared list that keeps duplicates and returns a random one, or an empty
 * string when none are stored.
 */
package com.peltator.gif.diy.cache

import kotlin.random.Random

object FaceUrlCache {
    val faceUrls = ArrayList<String>()
    fun putFaceUrl(faceUrl:String){
        faceUrls.add(faceUrl)
    }

    fun putFaceCacheLists(faces:ArrayList<String>){
        faceUrls.addAll(faces)
    }

    fun getRandomFaceUrl():String{
        val random = Random.Default
        if (faceUrls.isEmpty()) return ""
        return faceUrls[random.nextInt(faceUrls.size)]
    }
}
