/*
 * Handles a click on a row of the monitor list: it turns the row's adapter position into a monitor
 * index, sends that index to the client control bridge, then closes the list.
 */
package app.dialog2;

import android.view.View;

import app.core.CoreServiceSingleton;

import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge;

public final class MonitorSelectListener implements View.OnClickListener {
    public final MonitorListDialog owner;
    public final MonitorListDialog.MonitorViewHolder holder;

    public MonitorSelectListener(MonitorListDialog owner, MonitorListDialog.MonitorViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int monitorIndex = -1;
        int position = holder.getBindingAdapterPosition();
        ClientControlBridge bridge = CoreServiceSingleton.getInstance().getClientControlBridge();

        // Special positions map to -1 (multi-monitor) and -2 (split mode)
        MonitorListDialog.MonitorAdapter monitorAdapter = owner.getMonitorAdapter();
        // The adapter decides which positions are special; the multi-monitor check runs first, so
        // a position matching both checks yields -1.
        if (monitorAdapter == null ? false : monitorAdapter.isMultiMonitorPosition(position)) {
            monitorIndex = -1;
        } else {
            if (monitorAdapter != null ? monitorAdapter.isSplitModePosition(position) : false) {
                monitorIndex = -2;
            } else {
                // Any other position becomes the index directly, so position 2 sends 2; with no
                // adapter, every position is sent as is.
                monitorIndex = position;
            }
        }

        // The bridge is told before dismiss runs.
        bridge.setActiveMonitorIndex(monitorIndex);
        owner.dismiss();
    }
}
