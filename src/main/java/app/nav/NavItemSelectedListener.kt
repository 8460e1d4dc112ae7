package app.nav

import android.util.SparseArray
import android.view.MenuItem

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.bradazo.remotedesktop.R

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import kotlin.jvm.internal.Ref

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
    private val fragmentManager: FragmentManager,
    private val graphIdToTagMap: SparseArray<String>,
    private val selectedItemTag: Ref.ObjectRef<String?>,
    private val startItemTag: String?,
    private val isOnFirstFragment: Ref.BooleanRef,
    private val selectedNavController: MutableLiveData<NavController>
) : BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * A false return leaves the bottom navigation selection unchanged.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (fragmentManager.isStateSaved) return false
        // An item ID missing from the map gives a null tag.
        val newlySelectedItemTag: String? = graphIdToTagMap.get(item.itemId)
        // Tapping the already selected item returns before any back stack change, so its stack is
        // kept.
        if (selectedItemTag.element == newlySelectedItemTag) return false

        // Pop everything above the first fragment (the "fixed start destination")
        fragmentManager.popBackStack(startItemTag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val selectedFragment = fragmentManager
            .findFragmentByTag(newlySelectedItemTag) as NavHostFragment
        // Selecting the start item runs no transaction; only the pop above applies.
        if (startItemTag != newlySelectedItemTag) {
            // Switch to the selected fragment unless it is the fixed start destination
            val transaction = fragmentManager.beginTransaction()
            // Enter, exit, pop enter and pop exit animations
            transaction.setCustomAnimations(R.anim.nav_default_enter_anim,
                R.anim.nav_default_exit_anim,
                R.anim.nav_default_pop_enter_anim,
                R.anim.nav_default_pop_exit_anim)
            transaction.attach(selectedFragment)
            transaction.setPrimaryNavigationFragment(selectedFragment)
            // Take the start fragment out once for every other top level destination
            for (index in 0 until graphIdToTagMap.size()) {
                if (graphIdToTagMap.valueAt(index) != newlySelectedItemTag) {
                    transaction.detach(fragmentManager.findFragmentByTag(startItemTag)!!)
                }
            }
            // The transaction is named with startItemTag, so the pop at the next selection removes
            // it again.
            transaction.addToBackStack(startItemTag)
            transaction.setReorderingAllowed(true)
            transaction.commit()
        }
        // The stored tag changes only after the switch is committed, so a throw above leaves the
        // old selection recorded.
        selectedItemTag.element = newlySelectedItemTag
        isOnFirstFragment.element = selectedItemTag.element == startItemTag
        // Publish the selected fragment's navigation controller
        selectedNavController.value = selectedFragment.navController
        return true
    }
}
