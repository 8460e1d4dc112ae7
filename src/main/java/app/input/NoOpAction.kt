/*
 * A no-argument callback that does nothing, used as a default handler.
 */
package app.input

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
