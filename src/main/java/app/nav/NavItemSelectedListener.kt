package app.nav

import android.util.SparseArray
import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bradazo.remotedesktop.R

import h.n.c.c0
import h.n.c.k0
import h.q.s

import j.m.b.i_2
import j.m.b.k_2

/**
 * Switches between the top level navigation fragments when a bottom navigation item is selected.
 *
 * @param fragmentManager fragment manager of this activity.
 * @param graphIdToTagMap keys: IDs of each top level destination; values: unique tag strings associated with the `NavHostFragment`s.
 * @param selectedItemTag tag of the selected fragment.
 * @param startItemTag the default / home fragment tag.
 * @param isOnFirstFragment set to whether the selected fragment is the start fragment.
 * @param selectedNavController receives the navigation controller of the selected fragment.
 */
class NavItemSelectedListener(
    private val fragmentManager: c0,
    private val graphIdToTagMap: SparseArray<String>,
    private val selectedItemTag: k_2<String?>,
    private val startItemTag: String?,
    private val isOnFirstFragment: i_2,
    private val selectedNavController: s
) : BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * A false return leaves the bottom navigation selection unchanged.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (fragmentManager.T()) return false
        // An item ID missing from the map gives a null tag.
        val newlySelectedItemTag: String? = graphIdToTagMap.get(item.itemId)
        // Tapping the already selected item returns before any back stack change, so its stack is
        // kept.
        if (selectedItemTag.m == newlySelectedItemTag) return false

        // Pop everything above the first fragment (the "fixed start destination")
        fragmentManager.A(
            fragmentManager.p(startItemTag, -1, 1),
            false
        )
        val selectedFragment = fragmentManager
            .I(newlySelectedItemTag) as h.s.y.b_2
        // Selecting the start item runs no transaction; only the pop above applies.
        if (startItemTag != newlySelectedItemTag) {
            // Switch to the selected fragment unless it is the fixed start destination
            val transaction = h.n.c.a(fragmentManager)
            // Enter, exit, pop enter and pop exit animations
            transaction.b_4 = R.anim.nav_default_enter_anim
            transaction.c = R.anim.nav_default_exit_anim
            transaction.d = R.anim.nav_default_pop_enter_anim
            transaction.e = R.anim.nav_default_pop_exit_anim
            transaction.c(k0.a(7, selectedFragment))
            transaction.t(selectedFragment)
            // Take the start fragment out once for every other top level destination
            for (index in 0 until graphIdToTagMap.size()) {
                if (graphIdToTagMap.valueAt(index) != newlySelectedItemTag) {
                    transaction.l(fragmentManager.I(startItemTag)!!)
                }
            }
            // The transaction is named with startItemTag, so the pop at the next selection removes
            // it again.
            transaction.d(startItemTag)
            transaction.p = true
            transaction.e()
        }
        // The stored tag changes only after the switch is committed, so a throw above leaves the
        // old selection recorded.
        selectedItemTag.m = newlySelectedItemTag
        isOnFirstFragment.m = selectedItemTag.m == startItemTag
        // Publish the selected fragment's navigation controller
        selectedNavController.k(selectedFragment.M0())
        return true
    }
}
