/*
 * Pairs an id with a sound flag that is false unless given.
 */
package com.bradazo.remotedesktop.configs

class ClientVoiceContext(
    val id : String,
    val isSound : Boolean = false
) {
    override fun toString(): String {
        return "ClientVoiceContext: {id: $id, isSound: $isSound}"
    }
}
