/*
 * Back stack listener for screens driven by bottom navigation. When the shared flag says the first
 * tab's fragment is not showing, and no back stack entry is named with that fragment's tag, it
 * selects the first tab's item again. It then reads the selected nav controller from the live
 * data. If that controller has no current destination, it navigates to the controller's graph. The
 * Ref holders can be changed by whoever created them, and each call reads their current values.
 */
package app.nav;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavController;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class NavBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final Ref.BooleanRef isOnFirstFragment;
    public final FragmentManager fragmentManager;
    public final String firstFragmentTag;
    public final BottomNavigationView bottomNav;
    public final Ref.IntRef firstFragmentGraphId;
    public final MutableLiveData selectedNavController;

    public NavBackStackListener(Ref.BooleanRef isOnFirstFragment, FragmentManager fragmentManager, String firstFragmentTag, BottomNavigationView bottomNav, Ref.IntRef firstFragmentGraphId, MutableLiveData selectedNavController) {
        this.isOnFirstFragment = isOnFirstFragment;
        this.fragmentManager = fragmentManager;
        this.firstFragmentTag = firstFragmentTag;
        this.bottomNav = bottomNav;
        this.firstFragmentGraphId = firstFragmentGraphId;
        this.selectedNavController = selectedNavController;
    }

    @Override
    public final void onBackStackChanged() {
        if (!isOnFirstFragment.element) {
            // Select the first tab again once its fragment is no longer on the back stack
            int size = fragmentManager.getBackStackEntryCount();
            boolean hasRootFragmentInBackStack = false;
            for (int i = 0; i < size; i++) {
                // An entry matches when its name equals the first fragment's tag.
                if (Intrinsics.areEqual(fragmentManager.getBackStackEntryAt(i).getName(), firstFragmentTag)) {
                    hasRootFragmentInBackStack = true;
                    break;
                }
            }
            if (!hasRootFragmentInBackStack) {
                // The stored graph id is also used as the menu item id to select.
                bottomNav.setSelectedItemId(firstFragmentGraphId.element);
            }
        }
        NavController navController = (NavController) selectedNavController.getValue();
        // Acts only when a controller exists and its current destination is null.
        if (navController != null && navController.getCurrentDestination() == null) {
            // Navigating to the graph's own id opens the graph at its start destination.
            int destinationId = navController.getGraph().getId();
            navController.navigate(destinationId, null);
        }
    }
}
