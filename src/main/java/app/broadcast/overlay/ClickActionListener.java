package app.broadcast.overlay;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * ClickActionListener - OnClickListener implementation with Function0 callback.
 * Used for handling click events with Kotlin lambda functions.
 * 
 * @param doOnClick The Function0 callback to be executed when clicked
 */
public final class ClickActionListener implements View.OnClickListener {
    public final Function0 onClickAction;

    public ClickActionListener(Function0 doOnClick) {
        this.onClickAction = doOnClick;
    }

    /**
     * Handles the click event by executing the Function0 callback.
     * 
     * @param view The view that was clicked
     */

    @Override
    public final void onClick(View view) {
        // The callback runs on every click with no debounce. The clicked view is ignored, so one
        // instance can serve several views.
        Function0 doOnClick = this.onClickAction;
        Intrinsics.checkNotNullParameter(doOnClick, "$doOnClick");
        doOnClick.invoke();
    }
}
