package app.zalteza.ui;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles debounce reset after a delay.
 * Sets isBound to false to allow new click events.
 * 
 * @param owner The ZalteZaViewHolder to reset debounce state
 */
public final class DebounceReset implements Runnable {
    public final /* synthetic */ ZalteZaViewHolder owner;

    public DebounceReset(ZalteZaViewHolder zalteZaViewHolder) {
        this.owner = zalteZaViewHolder;
    }

    @Override
    public final void run() {
        ZalteZaViewHolder zalteZaViewHolder = this.owner;
        Intrinsics.checkNotNullParameter(zalteZaViewHolder, "this$0");
        // Clearing the flag lets clicks through again. If this run never happens, for instance
        // because its post was removed, clicks stay blocked.
        zalteZaViewHolder.setBound(false);
    }
}
