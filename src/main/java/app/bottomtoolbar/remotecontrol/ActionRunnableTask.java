/*
 * Adapts a Kotlin Function0 to Runnable: each run() invokes the action and discards its return
 * value.
 */
package app.bottomtoolbar.remotecontrol;

import kotlin.jvm.functions.Function0;

public final class ActionRunnableTask implements Runnable {
    public final Function0 action;

    public ActionRunnableTask(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        Function0 action = this.action;
        action.invoke();
    }
}
