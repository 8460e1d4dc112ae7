package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Common errors
 */
enum class ErrorCode(val code : Int){
    /**
     * Zero doubles as the fallback for unknown codes, which is why getErrorCodeType answers 0
     * before any lookup.
     */
    Unspecified(0),
    /** Shared space, shared or session objects getters, disconnect and send errors, app updater errors, creation of
     * stream shared space object client and server callbacks as well as connection, key exchange and registration
     * errors are represented by this error code.
     */
    Internal(1001),
    /** Inbound connections are disabled.*/
    Disabled(1002),
    /** Target computer is specified by its local (LAN and VPN) address and port, but it was not possible to connect
     * insecurely for some reason.
     * If the error occurs on the client side it means that server either rejected the connection or the connection
     * attempt timed out.
     * If the error occurs on the server side it means that an error occurred when trying to accept the incoming
     * connection or the connection was dropped by the client for some reason.
     */
    InsecureConnection(1003),
    /** Computer denied incoming connection either because user rejected connection in unattended mode
     * explicitly or old connection was not terminated yet.
     */
    AnotherConnectionExists(1004),
    /** Session not created yet, etc. */
    NotReady(1005),
    /** Provided user login and password was not valid. */
    InvalidCredentials(1006),
    /** User denied to connect using insecure channel and incoming connection
     * was terminated by the client.
     */
    SecureConnection(1007),
    /**
     * Names are shown through errorMessage, e.g. this one reads "Client version is out of date".
     */
    ClientVersionIsOutOfDate(1008),
    LoginFailed(1009),
    Banned(1010),
    Login2FaFailed(1011),
    /** \brief Session was refused by local user (or timed out). */
    UserRefused(1100),
    /** \brief UAC case processing failed. */
    OtherUserCaseProcessingFailed(1101),
    CloseRunningAppFailed(1102),
    /* \brief Evaluation of the app server session failed (for example, app server failed to read the RSA key). */
    SessionEvalFailed(1103),
    AppStartFailed(1104),
    /** Sending the app server registration message to the primary service failed or primary service rejected the message. */
    AppServerRegistrationFailed(1105),
    /** App server failed to register within the timeout. */
    AppServerRegistrationTimeoutExpired(1106),
    /// ClService is not supported.
    ClNotSupported(1200),
    ClServiceUnavailable(1201),
    /// Unattended Access is disabled.
    ClDisabled(1202),
    /** \brief Failed to login to UAC or to Service (incorrect password, invalid token, etc.). */
    ClUnauthorizedAccess(1204),
    ClPwrShellVersionIsOutOfDate (1205),
    /** \brief Cannot start null terminated or zero size downloader command. */
    ClAppStartFailed(1206);

    companion object {
        /**
         * Keyed by code, not ordinal: reordering entries is harmless, renumbering changes lookups.
         * Codes must be unique or associateBy keeps only the last.
         */
        private val map = values().associateBy(ErrorCode::code)
        /**
         * Any code without an entry, such as 1203, is reported to Crashlytics and returns
         * Unspecified instead of throwing.
         */
        fun getError(code: Int) = map[code] ?: run {
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Unknown ErrorCode: $code"))
            Unspecified
        }
    }
}
