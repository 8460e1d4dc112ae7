package app.nav;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.navigation.NavController;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * The Ref holders are read at call time, so later changes to the flag and the graph id are seen.
 */
public final class NavBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final Ref.BooleanRef isOnFirstFragment;
    public final FragmentManager fragmentManager;
    public final String firstFragmentTag;
    public final BottomNavigationView bottomNav;
    public final Ref.IntRef firstFragmentGraphId;
    public final MutableLiveData selectedNavController;

    public NavBackStackListener(Ref.BooleanRef booleanRef, FragmentManager manager, String tag, BottomNavigationView bottomNavigationView, Ref.IntRef intRef, MutableLiveData navControllerData) {
        this.isOnFirstFragment = booleanRef;
        this.fragmentManager = manager;
        this.firstFragmentTag = tag;
        this.bottomNav = bottomNavigationView;
        this.firstFragmentGraphId = intRef;
        this.selectedNavController = navControllerData;
    }

    @Override
    public final void onBackStackChanged() {
        Ref.BooleanRef booleanRef = this.isOnFirstFragment;
        FragmentManager manager = this.fragmentManager;
        String tag = this.firstFragmentTag;
        BottomNavigationView bottomNavigationView = this.bottomNav;
        Ref.IntRef intRef = this.firstFragmentGraphId;
        MutableLiveData navControllerData = this.selectedNavController;
        if (!booleanRef.element) {
            // Select the first tab again once its fragment is no longer on the back stack
            int size = manager.getBackStackEntryCount();
            boolean hasRootFragmentInBackStack = false;
            for (int i = 0; i < size; i++) {
                // An entry matches when its name equals the first fragment's tag.
                if (Intrinsics.areEqual(manager.getBackStackEntryAt(i).getName(), tag)) {
                    hasRootFragmentInBackStack = true;
                    break;
                }
            }
            if (!hasRootFragmentInBackStack) {
                bottomNavigationView.setSelectedItemId(intRef.element);
            }
        }
        // This step runs whether or not the first-tab check applied.
        NavController navController = (NavController) navControllerData.getValue();
        // Acts only when a controller exists and its current destination is null.
        if (navController != null && navController.getCurrentDestination() == null) {
            int destinationId = navController.getGraph().getId();
            navController.navigate(destinationId, null);
        }
    }
}
