/*
 * Holds mutable dx, dy and scale floats and implements java.io.Serializable.
 */
package com.peltator.gif.bean

import java.io.Serializable

data class GestureConfig(var dx: Float, var dy: Float, var scale: Float) : Serializable {
}
