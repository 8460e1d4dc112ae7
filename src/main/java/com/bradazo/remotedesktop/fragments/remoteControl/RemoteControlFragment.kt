/*
 * Shows a remote-control screen with a comment text, a monitor image and a swipeable history list
 * backed by ZalteZaAdapter. The adapter loads its dataset on a background coroutine from onCreate
 * and refreshes it on each onResume. The layout is inflated once and cached, and inflatedNow makes
 * onViewCreated wire the list only on that first pass. The adapter's listener is the host
 * MainActivity's presenter, set in onActivityCreated and cleared in onDestroyView.
 */
package com.bradazo.remotedesktop.fragments.remoteControl

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.zalteza.ui.ZalteZaAdapter
import app.zalteza.ui.FragmentDatasetListener
import app.zalteza.ui.HistoryDeleteSwipeCallback
import com.bradazo.remotedesktop.R
import com.bradazo.remotedesktop.activity.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.ItemTouchHelper

class RemoteControlFragment : Fragment() {

    // the view is inflated once and reused on later onCreateView calls
    private var inflatedView: View? = null

    // true only when onCreateView inflated the view in this pass
    private var inflatedNow = false

    /**
     * Looked up from the cached layout, so it stays null until the first inflation and keeps the
     * same view on later passes.
     */
    var commentView: TextView? = null

    var monitorView: ImageView? = null

    var historyRecyclerView: RecyclerView? = null

    /**
     * Built with the fragment itself, so onCreate can start loading data before any view exists.
     */
    val historyAdapter = ZalteZaAdapter()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d("Fragments", "RemoteControlFragment onAttach()")
        if (activity != null) {
            Log.d("Fragments", "RemoteControlFragment onAttach() != null " + (activity as MainActivity).presenter)
            // The listener is assigned only here, so after onDestroyView clears it, it stays null
            // until onActivityCreated runs again.
            historyAdapter.mListener = (activity as MainActivity).presenter
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // GlobalScope is not cancelled with the fragment, so this load can finish after the
        // fragment is gone.
        GlobalScope.launch(Dispatchers.Default) {
            historyAdapter.initDataset()
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reset on every pass so that a reused cached view makes onViewCreated skip its one-time
        // setup.
        inflatedNow = false

        Log.d("Fragments", "inflatedView" + inflatedView)
        val startTime = System.currentTimeMillis()
        if (inflatedView == null) {
            inflatedNow = true
            inflatedView = inflater.inflate(R.layout.fragment_remote_control, container, false)
            commentView = inflatedView?.findViewById(R.id.textViewComment)
            monitorView = inflatedView?.findViewById(R.id.imageViewMonitor)

            historyRecyclerView = inflatedView?.findViewById(R.id.zalteZaRecyclerView)
            historyRecyclerView?.setHasFixedSize(true)

        }

        Log.d("Performance", "onCreateView " + (System.currentTimeMillis() - startTime).toString())
        return inflatedView

    }

    override fun onDestroyView() {
        historyAdapter.mListener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, passing a listener built around this
        // fragment.
        historyAdapter.updateDataset(FragmentDatasetListener(this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A later pass reuses a view that is already wired, and repeating the setup would attach a
        // second ItemTouchHelper.
        if (!inflatedNow) return
        Log.d("Fragments", "onViewCreated() RemoteControlFragment")

        val startTime = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.Default) {
            val swipeController = HistoryDeleteSwipeCallback(
                historyAdapter,
                context,
                activity?.findViewById(R.id.bottomNavigationView)
            )
            val itemTouchHelper = ItemTouchHelper(swipeController)

            // Attaching registers touch handling on the RecyclerView, so it is posted to the main
            // thread.
            GlobalScope.launch(Dispatchers.Main) {
                itemTouchHelper.attachToRecyclerView(historyRecyclerView)
            }

            (historyRecyclerView?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            GlobalScope.launch(Dispatchers.Main) {
                historyRecyclerView?.adapter = historyAdapter
                // The third argument reverses the layout, so position 0 is drawn at the bottom of
                // the list.
                historyRecyclerView?.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true) {
                    // An IndexOutOfBoundsException from the base layout is caught, so that layout
                    // pass is dropped instead of crashing the app.
                    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                        try {
                            super.onLayoutChildren(recycler, state)
                        } catch (e: IndexOutOfBoundsException) {
                            // layout errors are swallowed
                        }
                    }
                }
            }

        }
        // launch returns without waiting, so this time covers only starting the coroutine, not
        // building the swipe helper.
        Log.d("Performance", "swipeController time = " + (System.currentTimeMillis() - startTime) + "ms")
    }
}
