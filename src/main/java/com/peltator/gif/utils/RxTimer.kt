/*
 * Drives frame playback with an RxJava interval. Each tick is mapped to a frame index inside a
 * window set by setProgress and passed to onEmit; onComplete runs after take ticks and onError
 * runs on failure. Builder collects the interval settings and callbacks, which init copies into
 * the timer. start, stop, pause and resume share the disposable and the isStarted, isPause,
 * pauseTake and resumeTake fields: pauseTake records the last emitted frame, pause turns it into
 * resumeTake, and resume starts a fresh interval offset by it. Calling start while paused discards
 * that position through restart.
 */
package com.peltator.gif.utils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 *     desc   : RxJava间隔定时器
 *
 */
class RxTimer private constructor(builder: Builder) {

    private var onEmit: Consumer<Int>? = null

    private var onComplete: Action? = null

    private var onError: Consumer<Throwable>? = null

    private var disposable: Disposable? = null

    private var unit: TimeUnit? = null

    private var period: Long = 0

    private var initialDelay: Long = 0

    private var take: Long = 0

    private var isStarted: Boolean = false

    private var isPause: Boolean = false

    /**
     * Last frame index emitted, updated inside the map step on an IO thread.
     */
    private var pauseTake: Int = 0

    /**
     * Offset that resume adds to the tick count; it is set by pause or passed in explicitly.
     */
    private var resumeTake: Int = 0

    /**
     * Fractions of frameCount that bound the played window; 0 and 1 cover every frame.
     */
    private var mStartProgress: Float = 0.0f

    private var mEndProgress: Float = 1.0f

    //帧数
    private var frameCount = 1

    /**
     * Takes effect on the next tick, because the map step reads these fields each time it runs.
     */
    fun setProgress(startProgress: Float, endProgress: Float) {
        mStartProgress = startProgress
        mEndProgress = endProgress
    }

    fun isPause(): Boolean {
        return isPause
    }

    /**
     * 是否正在计时
     */
    fun isPlaying(): Boolean {
        // True only while an interval subscription is live and the timer is not paused.
        return !isPause && disposable != null && !disposable!!.isDisposed
    }

    fun restart(): RxTimer {
        stop()
        return start()
    }

    fun start(): RxTimer {
        // A paused timer is stopped, which clears the pause state, and then started again from the
        // window start.
        if (isPause) return restart()
        if (disposable == null || disposable!!.isDisposed) {
            disposable =
                    Observable.interval(initialDelay, period, unit)
                            .subscribeOn(Schedulers.io())
                            .take(take)
                            .map { aLong ->
                                val start = Math.min((frameCount * mStartProgress).toInt(), frameCount - 1)
                                // Window bounds: frameCount 10 with progress 0.2 to 0.5 gives
                                // start 2 and end ceil(5.0) = 5, so frame is 4 and ticks 0, 1, 2,
                                // 3, 4 map to frames 2, 3, 4, 5, 2. Both bounds are capped at
                                // frameCount - 1.
                                val end = Math.min(Math.ceil((frameCount * mEndProgress).toDouble()).toFloat().toInt(), frameCount - 1)
                                val frame = end - start + 1
                                // pauseTake is written before the frame is emitted, so pause can
                                // capture where playback stopped.
                                pauseTake = (aLong % frame).toInt() + start
                                pauseTake
                            }
                            .doOnSubscribe { disposable -> isStarted = true }
                            .observeOn(Schedulers.io())
                            .subscribe({ integer -> onEmit?.accept(integer) },
                                    { throwable -> onError?.accept(throwable) },
                                    { onComplete?.run() })
        }
        return this
    }

    /**
     * Disposing stops further onEmit and onComplete calls; stopping from a paused state also
     * clears the saved position.
     */
    fun stop() {
        if (disposable != null) {
            disposable!!.dispose()
            disposable = null
        }
        if (isPause) {
            cleanPauseState()
        }
    }

