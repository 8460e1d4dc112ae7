/*
 * Handles a click on a row of the option list: the row's adapter position picks the listener
 * method to call, then the list dialog closes.
 */
package app.dialog2;

import android.view.View;

public final class ItemActionListener implements View.OnClickListener {
    public final OptionListDialog owner;
    public final OptionListDialog.OptionViewHolder holder;

    public ItemActionListener(OptionListDialog owner, OptionListDialog.OptionViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        OptionListDialog.OptionListListener optionListListener = owner.getListener();
        // Without a listener nothing happens, and dismiss is not called either.
        if (optionListListener != null) {
            int position = holder.getBindingAdapterPosition();
            // Position 0 picks screen config and 1 picks instructions; any other position,
            // NO_POSITION (-1) included, calls neither but still closes the dialog.
            if (position != 0) {
                if (position == 1) {
                    optionListListener.onInstructionsSelected();
                }
            } else {
                optionListListener.onScreenConfigSelected();
            }
            owner.dismiss();
        }
    }
}
