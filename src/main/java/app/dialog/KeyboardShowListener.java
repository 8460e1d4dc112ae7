package app.dialog;

import android.content.DialogInterface;
import android.util.Log;

import app.cursor2.coroutines.CoroutineHelpers;

import k.a.a2.m_2;
import k.a.j0;
import k.a.u0;

/**
 * On dialog show, logs the event and hands further work to a KeyboardDelayCoroutine for this
 * fragment.
 */
public final class KeyboardShowListener implements DialogInterface.OnShowListener {
    public final ShowKeyboardFragment fragment;

    @Override
    public final void onShow(DialogInterface dialog) {
        ShowKeyboardFragment fragment = this.fragment;

        int i = ShowKeyboardFragment.DEFAULT_CODE;
        Log.d("ShowKeyboardFragment", "onShow");
        j0 instance = j0.a;
        // The work runs in the launched coroutine rather than inline in onShow.
        CoroutineHelpers.launch(u0.m, m_2.c, null, new KeyboardDelayCoroutine(fragment, null), 2, null);
    }

    public KeyboardShowListener(ShowKeyboardFragment fragment) {
        this.fragment = fragment;
    }
}
