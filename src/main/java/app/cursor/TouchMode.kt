/*
 * Which touch gesture, if any, is active: drag or zoom.
 */
package app.cursor

enum class TouchMode {
    NONE,
    DRAG,
    ZOOM
}
