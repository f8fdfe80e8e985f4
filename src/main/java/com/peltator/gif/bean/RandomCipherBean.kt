/*
 * Pairs a mutable availability flag with an optional, nullable list of strings.
 */
package com.peltator.gif.bean

data class RandomCipherBean(
    var avaliable: Boolean,
    var list: List<String>?
) {

}
