/*
 * A bounded FIFO over a LinkedList: offer drops the oldest element once the size reaches limit, so
 * with limit 3, offering 1, 2, 3, 4 leaves 2, 3, 4. Lowering the limit with setLimitedSize removes
 * nothing at once; each later offer drops just one element.
 */
package com.common.component.utils

import java.util.ArrayList
import java.util.LinkedList

class LimitQueue<E>(size: Int) {

    private val linkedList = LinkedList<E>()

    var limit = size
        private set

    /**
     * getFirst and getLast throw NoSuchElementException on an empty queue.
     */
    fun getLast(): E = linkedList.last

    fun getFirst(): E = linkedList.first

    fun getArrayList(): ArrayList<E> {
        val list = ArrayList<E>()
        val listSize = linkedList.size
        if (listSize > 0) {
            for (i in 0 until listSize) {
                list.add(linkedList[i])
            }
        }
        return list
    }

    fun offer(e: E) {
        // 如果限制和达到了上限，就移除最老的一个值
        if (linkedList.size >= limit) {
            linkedList.poll()
        }
        linkedList.offer(e)
    }

    operator fun get(position: Int) = linkedList[position]

    fun setLimitedSize(size: Int) {
        limit = size
    }

    fun size() = linkedList.size

    override fun toString(): String {
        val sb = StringBuilder()
        val listSize = linkedList.size
        if (listSize > 0) {
            for (i in 0 until listSize) {
                sb.append(linkedList[i]).append(" ")
            }
        }
        return sb.toString()
    }
}
