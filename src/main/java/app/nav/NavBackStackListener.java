package app.nav;

import androidx.navigation.NavController;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import h.n.c.c0;
import h.q.s;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.ArrayList;

/**
 * The Ref holders are read at call time, so later changes to the flag and the graph id are seen.
 */
public final class NavBackStackListener implements c0.n {
    public final Ref.BooleanRef isOnFirstFragment;
    public final c0 fragmentManager;
    public final String firstFragmentTag;
    public final BottomNavigationView bottomNav;
    public final Ref.IntRef firstFragmentGraphId;
    public final s selectedNavController;

    public NavBackStackListener(Ref.BooleanRef booleanRef, c0 manager, String tag, BottomNavigationView bottomNavigationView, Ref.IntRef intRef, s navControllerData) {
        this.isOnFirstFragment = booleanRef;
        this.fragmentManager = manager;
        this.firstFragmentTag = tag;
        this.bottomNav = bottomNavigationView;
        this.firstFragmentGraphId = intRef;
        this.selectedNavController = navControllerData;
    }

    @Override
    public final void a() {
        Ref.BooleanRef booleanRef = this.isOnFirstFragment;
        c0 manager = this.fragmentManager;
        String tag = this.firstFragmentTag;
        BottomNavigationView bottomNavigationView = this.bottomNav;
        Ref.IntRef intRef = this.firstFragmentGraphId;
        s navControllerData = this.selectedNavController;
        if (!booleanRef.element) {
            // Select the first tab again once its fragment is no longer on the back stack
            ArrayList<h.n.c.a> backStack = manager.d;
            // A null back stack counts as empty, which selects the first tab again.
            int size = backStack != null ? backStack.size() : 0;
            boolean hasRootFragmentInBackStack = false;
            for (int i = 0; i < size; i++) {
                // An entry matches when its b() equals the first fragment's tag.
                if (Intrinsics.areEqual(((c0.j_2) manager.d.get(i)).b(), tag)) {
                    hasRootFragmentInBackStack = true;
                    break;
                }
            }
            if (!hasRootFragmentInBackStack) {
                bottomNavigationView.setSelectedItemId(intRef.element);
            }
        }
        // This step runs whether or not the first-tab check applied.
        NavController navController = (NavController) navControllerData.d();
        // Acts only when a controller exists and its c() is null.
        if (navController != null && navController.c() == null) {
            int destinationId = navController.e().o;
            navController.g(destinationId, null);
        }
    }
}
