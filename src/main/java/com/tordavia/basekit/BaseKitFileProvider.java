/*
 * Subclasses FileProvider unchanged, giving the kit its own provider class name.
 */
package com.tordavia.basekit;

import androidx.core.content.FileProvider;

public class BaseKitFileProvider extends FileProvider {
}
