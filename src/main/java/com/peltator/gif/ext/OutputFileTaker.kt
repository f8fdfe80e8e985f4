package com.peltator.gif.ext

import java.io.File

/**
 * Holds an optional output file.
 *
 * @property file file?
 */
private class OutputFileTaker(var file: File? = null) {
}
