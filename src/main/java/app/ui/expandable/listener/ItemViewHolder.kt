/*
 * Plain RecyclerView holder for one inflated page view, with no extra state.
 */
package app.ui.expandable.listener

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
