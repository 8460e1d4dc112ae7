/*
 * Shows a short toast on the given activity reporting that connection parameters are null.
 */
package app.addressbook

import android.widget.Toast
import com.bradazo.remotedesktop.activity.BroadcastImageActivity

val connectionParamsMissingLambda: (activity: BroadcastImageActivity) -> Unit = { activity ->
    Toast.makeText(activity, "connectionParameters == null", Toast.LENGTH_SHORT).show()
}
