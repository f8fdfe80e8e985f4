/*
 * Pairs a source path with an output path and optional cut parameters.
 */
package com.peltator.gif.bean

import java.io.Serializable

data class MaterialBean(var originPath: String, var newPath: String = "", var cutParams: CutParams? = null) : Serializable
