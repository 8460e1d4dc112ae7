package app.zalteza.ui;

/**
 * Handles debounce reset after a delay.
 * Sets isDebouncing to false to allow new click events.
 * 
 * @param owner The ZalteZaViewHolder to reset debounce state
 */
public final class DebounceReset implements Runnable {
    public final ZalteZaViewHolder owner;

    public DebounceReset(ZalteZaViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Clearing the flag lets clicks through again. If this run never happens, for instance
        // because its post was removed, clicks stay blocked.
        owner.setDebouncing(false);
    }
}
