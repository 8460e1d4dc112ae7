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
    public final /* synthetic */ SettingsFragment fragment;

    public SendLogsClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void onClick(View view) {

        SettingsFragment settingsFragment = this.fragment;
        Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
        int initialPosition = SettingsFragment.INITIAL_POSITION;

        try {

            // This SENDTO mailto: intent serves only as the selector below, limiting the chooser
            // to apps that handle mailto:. The SEND intent carries recipients, subject, text and
            // attachment.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            Intent intent2 = new Intent(Intent.ACTION_SEND);
            intent2.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example; developer@mail.example"});
            StringBuilder sb = new StringBuilder();
            sb.append('\"');
            Context context = settingsFragment.getContext();
            // If the context is gone, StringBuilder appends null as text and the subject reads
            // "null (Android) logs" in quotes.
            sb.append(context == null ? null : context.getString(R.string.app_name));
            sb.append(" (Android) logs\"");
            intent2.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
            intent2.putExtra(Intent.EXTRA_TEXT , "Please, describe you problem:");
            Uri logsUri = settingsFragment.zipLogFiles(settingsFragment.getLogFileUri());
            // When zipping yields no Uri, the email is still offered, just without an attachment.
            if (logsUri != null) {
                intent2.putExtra(Intent.EXTRA_STREAM , logsUri);
            }
            intent2.setSelector(intent);
            Context context2 = settingsFragment.getContext();
            if (context2 != null) {
                Intent chooser = Intent.createChooser(intent2 , "Send email...");
                chooser.addFlags(268435456);
                context2.startActivity(chooser);
            }
        } catch (Exception e) {
            // Any exception, from zipping or from starting the activity, is only logged; the user
            // sees nothing.
            Log.d("SettingsFragment", Intrinsics.stringPlus("Exception ", e));
        }
    }
}
