/*
 * Wraps a Kotlin Function0 so it can be posted as a Runnable; run() invokes it and drops the
 * returned value.
 */
package app.bottomtoolbar.remotecontrol;

import kotlin.jvm.functions.Function0;

public final class ActionRunnableWrapper implements Runnable {
    public final Function0 action;

    public ActionRunnableWrapper(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        Function0 action = this.action;
        action.invoke();
    }
}
