package app.dialog2;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemActionListener implements View.OnClickListener {
    public final OptionListDialog owner;
    public final OptionListDialog.OptionViewHolder holder;

    public ItemActionListener(OptionListDialog optionListDialog, OptionListDialog.OptionViewHolder optionViewHolder) {
        this.owner = optionListDialog;
        this.holder = optionViewHolder;
    }

    @Override
    public final void onClick(View view) {
        OptionListDialog optionListDialog = this.owner;
        RecyclerView.ViewHolder viewHolder = this.holder;
        OptionListDialog.OptionListListener optionListListener = optionListDialog.getListener();
        // Without a listener nothing happens, and dismiss is not called either.
        if (optionListListener != null) {
            OptionListDialog.OptionListListener optionListListener2 = optionListListener;
            int position = viewHolder.getBindingAdapterPosition();
            // Position 0 reports screen config and 1 reports instructions, while other positions
            // report neither.
            if (position != 0) {
                if (position == 1) {
                    optionListListener2.onInstructionsSelected();
                }
            } else {
                optionListListener2.onScreenConfigSelected();
            }
            // Runs for every position once a listener exists.
            optionListDialog.dismiss();
        }
    }
}
