package com.bradazo.remotedesktop.configs

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Connection errors.
 */
enum class ConnectionErrorCode(val code : Int) {
    /**
     * Also the fallback for unknown codes, so getError(0) and a miss both yield Unspecified.
     */
    Unspecified(0),
    /** Internal connection error. */
    Internal (2001),
    /** Another start request already exists or connection is already exist. */
    ExclusiveConnectIsImpossible(2002),
    /** Exclusive connection is not possible because clients other than the one requesting exclusive connection exist. */
    OtherClientsExist(2003),
    /** Client supports older encryption version. */
    OutOfDateEncryption(2004),
    /** Connection is disabled. */
    Disabled(2005),
    /** Only one outgoing connection allowed. */
    OutConnExists(2006),
    /** Connection was refused by user. */
    UserRefused(2007),
    /** Connection was banned by server. */
    Banned(2008),
    /** Server failed to provide itself name to the gateway. */
    MissingComputerName(2009),
    /** Only one instant meeting is allowed. */
    MeetingIsInProgress(2010),
    /** Instant meeting version is outdated in the viewer. */
    OutOfDateMeeting(2011),
    OutOfDate(2012);


    companion object {
        /**
         * Codes must stay unique; on a duplicate, associateBy keeps the last entry and the earlier
         * one is never returned.
         */
        private val map = values().associateBy(ConnectionErrorCode::code)
        /**
         * Unknown codes are reported to Crashlytics, then mapped to Unspecified.
         */
        fun getError(code: Int) = map[code] ?: run {
            FirebaseCrashlytics.getInstance().recordException(IllegalArgumentException("Unknown ConnectionErrorCode: $code"))
            Unspecified
        }
    }
}
