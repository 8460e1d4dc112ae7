package app.dialog2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.CoreServiceSingleton;

import com.bradazo.remotedesktop.bridge.clientControl.ClientControlBridge;

public final class MonitorSelectListener implements View.OnClickListener {
    public final MonitorListDialog owner;
    public final MonitorListDialog.MonitorViewHolder holder;

    public MonitorSelectListener(MonitorListDialog monitorListDialog, MonitorListDialog.MonitorViewHolder monitorViewHolder) {
        this.owner = monitorListDialog;
        this.holder = monitorViewHolder;
    }

    @Override
    public final void onClick(View view) {
        int i = -1;
        MonitorListDialog monitorListDialog = this.owner;
        RecyclerView.ViewHolder viewHolder = this.holder;
        int indexOf = viewHolder.getBindingAdapterPosition();
        CoreServiceSingleton coreServiceSingleton = CoreServiceSingleton.getInstance();
        ClientControlBridge bridge = coreServiceSingleton.getClientControlBridge();

        // Special positions map to -1 (multi-monitor) and -2 (split mode)
        MonitorListDialog.MonitorAdapter monitorAdapter = monitorListDialog.getMonitorAdapter();
        // A missing adapter makes both checks false, so the raw position is sent.
        if (monitorAdapter == null ? false : monitorAdapter.isMultiMonitorPosition(indexOf)) {
            i = -1;
        } else {
            MonitorListDialog.MonitorAdapter monitorAdapter2 = monitorListDialog.getMonitorAdapter();
            // If a position matches both checks, the multi-monitor check wins.
            if (monitorAdapter2 != null ? monitorAdapter2.isSplitModePosition(indexOf) : false) {
                i = -2;
            } else {
                // Ordinary positions pass through unchanged, so position 2 selects monitor 2.
                i = indexOf;
            }
        }

        // The bridge is told before dismiss runs.
        bridge.setActiveMonitorIndex(i);
        monitorListDialog.dismiss();
    }
}
