/*
 * Rating bar listener that logs each rating the user picks and then closes the given dialog.
 */
package app.dialog.alert;

import android.util.Log;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    public final AlertDialog alertDialog;

    public RatingChangeListener(AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Ratings set from code arrive with fromUser false and are ignored, so they neither log
        // nor close the dialog.
        if (fromUser) {
            Log.d("Rating", Intrinsics.stringPlus("rating = ", Float.valueOf(rating)));
            alertDialog.dismiss();
        }
    }
}
