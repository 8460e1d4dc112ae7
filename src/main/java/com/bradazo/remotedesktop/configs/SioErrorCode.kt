/*
 * Converts integer Sio error codes into enum values. The codes are grouped by range: 10 to 14 for
 * id and version checks, 100 to 103 for invitations, and 200 to 201 for file transfer.
 */
package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

enum class SioErrorCode(val code: Int) {
    None(0), InternalError(1), ServerIdUndefined(10), ServerIdDuplicated(11), ServerIdInvalid(12),
    ServerIsOutOfDate(13), ClientIsOutOfDate(14), InvitingServerIdNotFound(100), InvitationInvalid(101),
    InvitationNotValidUntil(102), InvitationExpired(103), FileTransferServerNotFound(200),
    FileTransferClientNotFound(201);

    companion object {
        private val map = values().associateBy(SioErrorCode::code);
        fun getError(code: Int): SioErrorCode {
            val v = map[code];
            if (v == null) {
                FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Unknown SioErrorCode: $code"));
            }
            // An unrecognised code is logged to Crashlytics first, then mapped to None, the same
            // value that code 0 gives.
            return v ?: None;
        }
    }
}
