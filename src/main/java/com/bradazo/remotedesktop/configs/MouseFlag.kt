package com.bradazo.remotedesktop.configs

/// Flag of mouse events (position, click/release, wheel, double click).
enum class MouseFlag(val type: Int) {
    /**
     * Codes are explicit, so declaration order does not affect the type values.
     */
    No(0), Release(1), Press(2), DoubleClick(3), Wheel(4), Move(5);
}
