package com.peltator.gif.mvp.model

/** A width and height (or any two ints), as the makers' calculateEncoderSize returns them. */
typealias IntPair = Pair<Int, Int>
