/*
 * Builds an email share for diagnostics when clicked. The send intent carries recipients, a quoted
 * subject built from the app name, a prompt text and, when the fragment returns one, the zipped
 * log files' URI as an attachment. A mailto SENDTO selector makes the chooser resolve against apps
 * that handle mailto links. Any exception along the way is only logged, so a failed send never
 * propagates out of the click.
 */
package app.settings.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.bradazo.remotedesktop.R;
import com.bradazo.remotedesktop.fragments.settingsFragment.SettingsFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles sending logs in settings.
 * Opens an email client with the device logs as an attachment for troubleshooting.
 * 
 * @param fragment The SettingsFragment managing log sending
 */
public final class SendLogsClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public SendLogsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {


        try {

            Intent selector = new Intent(Intent.ACTION_SENDTO);
            selector.setData(Uri.parse("mailto:"));
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example; developer@mail.example"});
            StringBuilder subject = new StringBuilder();
            subject.append('\"');
            Context context = fragment.getContext();
            // With no attached context, the subject becomes "null (Android) logs" in quotes,
            // because appending a null String to a StringBuilder adds the text "null".
            subject.append(context == null ? null : context.getString(R.string.app_name));
            subject.append(" (Android) logs\"");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            sendIntent.putExtra(Intent.EXTRA_TEXT , "Please, describe you problem:");
            Uri logsUri = fragment.zipLogFiles(fragment.getLogFileUri());
            if (logsUri != null) {
                sendIntent.putExtra(Intent.EXTRA_STREAM , logsUri);
            }
            sendIntent.setSelector(selector);
            Context launchContext = fragment.getContext();
            if (launchContext != null) {
                Intent chooser = Intent.createChooser(sendIntent , "Send email...");
                // NEW_TASK lets the chooser start even when the fragment's context is not an
                // activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchContext.startActivity(chooser);
            }
        } catch (Exception e) {
            Log.d("SettingsFragment", Intrinsics.stringPlus("Exception ", e));
        }
    }
}
