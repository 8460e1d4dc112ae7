/*
 * Converts login error codes into enum values. Any code other than 0, 4001 and 4002 is recorded in
 * Crashlytics and returned as Unspecified.
 */
package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

/// Login error code.
enum class LoginErrorCode(val code: Int) {
    Unspecified(0), Internal(4001), Failed(4002);

    companion object {
        private val map = values().associateBy(LoginErrorCode::code)
        fun getError(code: Int): LoginErrorCode {
            val v = map[code];
            if (v == null) {
                FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Unknown LoginErrorCode: $code"));
            }
            return v ?: Unspecified;
        }
    }
}
