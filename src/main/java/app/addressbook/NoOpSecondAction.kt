/*
 * Second action that does nothing, also typed as () -> Unit.
 */
package app.addressbook

object NoOpSecondAction : () -> Unit {
    override fun invoke() {}
}
