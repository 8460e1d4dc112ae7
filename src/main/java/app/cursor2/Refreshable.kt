/*
 * Declares one no-argument refresh callback for implementers to define.
 */
package app.cursor2

interface Refreshable {
    fun refresh()
}
