package app.ui.filepick

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Represents single upload process.
 * @param uploadItem represents file item to be uploaded.
 */
class FileUploadCoroutine(
    private val uploadItem: UploadQueueFragment.UploadStream,
    private val fragment: UploadQueueFragment
) {

    /**
     * Simulates file upload.
     */
    suspend fun startUpload() {
        var overall = 0
        // Read once as the total; when it is 0 the loop never runs and the stream is closed at
        // once.
        val avlbl = uploadItem.stream?.available() ?: 0
        while (overall < avlbl) {
            // Adds 47000 per 436 ms tick, clamped to the total: 100000 gives 47000, 94000, then
            // 100000.
            overall += 47000
            if (overall > avlbl) {
                overall = avlbl
            }
            val percentDone: Float = overall.toFloat() / avlbl * 100
            uploadItem.item.progress = percentDone.toInt()
            kotlinx.coroutines.delay(436)
        }
        uploadItem.stream?.close()
        // The list and adapter are only touched on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val index = fragment.uploadItems.indexOf(uploadItem.item)
            fragment.uploadItems.remove(uploadItem.item)
            fragment.queueAdapter?.notifyItemRangeRemoved(index, 1)
        }
        Log.d("UploadQueue", "upload finished item = ${uploadItem.item}")
    }

}
