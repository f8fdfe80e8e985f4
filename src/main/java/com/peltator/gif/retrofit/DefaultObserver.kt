/*
 * Adapts RxJava's DefaultObserver to two callbacks: each emitted item goes to onSuccess, an error
 * to onFailure, and completion is ignored.
 */
package com.peltator.gif.retrofit

abstract class DefaultObserver<T> : io.reactivex.observers.DefaultObserver<T>() {
    abstract fun onSuccess(result: T)

    abstract fun onFailure(e: Throwable)

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        onFailure(e)
    }

    override fun onComplete() {}
}
