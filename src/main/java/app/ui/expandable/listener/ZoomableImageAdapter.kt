/*
 * Serves a pager from a fixed pool of 25 zoomable images built once at construction, exposing the
 * first monitorsCount of them as pages. Binding attaches the image for a position to the holder's
 * FrameLayout, and recycling empties that layout so the same image can be attached again later.
 */
package app.ui.expandable.listener

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import app.cursor.ZoomableImageView
import com.bradazo.remotedesktop.R

class ZoomableImageAdapter(
        var monitorsCount: Int
) : RecyclerView.Adapter<ItemViewHolder>() {
    val imageArray = ArrayList<ZoomableImageView>(25)
    init {
        val context = CoreServiceSingleton.instance.context
        val reuseLayParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        reuseLayParams.gravity = Gravity.CENTER
        // Indices 0..24 give 25 images, matching the range setMonitorsCount enforces, so any
        // position below the count is a valid index.
        for (i in 0..24) {
            // Throws if the singleton holds no context yet.
            val image = ZoomableImageView(context!!)
            image.layoutParams = reuseLayParams
            imageArray.add(image)
        }
    }

    override fun getItemCount(): Int {
        return monitorsCount
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val image: ZoomableImageView = imageArray[position]
        (holder.itemView as FrameLayout).addView(image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_pager_item_zoomable_image, parent, false)
        return ItemViewHolder(view).apply{
            setIsRecyclable(true)
        }
    }

    override fun onViewRecycled(holder: ItemViewHolder) {
        (holder.itemView as FrameLayout).removeAllViews()
    }
}
