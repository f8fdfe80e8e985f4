/*
 * Keeps a lazily created list of observers and calls update on each of them, in the order they
 * were added, for every notified message.
 */
package com.peltator.gif.utils

import java.util.ArrayList

class ConcreteObservable : Observable {

    private var observers: ArrayList<Observer>? = null

    override fun addObserver(observer: Observer) {
        if (observers == null) {
            observers = ArrayList()
        }
        observers?.let {
            it.add(observer)
        }
    }

    override fun removeObserver(observer: Observer) {
        observers?.let {
            if (it.size > 0)
                it.remove(observer)
        }
    }

    /**
     * Does nothing when no observer has been added yet or all have been removed.
     */
    override fun notifyObservers(obj: EventMsg) {
        observers?.let {
            if (it.size <= 0)
                return
            it.forEach {
                it.update(obj)
            }
        }
    }
}
