package com.peltator.gif.mvp.presenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * Zips the GIF folder into the destination path; on failure the loading closes and this zip is cancelled
 * (the presenter's job, which later zips run in, is kept).
 */
internal class GifResultPresenterStartZipClosure1x1(
    private val presenter: GifResultPresenter,
    private val mGifPath: String,
    private val desPath: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            presenter.zipFold(mGifPath, desPath)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { presenter.mRootView?.dismissLoading() }
            scope.cancel()
        }
    }
}
