/*
 * Maps invitation codes 0 and 1 to enum values; getType returns null for any other code.
 */
package com.bradazo.remotedesktop.configs

/// Type of invitation.
enum class InvitationType(val type: Int) {
    Invitation(0), Meeting(1);

    companion object {
        private val map = values().associateBy(InvitationType::type)
        fun getType(type: Int) = map[type]
    }
}
