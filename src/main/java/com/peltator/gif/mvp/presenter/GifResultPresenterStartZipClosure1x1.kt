package com.peltator.gif.mvp.presenter

import kotlinx.coroutines.CoroutineScope

/**
 * Zips the GIF folder into the destination path; on failure the presenter's job is cancelled.
 */
internal class GifResultPresenterStartZipClosure1x1(
    private val presenter: GifResultPresenter,
    private val mGifPath: String,
    private val desPath: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception, CancellationException included since it is an Exception, cancels the
        // presenter's whole job rather than only this block.
        try {
            presenter.zipFold(mGifPath, desPath)
        } catch (e: Exception) {
            presenter.job.cancel()
        }
    }
}
