/*
 * Helpers for trimming a file name and appending a zip extension.
 */
package com.peltator.gif.ext

fun String.clipLast(): String {
    // For example, "a.gif" gives "a."; with no dot, lastIndexOf is -1, so the result is empty.
    return substring(0, lastIndexOf(".") + 1)
}

fun String.addZipLast(): String {
    return this + "zip"
}
