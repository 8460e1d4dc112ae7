/*
 * Runnable that brings the presenter into line with the client control bridge. It first replays a
 * pending collapse and a missing expand on the presenter. It then copies the remote control,
 * microphone, speaker and active monitor state from the bridge into it.
 */
package app.bottomtoolbar.remotecontrol;

import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge;

import app.core.CoreServiceSingleton;

import java.util.Objects;

public final class StateSyncRunnable implements Runnable {
    public final RemoteControlPresenter owner;

    public StateSyncRunnable(RemoteControlPresenter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        RemoteControlPresenter owner = this.owner;
        // Each flag is changed before its matching call is made.
        if (owner.getCollapsed()) {
            owner.setCollapsed(false);
            owner.collapse();
        }
        if (!owner.getExpanded()) {
            owner.setExpanded(true);
            owner.expand();
        }
        CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.getInstance();
        Objects.requireNonNull(coreServiceSingleton);
        ClientControlBridge clientControlBridge = coreServiceSingleton.getClientControlBridge();
        owner.setEnabledState(clientControlBridge.getRemoteControlEnabled());
        owner.setMicEnabled(clientControlBridge.getVoiceControl().getInputEnabled());
        owner.setSoundEnabled(clientControlBridge.getVoiceControl().getOutputEnabled());
        // The presenter's index is one above the bridge's, so bridge monitor 0 is stored as 1.
        owner.setMonitorIndex(clientControlBridge.getActiveMonitorIndex() + 1);
    }
}
