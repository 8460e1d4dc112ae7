package com.bradazo.remotedesktop.configs

/**
 * The codes are grouped in ranges with gaps: 0-13 are connection and client steps, 20-23 are
 * unattended access, 50/60/70 are loss and restore events, and 100-700 are client UI prompts.
 */
enum class State(val state: Int) {
    // Common states.
    /// <summary>
    /// Disconnected from the server.
    /// </summary>
    Disconnected(0),

    /// <summary>
    /// Establishing the connection.
    /// </summary>
    ConnectionInProgress(1),

    /// <summary>
    /// Connected to the server.
    /// </summary>
    Connected(2),

    /// <summary>
    /// Registration in progress.
    /// </summary>
    RegisterInProgress(3),

    // Server-specific states.
    Registered(4),

    // Client-specific states.
    ClientConnectionInProgress(5),

    /// <summary>
    /// Client socket is allocated.
    /// </summary>
    ClientConnected(6),

    /// <summary>
    /// Client key request is in progress.
    /// </summary>
    ClientKeyRequestInProgress(7),

    /// <summary>
    /// Client key is received and encoding transport is enabled.
    /// </summary>
    ClientKeyAccepted(8),

    /// <summary>
    /// Client login is in progress.
    /// </summary>
    ClientLoginInProgress(9),

    /// <summary>
    /// Login succeeded.
    /// </summary>
    ClientLoggedIn(10),

    /// <summary>
    /// Client is started.
    /// </summary>
    ClientStarted(11),

    /// <summary>
    /// Loading remote screen is in progress (after the key is applied).
    /// </summary>
    ClientPaused(12),

    /// <summary>
    /// Redirection is in progress.
    /// </summary>
    ClientRedirectionInProgress(13),

    /// <summary>
    /// Unattended access flow in progress.
    /// </summary>
    ClientUnattendedAccessRequestInProgress(20),

    /// <summary>
    /// Remote start on server side is in progress.
    /// </summary>
    ClientUnattendedAccessRemoteStartInProgress(21),

    /// <summary>
    /// Remote screen is displayed.
    /// </summary>
    ClientUnattendedAccessRemoteStarted(22),

    /// <summary>
    /// Waiting for connection to redirection server when remote control server was shut down.
    /// </summary>
    ClientUnattendedRegisterAfterSrvShutdownInProgress(23),

    /// <summary>
    /// Server connection is lost (automatic reconnect follows).
    /// </summary>
    ServerConnectionLost(50),

    /// <summary>
    /// Internet connection is lost (waiting for next connection attempt).
    /// </summary>
    NetworkConnectionLost(60),

    /// <summary>
    /// Internet connection is restored.
    /// </summary>
    NetworkConnectionEstablished(70),

    // Client specific UI states.

    /// <summary>
    /// Prompt for PIN code.
    /// </summary>
    ClientWaitPin(100),

    /// <summary>
    /// Prompt for a custom password (only in Unattended Access).
    /// </summary>
    ClientWaitCustomPassword(200),

    /// <summary>
    /// Prompt for choosing connection path (online with 2FA, by passcode etc.).
    /// </summary>
    ClientUnattendedAccessWaitChoosingWayOfConnection(300),

    /// <summary>
    /// Prompt for 2FA code (account connection).
    /// </summary>
    ClientWait2FaCode(400),

    /// <summary>
    /// Prompt for 2FA code (UA passcode connection).
    /// </summary>
    ClientWaitSvUa2FaCode(500),

    /// <summary>
    /// Unattended access flow which can be managed from client side.
    /// </summary>
    ClientUnattendedAccessManageEntranceMode(600),

    /// <summary>
    /// The state of UA flow intended to change connection path from client side.
    /// </summary>
    ClientUnattendedAccessSelectConnectionPath(700);

    companion object {
        /**
         * associateBy keeps the last constant for a repeated key, so each state value must stay
         * unique for getState to give back the matching constant.
         */
        private val map: Map<Int, State> = values().associateBy { it.state }
        /**
         * An unrecognised code reads as Disconnected rather than null, so callers always get a
         * usable state.
         */
        fun getState(state: Int): State {
            return map[state] ?: Disconnected
        }
    }
}
