/*
 * A two-Float callback object that ignores both arguments and returns nothing.
 */
package app.cursor

object IgnoreArgsFunction: Function2<Float,Float,Unit> {
    override fun invoke(x: Float, y: Float) {

    }
}
