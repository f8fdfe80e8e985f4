/*
 * Picks the GifMaker that handles a save request, first by save type and then, for GIF saves, by
 * the way of saving.
 */
package com.peltator.gif.result.magic

import com.peltator.gif.result.status.SaveTypeStatus
import com.peltator.gif.result.status.SaveWaysStatus
import com.peltator.gif.ui.activity.GifResultActivity

/**
 * gif合成器的工厂
 */
class GifMakerFactory {
    companion object {
        fun createGifMarker(view:GifResultActivity,
                            saveTypeStatus: SaveTypeStatus,
                            saveWaysStatus: SaveWaysStatus): GifMaker {
            // The frame type always gets GifFrameMarker, whatever saveWaysStatus holds.
            if (saveTypeStatus == SaveTypeStatus.FRAMETYPE) {
                return GifFrameMarker(view)
            } else if (saveTypeStatus == SaveTypeStatus.GIFTYPE) {
                when (saveWaysStatus) {
                    SaveWaysStatus.SIZE -> {
                        return GifSizeMaker(view)
                    } SaveWaysStatus.PIXEL -> {
                        return GifPixelMaker(view)
                    } SaveWaysStatus.DEFINITION -> {
                        return GifDefinitionMaker(view)
                    }
                }
            }
            // Reached for any other save type, or a save way that none of the branches above
            // matches, so the definition maker is the fallback.
            return GifDefinitionMaker(view)
        }
    }

}
