/*
 * Subject side of the observer pair, letting Observer instances register, unregister and receive
 * an EventMsg.
 */
package com.peltator.gif.utils

/**
 * 类类型名称 : Observable
 * 类类型简介 : 标准观察者模式的Observable接口
 */
interface Observable {

    fun addObserver(observer: Observer)

    fun removeObserver(observer: Observer)

    /**
     * 通知所有的Observer
     */
    fun notifyObservers(obj: EventMsg)
}
