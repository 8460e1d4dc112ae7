/*
 * Hosts a two-page upload screen: a ViewPager2 holding the queue and journal pages, tabs linked to
 * the pager, and a button that starts file picking. Each page fragment is created lazily on first
 * access, and the pager adapter returns that same instance. The picker result goes to a
 * FilePickerResultHandler that receives this fragment.
 */
package app.ui.filepick

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bradazo.remotedesktop.R

class UploadFilesFragment : Fragment() {

    /**
     * Built on first access. Later calls return the same object.
     */
    val queueFragment: UploadQueueFragment by lazy {
        UploadQueueFragment()
    }

    val journalFragment: UploadJournalFragment by lazy {
        UploadJournalFragment()
    }

    /**
     * Registered while the fragment is constructed, before CREATED, as the result API requires.
     */
    val filePickLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FilePickerResultHandler(this))

    /**
     * Both are lateinit and assigned only in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager2
    lateinit var viewPagerAdapter: UploadFilesPagerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // start and the later log call measure how many milliseconds inflating and wiring the view
        // takes.
        val start = System.currentTimeMillis()
        val view = inflater.inflate(R.layout.fragment_upload_files, container, false)
        viewPagerAdapter =
            UploadFilesPagerAdapter(this)
        viewPager = view.findViewById<ViewPager2>(R.id.viewPagerUploadFiles).apply {
            adapter = viewPagerAdapter
        }
        val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
        val tabConfigStrategy = UploadTabSelectedListener(this)
        // attach() runs after the pager has its adapter. The mediator then uses the strategy to
        // configure each tab and keeps tabs and pages in sync.
        TabLayoutMediator(tabLayout, viewPager, tabConfigStrategy).attach()
        val fab = view.findViewById<ExtendedFloatingActionButton>(R.id.floating_action_button)
        fab.setOnClickListener(
            FilePickerClickListener(
                this
            )
        )
        Log.d("Performance", "UploadFilesFragment onCreateView = ${System.currentTimeMillis() - start}")
        return view
    }

    inner class UploadFilesPagerAdapter(
        fragment: Fragment
    ) : FragmentStateAdapter(fragment) {

        /**
         * Fixed count of two pages: position 0 is the queue and any other position returns the
         * journal.
         */
        override fun getItemCount() = 2

        override fun createFragment(position: Int): Fragment =
            if (position == 0) queueFragment else journalFragment

    }
}
