/*
 * Maps the integer category of an error to one of six kinds; getError reports any unknown number
 * to Crashlytics and falls back to Error.
 */
package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

enum class ErrorCodeType(val type : Int) {
    Error(0),
    Connection(1),
    KeyError(2),
    LoginError(3),
    ClientDisconnectReason(4),
    Sio(5);


    companion object {
        private val map = values().associateBy(ErrorCodeType::type)
        fun getError(type: Int) = map[type] ?: run {
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Unknown ErrorCodeType: $type"))
            Error
        }
    }
}
