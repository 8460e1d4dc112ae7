package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Connection disconnect reason.
 */
enum class ClientDisconnectReasonCode(val code : Int) {
    /**
     * Zero is also the fallback for unknown codes, so a lookup cannot tell code 0 from a miss.
     */
    Unspecified(0),
    /** Internal error. */
    InternalError(5001),
    /** OOB circumstances failure. */
    ConnParamsNotDefined(5002),
    /** OOB communication failure. */
    ConnReqFailed(5003),
    /** Key exchange timeout. */
    KeyReqFailed(5004),
    /** Key exchange failure. */
    KeyError(5005),
    /** Login failed because UAC login or an invitation password hash was not recognized . */
    LoginFailed(5006),
    /** Service login failed. */
    LoginFailedExt(5007),
    /** Password is required to connect to this computer. */
    MissingPassword(5008),
    /** Computer security key is required. */
    MissingSecurityKey (5009),
    /** Computer registration failed. */
    RegFailed(5010),
    /** Cannot send client request to ClR or Cl supporting service. */
    ServiceClientRegFailed(5011),
    /** Cannot send key request to ClR or Cl supporting service. */
    ServiceKeyReqFailed(5012),
    /** \brief Cannot start UAC application specified. */
    UaAppStartFailed(5013)     ,
    /** \brief Cannot send UacKeyRequest command. */
    UaReqFailed(5014),
    /** \brief Upgrade is required. */
    UpgradeRequired(5015),
    /** \brief Cannot send client request. */
    ClReqFailed(5016),
    /** \brief UAC login failed. */
    UaLoginFailed(5017),
    ServerIsOutOfDate(5018),
    Login2FaFailed(5019),
    /// Failed to login to UAC with 2FA credentials.
    UaLogin2FaFailed(5020),
    /**
     * The remote session cannot connect. This code and the next two are the app's own; the
     * current native side does not send them.
     */
    SessionCannotConnect(5021),
    /** The remote computer blocks incoming connections. */
    IncomingConnectionsForbidden(5022),
    /** The remote side refused encryption. */
    EncryptionDenied(5023),
    /** User terminates connection. */
    TerminatedByUser(5200),
    ReconnectionRequested(5201),
    SystemShutdown(5202),
    /** WinSock return the recv/send error [socket_last_error_code]. */
    ServerConnectionLost(5210),
    NetworkConnectionLost(5215);

    companion object {
        /**
         * Keyed by numeric code, so reordering entries is harmless; renumbering changes lookups,
         * and renaming changes the text errorMessage shows.
         */
        private val map = values().associateBy(ClientDisconnectReasonCode::code)
        /**
         * Never throws or returns null: an unknown code, e.g. 9999, is reported to Crashlytics and
         * mapped to Unspecified.
         */
        fun getError(code: Int) = map[code] ?: run {
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Unknown ClientDisconnectReasonCode: $code"))
            Unspecified
        }
    }
}
