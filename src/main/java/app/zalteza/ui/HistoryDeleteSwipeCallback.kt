/*
 * Deletes history rows on a left or right swipe, paints a red strip with a delete icon under the
 * moving row, and offers undo. ItemTouchHelper calls onChildDraw on every frame of the drag, and
 * the row is removed once it passes 62% of its width. onSwiped removes the item from the adapter's
 * list, then shows a Snackbar whose undo action gets the removed item, this callback and the old
 * position.
 */
package app.zalteza.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.bradazo.remotedesktop.R
import app.core.CoreServiceSingleton as Singleton
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaModel

class HistoryDeleteSwipeCallback(
    adapter: ZalteZaAdapter,
    context: Context?,
    private var anchorView: View?
) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * Public and nullable, so other code can change or clear it; while it is null, onSwiped leaves
     * the list untouched.
     */
    var adapter: ZalteZaAdapter? = adapter
    /**
     * Share of the row width that counts as a swipe: a 1000 px row must move 620 px, against
     * ItemTouchHelper's default of half.
     */
    private val swipeThreshold = 0.62f
    private val background = ColorDrawable(Color.RED)
    /**
     * Result of dpToPx(24), used as the icon's side length for setBounds.
     */
    private val iconSize = Singleton.instance!!.dpToPx(24)
    private var deleteIcon: Drawable? = null

    init {
        // Without a context there is no icon, and the ?. calls below draw only the red background.
        if (context != null) {
            deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_remote_control_history_delete_swipe)
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Dragging is off because drag directions are 0, so no row is ever moved.
        return false
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        return swipeThreshold
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // ItemTouchHelper's own fling speed, in pixels per second; the threshold is a share of the
        // width and no speed.
        return defaultValue
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // The super call moves the row by dX; the background below is drawn in the area the row
        // uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

        val itemView: View = viewHolder.itemView
        // Centers the icon vertically: a 72 px row with a 48 px icon gives a margin of 12, top =
        // itemView.top + 72 - 48 - 12 = itemView.top + 12, bottom = top + 48.
        val iconMargin = (itemView.height - iconSize) / 2
        val top = itemView.top + itemView.height - iconSize - iconMargin
        val bottom = top + iconSize
        val left: Int
        val right: Int
        // On a right swipe the icon sits at the left edge, in the area the row leaves behind.
        if (dX > 0) {
            left = itemView.left + iconMargin
            right = itemView.left + iconMargin + iconSize
            deleteIcon?.setBounds(left, top, right, bottom)
            background.setBounds(itemView.left + 1, itemView.top, itemView.right - 4, itemView.bottom)
        } else if (dX < 0) {
            left = itemView.right - iconMargin - iconSize
            right = itemView.right - iconMargin
            deleteIcon?.setBounds(left, top, right, bottom)
            background.setBounds(itemView.left + 4, itemView.top, itemView.right - 1, itemView.bottom)
        } else { // view is unSwiped
            // Zero bounds make the following draw calls paint nothing while the row is at rest.
            background.setBounds(0, 0, 0, 0)
            deleteIcon?.setBounds(0, 0, 0, 0)
        }
        background.draw(c)
        deleteIcon?.draw(c)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        var item: ZalteZaModel? = null
        // Read before any change to the list, so it still points at the swiped row.
        val position = viewHolder.bindingAdapterPosition
        adapter?.let {
            item = it.items[position]
            it.deleteItem(item!!)
            // The item is removed from the list before notifyItemRemoved, so the count the adapter
            // reports already matches the removal animation.
            it.items.removeAt(position)
            it.notifyItemRemoved(position)
        }

        val itemView = viewHolder.itemView
        val snackbar = Snackbar
            .make(
                itemView,
                itemView.resources.getText(R.string.remote_control_snackbar_message),
                Snackbar.LENGTH_LONG
            )
            .setAction(R.string.remote_control_snackbar_undo, AddHistoryItemClickListener(item, this, position))
        // The anchor places the Snackbar above that view instead of at the screen's bottom edge.
        if (anchorView != null) {
            snackbar.setAnchorView(anchorView!!)
        }
        // 4000 ms replaces the LENGTH_LONG duration given to make.
        snackbar.setDuration(4000)
        snackbar.show()
    }
}
