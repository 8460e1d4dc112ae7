/*
 * Action that does nothing, for places that need a () -> Unit.
 */
package app.addressbook

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
