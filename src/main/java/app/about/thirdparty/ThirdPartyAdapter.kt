/*
 * Shows third-party library names in a RecyclerView, using a JSON object with two parts: an
 * ordered array "listOfLibs" and a "libs" object that maps each name to its description. Binding
 * writes the name into the row text and copies the name and description into the view holder. Each
 * holder creates one item click listener and passes it the holder itself, whose fields are
 * overwritten on every bind.
 */
package app.about.thirdparty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradazo.remotedesktop.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * [RecyclerView.Adapter] that
 * displays list of third party libs.
 */
class ThirdPartyAdapter(thirdPartyJson: JSONObject) :
    RecyclerView.Adapter<ThirdPartyAdapter.ThirdPartyViewHolder>() {

    /**
     * Row order and count come from this array. Each entry must also be a key in
     * libraryDescriptions, or getString throws JSONException during binding.
     */
    private val libraryList: JSONArray = thirdPartyJson.getJSONArray("listOfLibs")
    private val libraryDescriptions: JSONObject = thirdPartyJson.getJSONObject("libs")

    override fun getItemCount(): Int = libraryList.length()

    override fun onBindViewHolder(holder: ThirdPartyViewHolder, position: Int) {
        val libKey: String = libraryList.getString(position)
        holder.contentView.text = libKey
        holder.libDescription = libraryDescriptions.getString(libKey)
        holder.libKey = libKey
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThirdPartyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycler_item_third_party, parent, false)
        return ThirdPartyViewHolder(view)
    }

    inner class ThirdPartyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Both stay null until the first bind. They are reassigned on every onBindViewHolder
         * because holders are reused for different rows.
         */
        var libKey: String? = null
        var libDescription: String? = null
        val contentView: TextView = view.findViewById(R.id.content)

        init {
            itemView.setOnClickListener(
                OpenLibraryInfoClickListener(view, this)
            )
        }

        override fun toString(): String {
            return super.toString() + " '" + contentView.text + "'"
        }
    }
}
