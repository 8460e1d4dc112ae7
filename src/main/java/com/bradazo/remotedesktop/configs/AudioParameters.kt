/*
 * Holds two audio permission flags; equals compares both, and since equal flags print the same
 * text, equal instances also hash alike.
 */
package com.bradazo.remotedesktop.configs

class AudioParameters(
    val canHear : Boolean,
    val canSpeak: Boolean
){
    override fun equals(other: Any?): Boolean {
        if (other !is AudioParameters) return false
        return canHear == other.canHear && canSpeak == other.canSpeak
    }

    override fun hashCode() = toString().hashCode()

    override fun toString() = "{canHear: $canHear, canSpeak: $canSpeak}"
}
