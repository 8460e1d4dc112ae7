/*
 * Shows or hides a holder's voice-context image; call it on the main thread.
 */
package app.ui.connect.people

import android.view.View

suspend fun setVoiceContextVisibility(
    peopleHolder: PeopleHolder,
    voiceContextVisible: Boolean
) {
    peopleHolder.getVoiceContextImage()?.visibility =
        if (voiceContextVisible) View.VISIBLE else View.INVISIBLE
}
