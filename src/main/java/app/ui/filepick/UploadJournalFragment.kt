/*
 * Shows the upload journal page by inflating its layout, with no further logic, and logs how long
 * the inflation took in milliseconds.
 */
package app.ui.filepick

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bradazo.remotedesktop.R

class UploadJournalFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val start = System.currentTimeMillis()
        val view = inflater.inflate(R.layout.fragment_upload_journal, container, false)
        // Uses the same Performance tag as the host upload fragment, so both timings appear
        // together in the log.
        Log.d("Performance", "UploadJournalFragment onCreateView = ${System.currentTimeMillis() - start}")
        return view
    }

}
