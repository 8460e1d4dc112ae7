/*
 * Uploads a file to the partner from a running session. The upload fragment is opened from the
 * more row, and Android's document picker is answered with a content URI whose bytes come from the
 * shadow content resolver. The queued row is then watched as its progress climbs and as it leaves
 * the queue.
 */
package app.ui.filepick

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradazo.remotedesktop.AppHost
import com.bradazo.remotedesktop.R
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

/**
 * Covers the upload screen's queue, fed by a picked document.
 */
@RunWith(RobolectricTestRunner::class)
class UploadTest {
    @After
    fun tearDown() = AppHost.shutdown()

    @Test
    fun pickedFileIsQueuedWithItsProgress() {
        val session = AppHost.startSession("123456789")
        AppHost.touchInMoreRow(session, R.id.upload)
        val upload = session.supportFragmentManager.findFragmentByTag("file_transfer_fragment") as UploadFilesFragment
        assertTrue(upload.isVisible)
        val tabs = upload.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The fragment has two tabs, with the queue first.
        assertEquals(listOf("Queue", "Journal"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The phone's document picker offers a 100000-byte file.
        val file = Uri.parse("content://documents.example/docs/report.pdf")
        // Every read of this URI returns 100,000 zero bytes.
        shadowOf(AppHost.app.contentResolver).registerInputStreamSupplier(file) { ByteArrayInputStream(ByteArray(100_000)) }
        upload.requireView().findViewById<View>(R.id.floating_action_button).performClick()
        val pick = shadowOf(session).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to "*/*", pick.intent.action to pick.intent.type)
        // Hands the picker's result straight back to the session, as if the user had chosen the
        // file.
        shadowOf(session).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(file))
        AppHost.idle()

        val queue = upload.queueFragment.requireView().findViewById<RecyclerView>(R.id.recyclerViewUploadQueue)
        val row = queue.getChildAt(0)
        assertEquals("report.pdf", row.findViewById<TextView>(R.id.textViewUploadFileName).text.toString())
        // 100,000 / 1024 = 97.66, shown as 97 KB, so the size is cut down to whole kilobytes.
        assertTrue(row.findViewById<TextView>(R.id.textViewUploadDateSize).text.endsWith("•  97 KB"))
        val progress = row.findViewById<CircularProgressIndicator>(R.id.progressIndicatorUploadFile)
        // Steps of 47,000 bytes give 47 % and then 94 %, and the last 6,000 bytes bring it to 100
        // %.
        AppHost.waitFor("47 %") { progress.progress == 47 }   // 47000 bytes a step
        AppHost.waitFor("94 %") { progress.progress == 94 }
        AppHost.waitFor("100 %") { progress.progress == 100 }
        // A finished upload leaves the queue.
        AppHost.waitFor("the end of the upload") { queue.childCount == 0 }
    }
}
