/*
 * Holds one remote client's connection: its id, whether it may take control, its system identity
 * and its audio rights, and equals compares all four fields.
 */
package com.bradazo.remotedesktop.configs

class AlienConnection(
    val cliendId : String ,
    val controlEnabled : Boolean,
    val clientIdentity : SystemInfo,
    val audio : AudioParameters
) {
    override fun equals(other: Any?): Boolean {
        if (other !is AlienConnection) return false
        return cliendId == other.cliendId && controlEnabled == other.controlEnabled &&
                clientIdentity == other.clientIdentity && audio == other.audio
    }

    /**
     * Hashes the toString text, which prints the same four fields that equals compares.
     */
    override fun hashCode() = toString().hashCode()

    override fun toString() = "{clientId: $cliendId, \n" +
            "controlEnabled: $controlEnabled, \n" +
            "clientIndentity: $clientIdentity, \n" +
            "audio: $audio,"
}
