/*
 * Which scroll gesture, if any, is in progress.
 */
package app.cursor

enum class ScrollMode {
    NONE,
    SCROLL,
    ZOOM
}
