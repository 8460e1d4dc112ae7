/*
 * Callback reporting a disconnect with its reason code, error number and message.
 */
package com.bradazo.remotedesktop.bridge

import com.bradazo.remotedesktop.configs.ClientDisconnectReasonCode

interface ErrorEventInterface {
    fun onError(
        reason: ClientDisconnectReasonCode,
        error: Int,
        msg: String,
    )
}
