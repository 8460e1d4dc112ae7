/*
 * When the dialog appears, logs it and launches keyboardDelay for the fragment as a coroutine.
 */
package app.dialog;

import android.content.DialogInterface;
import android.util.Log;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public final class KeyboardShowListener implements DialogInterface.OnShowListener {
    public final ShowKeyboardFragment fragment;

    @Override
    public final void onShow(DialogInterface dialog) {
        Log.d("ShowKeyboardFragment", "onShow");
        // Dispatchers.getMain() runs the coroutine on the UI thread, and GlobalScope binds it to
        // no dialog or fragment lifecycle.
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> KeyboardDelayCoroutineKt.keyboardDelay(fragment, continuation));
    }

    public KeyboardShowListener(ShowKeyboardFragment fragment) {
        this.fragment = fragment;
    }
}
