/*
 * Simulates uploading one queued file by raising its progress in fixed steps. When done, it closes
 * the stream and removes the item from the owning fragment's list on the main thread. Progress is
 * only written to the item; the adapter is notified just for the removal.
 */
package app.ui.filepick

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Represents single upload process.
 * @param uploadStream represents file item to be uploaded.
 */
class FileUploadCoroutine(
    private val uploadStream: UploadQueueFragment.UploadStream,
    private val fragment: UploadQueueFragment
) {

    /**
     * Simulates file upload.
     */
    suspend fun startUpload() {
        var overall = 0
        // available() supplies the byte estimate used as the total. A null or empty stream gives
        // 0, which skips the loop and finishes at once.
        val total = uploadStream.stream?.available() ?: 0
        while (overall < total) {
            // Example: with a total of 100000, the steps are 47000, 94000, then 100000 after
            // clamping. That gives 47, 94 and 100 percent, each followed by a 436 ms pause.
            overall += 47000
            if (overall > total) {
                overall = total
            }
            val percentDone: Float = overall.toFloat() / total * 100
            uploadStream.item.progress = percentDone.toInt()
            kotlinx.coroutines.delay(436)
        }
        uploadStream.stream?.close()
        // List and adapter changes are posted to the main thread. The index must be read before
        // the item is removed.
        GlobalScope.launch(Dispatchers.Main) {
            val index = fragment.uploadItems.indexOf(uploadStream.item)
            fragment.uploadItems.remove(uploadStream.item)
            fragment.queueAdapter?.notifyItemRangeRemoved(index, 1)
        }
        Log.d("UploadQueue", "upload finished item = ${uploadStream.item}")
    }

}
