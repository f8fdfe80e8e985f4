/*
 * Extension functions on StickerView that build animated GifSticker objects from lists of frame
 * images and place them on the view, plus helpers that attach an operation listener. The three
 * loaders share one pattern. They build the sticker inside an RxJava map on the io scheduler, then
 * switch to the main thread, add the sticker to the view, and only after that call
 * bindStickerView(this).startPlay(). The listener helpers each create an
 * OnStickerOperationListener, register it through setOnStickerOperationListener and return it. A
 * new listener is registered on every call.
 */
package com.peltator.gif.ext

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.common.component.utils.FileUtils
import com.common.component.utils.MyBitmapFactory
import com.peltator.gif.bean.StickerInfoBean
import com.peltator.gif.bean.TemplateStickerRecover
import com.peltator.gif.mvp.presenter.DownloadResult
import com.xiaopo.flying.sticker.GifSticker
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Rebuilds saved template stickers, one GifSticker per entry with a non-empty image path list,
 * restoring frames, timing, flutter data and the saved transform matrix. No error consumer is
 * passed to subscribe, so an exception thrown in map ends the stream, skips the remaining entries
 * and goes to RxJavaPlugins.onError.
 */
fun StickerView.recoveryTemplateStickers(
    materialSize: Int,
    stickerInfoList: List<TemplateStickerRecover>
) {
    Observable.fromIterable(stickerInfoList)
        .filter { !it.imgPathList.isNullOrEmpty() }
        .map { stickerInfo ->
            val imgPathList = stickerInfo.imgPathList
            // Repeats the filter's check so that the local imgPathList is smart-cast to a non-null
            // list in the else branch. Returning null from an RxJava 2 map is rejected with a
            // NullPointerException, so this branch must stay unreachable.
            if (imgPathList.isNullOrEmpty()) {
                return@map null
            } else {
                GifSticker(
                    context,
                    imgPathList,
                    stickerInfo.imageDelay
                ).apply {
                    setStickerType(4)
                    setStickerPath(stickerInfo.stickerPath)
                    setFromFlutter(stickerInfo.isFlutterSticker)
                    setFlutterParamsJson(stickerInfo.flutterParamJson)
                    setDuration(stickerInfo.startFrame, stickerInfo.endFrame)
                    // Progress is the frame position as a fraction of materialSize scaled to
                    // 0..10000. For example, startFrame 30 and endFrame 90 with materialSize 120
                    // give 2500 and 7500. With materialSize 0, a non-zero frame divides to
                    // Infinity, which toLong turns into Long.MAX_VALUE, and 0/0 gives NaN, which
                    // becomes 0.
                    setProgress(
                        (stickerInfo.startFrame.toFloat() / materialSize * 10000).toLong(),
                        (stickerInfo.endFrame.toFloat() / materialSize * 10000).toLong()
                    )
                    // Flags the sticker as restored rather than newly created.
                    isRecover = true
                    // Loads the saved values into the sticker's own matrix, then hands that same
                    // matrix back through setMatrix so the sticker applies the restored transform.
                    matrix.apply {
                        setValues(stickerInfo.floatArray)
                        setMatrix(this)
                    }
                }
            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // Stickers whose image list ended up empty are dropped here, so they are never added
            // and never played.
            if (it != null && it.imageList.isNotEmpty()) {
                addSticker(it)
                it.bindStickerView(this).startPlay()
            }
        }
}

/**
 * Rebuilds stickers from downloaded frame folders. Each folder's files are sorted by name to form
 * the frame order, and each sticker is positioned through addTemplateSticker using the canvas and
 * view sizes stored in its StickerInfoBean.
 */
fun StickerView.recoveryDownloadStickers(
    materialSize: Int,
    stickerInfoList: List<DownloadResult>
) {
    Observable.fromIterable(stickerInfoList)
        .map { stickerInfo ->
            val frameDirPath = stickerInfo.imageDir!!
            val frameList =
                FileUtils.orderByName(File(frameDirPath).listFiles()).map { it.absolutePath }
            val bean = stickerInfo.stickerInfo
            // An empty list stands for "nothing to add", because RxJava 2 cannot emit null. The
            // subscriber below treats the list as zero or one pair.
            if (frameList.isEmpty() || bean == null) {
                return@map emptyList<Pair<StickerInfoBean, GifSticker>>()
            } else {
                listOf(bean to createGifSticker(
                    context,
                    frameDirPath,
                    frameList,
                    materialSize,
                    bean
                ))
            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            // Takes the single pair if there is one and skips stickers that hold no frames.
            it.firstOrNull()?.takeIf { pair -> pair.second.imageList.isNotEmpty() }?.also { stickerInfo ->
                val stickerBean = stickerInfo.first
                val sticker = stickerInfo.second
                // Uses stickerScaleW when either enlarged dimension is 0.0. Otherwise the scale is
                // the ratio of enlarged width to view width. For example, wkcStickerViewEnlargeW
                // 300 with wkcStickerViewW 150 gives 2.0. Only the width ratio is used, even when
                // the height was enlarged differently.
                val wkcScale =
                    if (stickerBean.wkcStickerViewEnlargeW == 0.0 || stickerBean.wkcStickerViewEnlargeH == 0.0) {
                        stickerBean.stickerScaleW
                    } else {
                        (stickerBean.wkcStickerViewEnlargeW / stickerBean.wkcStickerViewW)
                    }
                // Passes the canvas size, view size, computed scale, position and rotation so that
                // addTemplateSticker can map the stored layout onto this view.
                addTemplateSticker(
                    sticker,
                    stickerBean.canvasW,
                    stickerBean.canvasH,
                    stickerBean.wkcStickerViewW,
                    stickerBean.wkcStickerViewH,
                    wkcScale.toFloat(),
                    stickerBean.stickerX,
                    stickerBean.stickerY,
                    stickerBean.stickerRotate
                )
                // Playback starts only after the sticker has been added to the view.
                sticker.bindStickerView(this).startPlay()
            }
        }
}

/**
 * Builds a GifSticker for a downloaded frame folder, keeping its original speed and converting the
 * bean's start and end indices into a frame duration.
 */
private fun createGifSticker(
    context: Context,
    gifFrameFolder: String,
    frameList: List<String>,
    materialSize: Int,
    stickerInfo: StickerInfoBean
): GifSticker {
    var stickerDelay = stickerInfo.stickerDelay
    // A zero or negative delay is replaced by 1.0, so the sticker never receives a non-positive
    // frame delay.
    if (stickerDelay <= 0) {
        stickerDelay = 1.toDouble()
    }
    // The delay is multiplied by 1000 and truncated. For example, 0.04 gives 40 and the fallback
    // 1.0 gives 1000.
    return GifSticker(context, frameList, (stickerDelay * 1000).toInt()).apply {
        setKeepOriginalSpeed(true)
        setFromFlutter(stickerInfo.isTextSticker)
        setFlutterParamsJson(stickerInfo.flutterPara)
        setStickerType(4)
        setStickerPath(gifFrameFolder)
        // Start and end indices are multiplied by materialSize and truncated. For example, indices
        // 0.25 and 0.5 with materialSize 120 give a duration of 30 to 60. A negative index
        // therefore gives a negative bound.
        setDuration(
            (stickerInfo.stickerStartIndex * materialSize).toInt(),
            (stickerInfo.stickerEndIndex * materialSize).toInt()
        )
    }
}

/**
 * Decodes the given frame files off the main thread, adds and plays the resulting sticker, and
 * then always reports the outcome through onEnd on the main thread. The only exception is when map
 * throws, because no error consumer is passed.
 */
fun StickerView.addGifSticker(
    gifFrameFolder: String,
    frameList: List<String>,
    imageDelay: Double,
    frameDuration: Pair<Int, Int>,
    onEnd: (GifSticker?) -> Unit
) {
    Observable.just(frameList)
        .map {
            val drawables = ArrayList<Drawable>()
            for (f in it) {
                // Files that MyBitmapFactory fails to decode are skipped, so the sticker may hold
                // fewer frames than frameList, in the same relative order.
                val bitmap = MyBitmapFactory.decodeFile(f) ?: continue
                drawables.add(BitmapDrawable(resources, bitmap))
            }
            // If every file fails to decode, an empty list is emitted, and onEnd later receives
            // null.
            if (drawables.isEmpty()) {
                return@map emptyList<GifSticker>()
            } else {
                listOf(GifSticker(
                    drawables,
                    (1000 * imageDelay).toInt()
                ).apply {
                    setStickerType(4)
                    setStickerPath(gifFrameFolder)
                    setDuration(frameDuration.first, frameDuration.second)
                })
            }
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { result ->
            val gifSticker = result.firstOrNull()
            // The sticker is added and started before onEnd runs, so the callback sees it already
            // on the view and playing.
            gifSticker?.also { sticker ->
                addSticker(sticker)
                sticker.bindStickerView(this).startPlay()
            }
            // Called whether or not a sticker was created, with null meaning no frame could be
            // decoded.
            onEnd(gifSticker)
        }
}

/**
 * Registers a single listener that routes every operation event to its own lambda, and returns it.
 * Callers can pass only the callbacks they need by name and rely on the defaults for the rest.
 */
fun StickerView.addListener(
    onStickerAdded: (Sticker) -> Unit = StickerViewExtAddListenerClosure,
    onStickerClicked: (Sticker) -> Unit = StickerViewExtAddListenerClosure2,
    onStickerDeleted: (Sticker) -> Unit = StickerViewExtAddListenerClosure3,
    onStickerDragging: (Sticker?) -> Unit = StickerViewExtAddListenerClosure4,
    onStickerDragFinished: (Sticker) -> Unit = StickerViewExtAddListenerClosure5,
    onStickerTouchedDown: (Sticker?, Int) -> Unit = StickerViewExtAddListenerClosure6,
    onStickerZoomFinished: (Sticker) -> Unit = StickerViewExtAddListenerClosure7,
    onStickerFlipped: (Sticker) -> Unit = StickerViewExtAddListenerClosure8,
    onStickerDoubleTapped: (Sticker) -> Unit = StickerViewExtAddListenerClosure9,
    onStickerCopied: (Sticker) -> Unit = StickerViewExtAddListenerClosure10,
    onStickerEdit: (Sticker) -> Unit = StickerViewExtAddListenerClosure11,
    onStickerChanged: () -> Unit = StickerViewExtAddListenerClosure12
): StickerView.OnStickerOperationListener {
    // The arguments are passed in declaration order to StickerViewExtAddListenerListenerClosure.
    // Any reordering must match that constructor.
    return StickerViewExtAddListenerListenerClosure(
        onStickerAdded,
        onStickerClicked,
        onStickerDeleted,
        onStickerDragging,
        onStickerDragFinished,
        onStickerTouchedDown,
        onStickerZoomFinished,
        onStickerFlipped,
        onStickerDoubleTapped,
        onStickerCopied,
        onStickerEdit,
        onStickerChanged
    ).apply {
        // Registration happens inside apply, so the listener is already active by the time the
        // caller receives it.
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only sticker-added events to action. Every other callback in
 * the interface is implemented as a no-op.
 */
fun StickerView.doOnStickerAdded(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerAdded(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        // Registers the listener before returning it, so the caller holds a reference to the
        // listener that is active on the view.
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only click events, and ignores the rest of the interface.
 */
fun StickerView.doOnStickerClicked(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerClicked(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only deletion events, passing the deleted sticker to action.
 */
fun StickerView.doOnStickerDeleted(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerDeleted(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener for drag progress only. The sticker argument can be null and is passed to
 * action unchanged.
 */
fun StickerView.doOnStickerDragging(action: (Sticker?) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerDragging(sticker: Sticker?) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only the end of a drag.
 */
fun StickerView.doOnStickerDragFinished(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerDragFinished(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only the end of a zoom gesture, so action does not run during
 * intermediate zoom steps.
 */
fun StickerView.doOnStickerZoomFinished(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerZoomFinished(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener for touch-down events. Both the sticker, which may be null, and the
 * stickerIndex reported by the view are forwarded unchanged.
 */
fun StickerView.doOnStickerTouchedDown(action: (Sticker?, Int) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {
            action(sticker, stickerIndex)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only flip events.
 */
fun StickerView.doOnStickerFlipped(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerFlipped(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only double taps, so single clicks on the same sticker do not
 * reach action.
 */
fun StickerView.doOnStickerDoubleTapped(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerDoubleTapped(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener that forwards only copy events, passing the sticker received by
 * onStickerCopied.
 */
fun StickerView.doOnStickerCopied(action: (Sticker) -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerCopied(sticker: Sticker) {
            action(sticker)
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerChanged() {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}

/**
 * Registers a listener for the argument-less change event. Because no sticker is passed, action
 * must work out for itself what changed.
 */
fun StickerView.doOnStickerChanged(action: () -> Unit): StickerView.OnStickerOperationListener {
    return object : StickerView.OnStickerOperationListener {
        override fun onStickerChanged() {
            action()
        }

        override fun onStickerAdded(sticker: Sticker) {}

        override fun onStickerClicked(sticker: Sticker) {}

        override fun onStickerCopied(sticker: Sticker) {}

        override fun onStickerDeleted(sticker: Sticker) {}

        override fun onStickerDoubleTapped(sticker: Sticker) {}

        override fun onStickerDragFinished(sticker: Sticker) {}

        override fun onStickerDragging(sticker: Sticker?) {}

        override fun onStickerEdit(sticker: Sticker) {}

        override fun onStickerFlipped(sticker: Sticker) {}

        override fun onStickerTouchedDown(sticker: Sticker?, stickerIndex: Int) {}

        override fun onStickerZoomFinished(sticker: Sticker) {}
    }.apply {
        setOnStickerOperationListener(this)
    }
}
