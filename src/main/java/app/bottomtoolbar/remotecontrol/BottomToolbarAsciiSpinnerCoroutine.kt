package app.bottomtoolbar.remotecontrol

import kotlinx.coroutines.delay

/**
 * Drives the monitor-index spinner until the presenter reports a selected monitor.
 */
class BottomToolbarAsciiSpinnerCoroutine internal constructor(presenter: RemoteControlPresenter) {

    val presenter = presenter

    suspend fun invokeSuspend() {
        // The loop ends only when monitorSelected becomes true or the coroutine is cancelled,
        // since delay() throws on cancellation.
        do {

            // Stop the spinner and exit loop if monitor is found
            if (presenter.monitorSelected) {
                break
            }

            // Extract the view and update the spinner text
            val monitorView = presenter.binding?.monitorIndex

            // If view found, switch characters
            monitorView?.text = when (monitorView?.text.toString()) {
                "\\" -> "|"
                "|" -> "/"
                "/" -> "—"
                "—" -> "\\"
                else -> "|"
            }

            // Wait before updating the spinner again if stop was not found
            delay(130)

        // Repeat the spinner forever until stopped
        } while (true)
    }
}
