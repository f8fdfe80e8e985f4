/*
 * Looks up or queues a OneClick record for each tag and returns that record's check result.
 */
package com.common.component.utils

object AntiShake {
    private val queue = LimitQueue<OneClick>(20)

    fun check(`object`: Any?): Boolean {
        // A null object makes the tag the calling method's name.
        val tag = `object`?.toString() ?: Thread.currentThread().stackTrace[2].methodName
        for (click in queue.getArrayList()) {
            if (click.methodName == tag) {
                return click.check()
            }
        }
        val oneClick = OneClick(tag)
        queue.offer(oneClick)
        return oneClick.check()
    }
}
