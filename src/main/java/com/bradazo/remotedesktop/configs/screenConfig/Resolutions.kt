/*
 * Width, height and label; isValid requires both dimensions to be nonzero.
 */
package com.bradazo.remotedesktop.configs.screenConfig

class Resolutions(val x: Int, val y: Int, val description: String) {
    fun isValid(): Boolean = x != 0 && y != 0
}
