package com.peltator.gif.utils

/**
 * 类类型名称 : Observer
 * 类类型简介 : 标准观察者模式的Observer接口
 */
interface Observer {
    /**
     * Receives each EventMsg passed to an Observable's notifyObservers.
     */
    fun update(obj: EventMsg)
}
