/*
 * Contract for GIF makers: build a GIF, save the chosen frames, and release the view.
 */
package com.peltator.gif.result.magic

import java.util.ArrayList

/**
 * gif的合成器
 */
interface GifMaker {
  fun makeGif(params:GifMakeParams)
  fun saveFrames(selectedFrames:ArrayList<String>)
  fun detachView()
}
