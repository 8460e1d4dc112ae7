/*
 * Shows the third-party library list from a bundled JSON asset in a vertical RecyclerView, with
 * inset dividers between rows. onAttach parses the asset and onViewCreated captures the list view.
 * Whichever of the two runs second calls setupRecyclerView, so the adapter is installed only once
 * both the JSON and the view exist.
 */
package com.bradazo.remotedesktop.fragments.thirdPartyFragment

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.about.thirdparty.ThirdPartyAdapter
import app.core.CoreServiceSingleton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradazo.remotedesktop.R
import org.json.JSONObject

class ThirdPartyFragment : Fragment() {
    /**
     * Parsed asset contents. This stays null until onAttach has run.
     */
    private var thirdPartyJson: JSONObject? = null
    /**
     * Holds the layout root only when it is a RecyclerView. For any other root it stays null and
     * no list is built.
     */
    private var recyclerView: RecyclerView? = null

    /** Draws a divider below every item except the last one. */
    class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
        private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.shape_computer_info_divider)

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // Both edges get the same inset. For example, if dpToPx(16) gives 48 and the list is
            // 1080 wide, dividers span x = 48 to 1032.
            val start = CoreServiceSingleton.instance.dpToPx(16)
            val end = parent.width - start
            val childCount = parent.childCount

            // A missing drawable is reported on every draw pass. The loop below still runs but
            // paints nothing.
            if (divider == null) {
                FirebaseCrashlytics.getInstance().recordException(NullPointerException("mDivider == null"))
            }

            // Stops before the last attached child, so with zero or one visible child nothing is
            // drawn.
            for (i in 0 until childCount - 1) {
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams

                // The divider sits just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                val top = child.bottom + params.bottomMargin
                val bottom = top + (divider?.intrinsicHeight ?: 0)

                divider?.setBounds(start, top, end, bottom)
                divider?.draw(canvas)
            }
        }
    }

    private fun setupRecyclerView() {
        recyclerView?.also { recyclerView ->
            val listOfLibsSize = thirdPartyJson?.getJSONArray("listOfLibs")?.length()
            val libsSize = thirdPartyJson?.getJSONObject("libs")?.length()

            // The number of names in "listOfLibs" must equal the number of keys in "libs". For
            // example, 12 names against 11 entries throws. A missing key makes the getters above
            // throw JSONException instead.
            if (listOfLibsSize != libsSize) {
                throw IllegalArgumentException("Wrong JSON format")
            }

            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = ThirdPartyAdapter(thirdPartyJson!!)
            recyclerView.addItemDecoration(DividerDecoration(requireContext()))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Reads the whole asset into memory as UTF-8 text; use closes the stream.
        val json = context.assets.open("thirdParty/thirdParty.json").use { stream ->
            val size = stream.available()
            val buffer = ByteArray(size)
            stream.read(buffer)
            String(buffer, Charsets.UTF_8)
        }
        thirdPartyJson = JSONObject(json)

        // The view already exists, so set up now; otherwise onViewCreated does it.
        if (recyclerView != null) {
            setupRecyclerView()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_third_party, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (view is RecyclerView) {
            recyclerView = view

            if (thirdPartyJson != null) {
                setupRecyclerView()
            }
        }
    }
}
