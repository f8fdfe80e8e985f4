/*
 * Stores one RestoreModel per position and replays the model saved at a given position onto a
 * StickerLayoutView. Saving again at the same position overwrites the earlier model.
 */
package com.peltator.gif.diy.restore

import com.orhanobut.logger.Logger
import com.peltator.gif.diy.view.StickerLayoutView

class RestoreManager {

    val restores = LinkedHashMap<Int,RestoreModel>()
    var currentPos = 1

    fun saveRestoreModel(position:Int,restoreModel: RestoreModel){
        restores[position] = restoreModel
    }

    /**
     * 根据position 恢复图像
     */
    fun restoreByPosition(position: Int,stickerLayoutView: StickerLayoutView){
        // Positions with no saved model are ignored.
        restores[position]?.restore(stickerLayoutView)
    }

    /**
     * Lists the cutImage of each model in the order positions were first saved, because a
     * LinkedHashMap keeps its original order when a value is overwritten.
     */
    fun generateImageLists():ArrayList<String>{
        val lists = ArrayList<String>()
        for (restore in restores.values) {
            Logger.d(restore)
            lists.add(restore.cutImage)
        }
        return lists
    }


}
