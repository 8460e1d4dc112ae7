/*
 * Merges the client and server event callbacks so that one implementer can handle both sides.
 */
package com.bradazo.remotedesktop.bridge

import com.bradazo.remotedesktop.bridge.clientControl.ClientEventInterface
import com.bradazo.remotedesktop.bridge.serverControl.ServerEventInterface

interface EventInterface :
    ClientEventInterface,
    ServerEventInterface
