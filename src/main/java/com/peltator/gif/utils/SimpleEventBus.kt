/*
 * A process-wide event bus. One lazily created instance forwards register, unregister and post to
 * a single ConcreteObservable, so publishers and subscribers only meet if both go through
 * getInstance.
 */
package com.peltator.gif.utils

/**
 * 应用内的简单事件总线：一个全局的 [ConcreteObservable]，观察者 register/unregister，post 发给全部观察者。
 */
class SimpleEventBus private constructor() {

    private val observable = ConcreteObservable()

    fun register(observer: Observer) {
        observable.addObserver(observer)
    }

    fun unregister(observer: Observer) {
        observable.removeObserver(observer)
    }

    fun post(msg: EventMsg) {
        observable.notifyObservers(msg)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still share one
         * instance.
         */
        private val sharedInstance by lazy { SimpleEventBus() }

        @JvmStatic
        fun getInstance(): SimpleEventBus = sharedInstance
    }
}
