/*
 * Callback interface whose one method takes no arguments and returns nothing.
 */
package com.peltator.gif.interfaces

interface DoShareOrSaveListener {

    fun doShareOrSave()
}