    /**
     * 暂停播放
     */
    fun pause(resumeTake: Int = -1) {
        // When the timer is already paused or was never started, only a given resumeTake is
        // recorded and no subscription is touched.
        if (isPause || !isStarted) {
            if (resumeTake >= 0)
                this.resumeTake = resumeTake
            return
        }
        // stop runs before isPause is set, so it does not clear the pause state being entered.
        stop()
        isPause = true
        // A negative argument keeps the last emitted frame as the resume point.
        if (resumeTake >= 0)
            this.resumeTake = resumeTake
        else
            this.resumeTake = pauseTake
    }

    /**
     * 恢复播放
     */
    fun resume() {
        if (!isPause) return

        isPause = false
        if (disposable == null || disposable!!.isDisposed) {
            disposable = Observable.interval(initialDelay, period, unit)
                    .subscribeOn(Schedulers.io())
                    .take(take)
                    .map { aLong ->
                        val start = Math.min((frameCount * mStartProgress).toInt(), frameCount - 1)
                        val end = Math.min(Math.ceil((frameCount * mEndProgress).toDouble()).toFloat().toInt(), frameCount - 1)
                        // resumeTake is clamped into the window and added to the tick count. With
                        // frameCount 10 and full progress, start is 0 and end is 9, and a
                        // resumeTake of 4 makes the ticks emit 4, 5, 6 and so on, wrapping after
                        // 9.
                        resumeTake = Math.min(end, Math.max(start, resumeTake))
                        pauseTake = ((aLong + resumeTake) % (end - start + 1)).toInt() + start
                        pauseTake
                    }
                    .observeOn(Schedulers.io())
                    .subscribe({ integer -> onEmit?.accept(integer) },
                            { throwable ->
                                cleanPauseState()
                                // Errors and completion both clear the pause state and isStarted,
                                // so a later pause is ignored until start runs again.
                                onError?.accept(throwable)
                            },
                            {
                                cleanPauseState()
                                onComplete?.run()
                            })
        }
    }

    /**
     * Resets both frame markers to 0 and marks the timer as not started.
     */
    private fun cleanPauseState() {
        isPause = false
        resumeTake = 0
        pauseTake = resumeTake
        isStarted = false
    }

    /**
     * Returns a fresh Builder that does not carry this timer's settings.
     */
    fun builder(): Builder {
        return Builder()
    }

    class Builder {

        /**
         * Defaults are 60 ticks, zero period and delay, one frame, and seconds as the unit.
         */
        var take: Long = 60

        var period: Long = 0

        var initialDelay: Long = 0

        var frameCount = 1

        var unit: TimeUnit = TimeUnit.SECONDS

        var onComplete: Action? = null

        var onEmit: Consumer<Int>? = null

        var onError: Consumer<Throwable>? = null

        fun take(take: Long): Builder {
            this.take = take
            return this
        }

        /**
         * Int arguments are widened to Long for Observable.interval.
         */
        fun period(period: Int): Builder {
            this.period = period.toLong()
            return this
        }

        fun frameCount(frameCount: Int): Builder {
            this.frameCount = frameCount
            return this
        }

        fun initialDelay(initialDelay: Int): Builder {
            this.initialDelay = initialDelay.toLong()
            return this
        }

        fun unit(unit: TimeUnit): Builder {
            this.unit = unit
            return this
        }

        fun onComplete(onComplete: Action?): Builder {
            this.onComplete = onComplete
            return this
        }

        fun onEmit(onEmit: Consumer<Int>): Builder {
            this.onEmit = onEmit
            return this
        }

        fun onError(onError: Consumer<Throwable>): Builder {
            this.onError = onError
            return this
        }

        fun build(): RxTimer {
            return RxTimer(this)
        }
    }

    init {
        take = builder.take
        period = builder.period
        frameCount = builder.frameCount
        initialDelay = builder.initialDelay
        unit = builder.unit
        onComplete = builder.onComplete
        onEmit = builder.onEmit
        onError = builder.onError
    }
}
