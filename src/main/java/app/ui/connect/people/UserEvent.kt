/*
 * Records a user's name and whether they joined or left.
 */
package app.ui.connect.people

class UserEvent(val username: String, val joined: Boolean) {
    override fun toString(): String {
        return "{username = $username join = $joined}"
    }
}
