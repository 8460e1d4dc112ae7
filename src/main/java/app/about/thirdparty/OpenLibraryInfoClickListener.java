/*
 * Handles a click on a third-party library row. It reads the row holder's library key and
 * description at click time and puts both as strings into a Bundle under "libName" and
 * "libDescription". It then navigates from the third-party screen to the about destination with
 * that Bundle.
 */
package app.about.thirdparty;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.bradazo.remotedesktop.R;

import kotlin.jvm.internal.Intrinsics;

public final class OpenLibraryInfoClickListener implements View.OnClickListener {
    public final View view;
    public final ThirdPartyAdapter.ThirdPartyViewHolder owner;

    public OpenLibraryInfoClickListener(View view, ThirdPartyAdapter.ThirdPartyViewHolder owner) {
        this.view = view;
        this.owner = owner;
    }

    @Override
    public final void onClick(View clickedView) {
        Intrinsics.checkNotNullParameter(view, "$view");
        // The controller is looked up from the row view stored at construction, not from the view
        // passed to onClick.
        NavController navController = Navigation.findNavController(view);
        // String.valueOf turns a null key or description into the text "null" instead of failing,
        // so the argument checks below never throw.
        String libName = String.valueOf(owner.getLibKey());
        String libDescription = String.valueOf(owner.getLibDescription());
        Intrinsics.checkNotNullParameter(libName, "libName");
        Intrinsics.checkNotNullParameter(libDescription, "libDescription");
        Intrinsics.checkNotNullParameter(libName, "libName");
        Intrinsics.checkNotNullParameter(libDescription, "libDescription");
        Bundle bundle = new Bundle();
        bundle.putString("libName", libName);
        bundle.putString("libDescription", libDescription);
        navController.navigate(R.id.action_third_party_to_about, bundle);
    }
}
