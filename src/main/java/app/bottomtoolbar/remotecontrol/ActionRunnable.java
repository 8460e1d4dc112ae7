/*
 * Runnable that invokes its Kotlin Function0 action each time it is run, ignoring the result.
 */
package app.bottomtoolbar.remotecontrol;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    public final Function0 action;

    public ActionRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        Function0 action = this.action;
        action.invoke();
    }
}
