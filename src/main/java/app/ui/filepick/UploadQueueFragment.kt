/*
 * Lists files queued for upload and starts each upload. addUpload appends an UploadItem, whose
 * init reads the file size through the resolver captured in onAttach. It then notifies the adapter
 * and launches the upload in the fragment's scope. Each row holder polls its bound item's progress
 * for the indicator, and onDestroy drops the resolver and cancels that scope.
 */
package app.ui.filepick

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.bradazo.remotedesktop.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UploadQueueFragment: Fragment() {
    /**
     * Uploads and holder polling jobs run in this scope, so cancelling it in onDestroy stops every
     * one of them; a recreated view's holders still poll.
     */
    private val scope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Adapter positions are indexes into this list.
     */
    val uploadItems = ArrayList<UploadItem>()
    /**
     * Null until onCreateView; an upload added earlier skips the notify but still appears, since
     * getItemCount reads the list.
     */
    var queueAdapter: UploadQueueAdapter? = null
    /**
     * Null before onAttach and after onDestroy; an UploadItem built then gets size 0, and its
     * UploadStream gets a null stream.
     */
    private var contentResolver: ContentResolver? = null
    private val dateFormatPattern = "MM/dd/yyyy hh:mm:ss a"
    /**
     * Locale.US keeps the AM/PM marker and digits the same whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat(dateFormatPattern, Locale.US)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        contentResolver = context.contentResolver
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val start = System.currentTimeMillis()
        val view = inflater.inflate(R.layout.fragment_upload_queue, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewUploadQueue).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            queueAdapter = UploadQueueAdapter()
            adapter = queueAdapter
        }

        Log.d("Performance","UploadQueueFragment onCreateView = ${System.currentTimeMillis() - start}")
        return view
    }

    /**
     * Adds the picked file as a row and starts its upload; the row shows the progress the upload
     * computes.
     */
    fun addUpload(uri: Uri) {
        val item = UploadItem(uri)
        uploadItems.add(item)
        // size - 1 is the item just added, e.g. the third upload is position 2.
        queueAdapter?.notifyItemInserted(uploadItems.size - 1)
        // this@UploadQueueFragment passes the fragment, not the launch block's CoroutineScope
        // receiver.
        scope.launch { FileUploadCoroutine(UploadStream(item), this@UploadQueueFragment).startUpload() }
    }

    override fun onDestroy() {
        contentResolver = null
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Its poller starts when the holder is built, before any bind, so it shows 0 until item is
     * set.
     */
    inner class UploadQueueHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.textViewUploadFileName)
        val sizeView: TextView = itemView.findViewById(R.id.textViewUploadDateSize)
        val progressView: CircularProgressIndicator = itemView.findViewById(R.id.progressIndicatorUploadFile)
        var item: UploadItem? = null
        // Polls the bound item's progress and shows it on the main thread every 300 ms
        private val progressJob: Job = scope.launch(Dispatchers.IO) {
            while(true) {
                Log.d("UploadQueue", "progressUpdater started")
                // The indicator is updated on the main thread; item is read there when the block
                // runs, so a rebind between ticks is picked up.
                GlobalScope.launch(Dispatchers.Main) { showProgress(item?.progress ?: 0) }
                delay(300)
            }
        }

        fun showProgress(progress: Int) {
            // Values outside 0..100, e.g. -1 or 150, show as 0 rather than being clamped.
            if(progress < 0 || progress > 100) progressView.progress = 0
            else progressView.progress = progress
        }
    }

    inner class UploadQueueAdapter: RecyclerView.Adapter<UploadQueueHolder>() {
        override fun getItemCount() = uploadItems.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UploadQueueHolder {
            return UploadQueueHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_item_upload_file, parent, false))
        }

        override fun onBindViewHolder(holder: UploadQueueHolder, position: Int) {
            // An out-of-range position binds a blank row: empty name, size "0", progress 0.
            with(uploadItems.getOrNull(position)) {
                holder.item = this
                holder.nameView.text = this?.fileName ?: ""

                // The timestamp is the bind time, not the file's.
                holder.sizeView.text = "${dateFormat.format(Date())}  •  " + (this?.size?.let { size ->
                    when {
                        size < 1024 -> "$size byte"
                        // Units are 1024-based: 1536 gives "1 KB" by integer division, and 5242880
                        // gives "5.00 MB".
                        size < 1048576 -> "${size/1024} KB"
                        size < 1073741824 -> "${String.format("%.2f",size/1_048_576f)} MB"
                        else -> "${String.format("%.2f",size/1_073_741_824f)} GB"
                    }
                } ?: "0")

                // Shows the stored progress at once instead of waiting up to 300 ms for the poll.
                holder.showProgress(this?.progress ?: 0)
            }
        }
    }

    inner class UploadItem(val uri: Uri) {
        val fileName: String = uri.lastPathSegment ?: ""
        val size: Int
        var progress = 0

        init {
            val stream = contentResolver?.openInputStream(uri)
            // available() on a newly opened stream is used as the size; a null resolver or stream
            // gives 0.
            size = stream?.available() ?: 0
            stream?.close()
        }

        override fun toString(): String {
            return "{uri: $uri, filename: $fileName, size: $size, progress: $progress}"
        }
    }

    inner class UploadStream(val item: UploadItem) {
        /**
         * Opened when built inside the launched coroutine; null if the resolver is null by then.
         */
        val stream: InputStream? = contentResolver?.openInputStream(item.uri)
    }
}
