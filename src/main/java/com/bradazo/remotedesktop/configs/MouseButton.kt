/*
 * Numbers mouse buttons, from NoButton at 0 to BackButton at 4.
 */
package com.bradazo.remotedesktop.configs

enum class MouseButton(val type: Int) {
    NoButton(0), LeftButton(1), RightButton(2), MiddleButton(3), BackButton(4);
}
