/*
 * Collects text strings in a shared list and returns a random one, falling back to a fixed phrase
 * while the list is empty.
 */
package com.peltator.gif.diy.cache

import com.orhanobut.logger.Logger
import java.util.Random

object DiyTextCache {

    val texts = ArrayList<String>()

    fun putText(text:String){
        texts.add(text)
    }

    fun getRandomText():String{
        if (texts.size == 0) {
            return "花花世界迷人眼"
        }
        // For example, 3 stored texts give an index of 0, 1 or 2.
        val randomInt = Random().nextInt(texts.size)
        Logger.d(randomInt)
        return texts[randomInt]
    }

    fun cleanTexts(){
        texts.clear()
    }
}
