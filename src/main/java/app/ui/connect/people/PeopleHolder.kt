/*
 * Holds one person card and sets it up to build its collapsed and expanded content from two
 * layouts. The init block gives the card its view creators and adds the collapsed view at once.
 * The voice-context image inside that collapsed view is looked up on first request and then
 * reused.
 */
package app.ui.connect.people

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.customViews.ExpandableMaterialCardView

class PeopleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var cardView: ExpandableMaterialCardView? = itemView.findViewById(R.id.materialCardPeople)
    private var voiceContextImage: ImageView? = null

    init {
        cardView?.let {
            // Inflated with attachToRoot false, so the card decides when to add the view.
            it.expandedViewCreator = {
                val expandedLayout = LayoutInflater.from(cardView!!.context)
                    .inflate(
                        R.layout.inner_view_recycler_item_meeting_people_expanded, cardView, false
                    )
                expandedLayout
            }
            it.collapsedViewCreator = {
                val collapsedLayout = LayoutInflater.from(cardView!!.context)
                    .inflate(
                        R.layout.inner_view_recycler_item_meeting_people_collapsed, cardView, false
                    )
                collapsedLayout
            }

            it.collapsedView?.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            it.addView(it.collapsedView)
        }
    }

    /**
     * Once found, the image is cached; while the lookup returns null, it is retried on each call.
     */
    fun getVoiceContextImage(): ImageView? {
        if (voiceContextImage == null) {
            voiceContextImage = cardView?.collapsedView?.findViewById(R.id.imageViewVoiceContext)
        }
        return voiceContextImage
    }

    private companion object {
        private const val DEFAULT_TYPE = 0
    }
}
