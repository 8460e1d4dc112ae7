/*
 * Converts integer key request error codes into enum values. An unrecognised code is recorded in
 * Crashlytics as a non-fatal exception and then treated as Unspecified.
 */
package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

/// Key request error code.
enum class KeyErrorCode(val code: Int) {
    Unspecified(0), Internal(3001), InsecureExpected(3002), SecureExpected(3003),
    Declined(3004), KeyCannotBeEmpty(3050), KeyMustBeBase64(3060);

    companion object {
        private val map = values().associateBy(KeyErrorCode::code);
        fun getError(code: Int): KeyErrorCode {
            val v = map[code];
            if (v == null) {
                FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Unknown KeyErrorCode: $code"));
            }
            // For example, 3005 is logged and yields Unspecified, while 0 yields Unspecified
            // without logging.
            return v ?: Unspecified
        }
    }
}
