/*
 * Operations a meeting toolbar presenter offers for mic, chat and people.
 */
package app.meeting.toolbar

interface BottomToolbarMeetingContract {
    fun resetChatCount()
    fun toggleMicAndSound()
    fun incrementChatCount()
    var peopleCount: Int
    fun isMicEnabled(): Boolean
}
