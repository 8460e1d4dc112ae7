/*
 * Builds the settings screen as a RecyclerView list of SettingsElement rows, and packs the app's
 * log directory into a zip archive shared through a FileProvider content URI. onAttach takes the
 * preferences from CoreServiceSingleton. onCreateView creates the row list, keeps references to
 * the display-name and mute-speaker rows, and hands the list to a SettingsAdapter. Later calls
 * such as onDisplayNameChanged, updateMuteSpeakerIcon and refreshDefaultItem change a row model or
 * ask the adapter to rebind one row by its index. Sending logs runs getLogFileUri first, and its
 * result gates zipLogFiles, which writes filesDir/log.zip from filesDir/testDir.
 */
package com.bradazo.remotedesktop.fragments.settingsFragment

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.CoreServiceSingleton
import app.dialog.DisplayNameDialogFragment
import app.settings.list.EulaClickListener
import app.settings.list.HelpClickListener
import app.settings.list.LibrariesClickListener
import app.settings.list.MuteMicCheckListener
import app.settings.list.MuteSpeakerCheckListener
import app.settings.list.NoOpClickListener
import app.settings.list.SettingsAdapter
import app.settings.list.SettingsAdapter.ElementType
import app.settings.list.SettingsClickListener
import app.settings.list.SettingsClickType
import app.settings.list.SettingsElement
import app.settings.list.SettingsFragmentClickBinder
import app.settings.list.SummaryTextBinder
import com.bradazo.remotedesktop.R
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Also acts as the DisplayNameListener, so a finished name edit rebinds only the display-name row
 * instead of the whole list.
 */
class SettingsFragment : Fragment(), DisplayNameDialogFragment.DisplayNameListener {

    /**
     * Assigned in onAttach, so it is null before the fragment is attached to a context.
     */
    var preferences: SharedPreferences? = null

    /**
     * Each lazy index is computed on first read and then kept for the fragment's life. A read
     * before onCreateView fills settingItems caches null for good, and later notify calls then do
     * nothing. With the list as built, this index is 1.
     */
    private val displayNamePosition by lazy { settingItems?.indexOf(displayNameItem) }
    // The list never holds a null entry, so this resolves to -1 once the list exists.
    private val defaultItemPosition by lazy { settingItems?.indexOf(null as SettingsElement?) }
    /**
     * With the list as built this is 3; it is found by identity of the stored element, not by its
     * title.
     */
    private val muteSpeakerPosition by lazy { settingItems?.indexOf(muteSpeakerItem) }

    /**
     * These hold the same objects that sit in settingItems, so changing a field here changes what
     * the adapter binds on its next pass.
     */
    private var displayNameItem: SettingsElement? = null
    private var muteSpeakerItem: SettingsElement? = null
    /**
     * Rebuilt on every onCreateView and null until the first one runs.
     */
    private var settingItems: ArrayList<SettingsElement>? = null
    private var adapter: SettingsAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d("SettingsFragment", "onAttach()")
        // The singleton is created on first use with this context and reused afterwards.
        preferences = CoreServiceSingleton.getOrCreateInstance(context).preferences
    }

    /**
     * Only logs; no fragment state is read from the bundle here.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d("SettingsFragment", "onViewStateRestored()")
    }

    override fun onDisplayNameChanged(name: String) {
        // Rebinds row 1 so its summary text is bound again; while the position is null, nothing
        // happens.
        displayNamePosition?.let { adapter?.notifyItemChanged(it) }
    }

    /**
     * When retrieveDevices is true, asks the adapter to rebind the row at defaultItemPosition.
     */
    fun refreshDefaultItem(isDefault: Boolean, retrieveDevices: Boolean) {
        if (retrieveDevices) {
            defaultItemPosition?.let { adapter?.notifyItemChanged(it) }
        }
    }

    fun updateMuteSpeakerIcon(isMuted: Boolean, notify: Boolean) {
        // Changes only the model. With notify false, the row shows the new icon on its next bind;
        // with notify true, row 3 is rebound at once.
        muteSpeakerItem?.iconRes = if (isMuted) {
            R.drawable.ic_bottom_toolbar_remote_control_sound_off
        } else {
            R.drawable.ic_bottom_toolbar_remote_control_sound_on
        }
        if (notify) {
            muteSpeakerPosition?.let { adapter?.notifyItemChanged(it) }
        }
    }

    fun getLogFileUri(): Uri? {
        // The log is read from filesDir/testDir/log. A missing or unreadable file shows a short
        // toast and yields null, which also makes zipLogFiles return null.
        val logFile = File(requireContext().filesDir, "testDir/log")
        if (!logFile.exists() || !logFile.canRead()) {
            Toast.makeText(context, "Log file can't read", Toast.LENGTH_SHORT).show()
            return null
        }
        return if (context == null) {
            null
        } else {
            // Turns the private file into a content URI under this authority so another app can be
            // granted read access. FileProvider throws if the file lies outside the paths its
            // configuration shares.
            FileProvider.getUriForFile(
                requireContext(),
                "com.bradazo.remotedesktop.fileprovider",
                logFile
            )
        }
    }

    /**
     * The URI only gates the work: null returns null at once. Otherwise the whole testDir tree,
     * not just the log file, is written to filesDir/log.zip. FileOutputStream truncates any
     * earlier archive at that path.
     */
    fun zipLogFiles(logFileUri: Uri?): Uri? {
        if (logFileUri == null) {
            return null
        }
        val inputDir = File(requireContext().filesDir, "testDir")
        val outputZip = File(requireContext().filesDir, "log.zip")
        // Registers the archive for removal when the virtual machine ends normally; until then it
        // stays in filesDir.
        outputZip.deleteOnExit()
        val inputPath = inputDir.absolutePath
        val outputPath = outputZip.absolutePath
        val inputFile = File(inputPath)
        try {
            val fileOutputStream = FileOutputStream(outputPath)
            // use closes the zip stream even when writing fails, which finishes the archive and
            // closes the buffered and file streams beneath it.
            ZipOutputStream(BufferedOutputStream(fileOutputStream)).use { zipOut ->
                if (inputFile.isDirectory) {
                    // Passing the parent's path length makes each entry name start at the
                    // directory itself. For example, with parent /x/files (8 characters),
                    // /x/files/testDir/log becomes the entry /testDir/log.
                    addDirectoryToZip(zipOut, inputFile, inputFile.parent.length)
                } else {
                    // In this branch testDir is a plain file, so the archive gets a single entry
                    // named after its last path segment, testDir.
                    val buffer = ByteArray(2048)
                    BufferedInputStream(
                        FileInputStream(inputPath), buffer.size
                    ).use { input ->
                        val entry = ZipEntry(inputPath.lastPathSegment())
                        entry.time = inputFile.lastModified()
                        zipOut.putNextEntry(entry)
                        // Copies in 2048-byte chunks until read returns -1 at end of stream,
                        // writing only the count actually read each time.
                        while (true) {
                            val read = input.read(buffer, 0, buffer.size)
                            if (read == -1) {
                                break
                            }
                            zipOut.write(buffer, 0, read)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure lands here, including an IOException from a nested file in
            // addDirectoryToZip.
            e.printStackTrace()
            // No URI for an archive that could not be written whole.
            return null
        }
        // Reached only after the zip stream closed without error.
        return FileProvider.getUriForFile(
            requireContext(),
            "com.bradazo.remotedesktop.fileprovider",
            outputZip
        )
    }

    /**
     * Returns the text after the last slash; for example, /x/files/testDir gives testDir. A string
     * without slashes comes back whole.
     */
    fun String.lastPathSegment(): String {
        val segments = Regex("/").split(this).toTypedArray()
        return if (segments.isEmpty()) "" else segments[segments.size - 1]
    }

    // Entry names drop the first prefixLength characters of each file path.
    @Throws(IOException::class)
    fun addDirectoryToZip(
        zipOut: ZipOutputStream,
        dir: File,
        prefixLength: Int
    ) {
        // Subdirectories recurse with the same prefixLength, so nested entries keep their path
        // relative to the top directory's parent.
        for (file in dir.listFiles()) {
            if (file.isDirectory) {
                addDirectoryToZip(zipOut, file, prefixLength)
            } else {
                // A fresh 2048-byte buffer for each file; the copy loop below writes only the
                // bytes each read returns.
                val buf = ByteArray(2048)
                val path = file.path.substring(prefixLength)
                val input = BufferedInputStream(
                    FileInputStream(file.path), buf.size
                )
                // The finally closes only this file's input stream. The zip stream stays open for
                // further entries, and the next putNextEntry closes the current entry.
                try {
                    val entry = ZipEntry(path)
                    // Entries keep the file's own modification time rather than the time the
                    // archive was made.
                    entry.time = file.lastModified()
                    zipOut.putNextEntry(entry)
                    while (true) {
                        val read = input.read(buf, 0, buf.size)
                        if (read == -1) {
                            break
                        }
                        zipOut.write(buf, 0, read)
                    }
                } finally {
                    input.close()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Start time for the performance log written at the end of this method.
        val startCreatingView = System.currentTimeMillis()
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val settingsRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerViewSettings)

        if (settingsRecyclerView != null) {
            // With no item animator, notifyItemChanged redraws a row in place without a change
            // animation.
            settingsRecyclerView.itemAnimator = null
            settingsRecyclerView.layoutManager = LinearLayoutManager(context)

            // Row order fixes the indexes that the lazy positions find: 0 category, 1 display
            // name, 2 category, 3 mute speaker, 4 mute mic, 5 text, 6 category, 7 help, 8
            // libraries, 9 agreement, 10 send logs, 11 trailing text row with no title.
            settingItems = arrayListOf(
                SettingsElement(
                    ElementType.CATEGORY,
                    R.string.preferences_category_info,
                    null,
                    null,
                    null,
                    null
                ),
                SettingsElement(
                    ElementType.USUAL,
                    R.string.preferences_display_name,
                    null,
                    R.drawable.ic_address_book_contact_name,
                    null,
                    SummaryTextBinder(this)
                ).also { displayNameItem = it },
                SettingsElement(
                    ElementType.CATEGORY,
                    R.string.preferences_category_sound_settings,
                    null,
                    null,
                    null,
                    null
                ),
                SettingsElement(
                    ElementType.USUAL,
                    R.string.preferences_switch_mute_speaker_remote_control,
                    null,
                    R.drawable.ic_bottom_toolbar_remote_control_sound_on,
                    MuteSpeakerCheckListener(this),
                    SettingsClickListener(
                        SettingsClickType.MuteSpeakerRemoteControlClickListener,
                        this
                    )
                ).also { muteSpeakerItem = it },
                SettingsElement(
                    ElementType.USUAL,
                    R.string.preferences_switch_mute_mic_joining,
                    null,
                    R.drawable.ic_bottom_toolbar_remote_control_mic_on,
                    MuteMicCheckListener(this),
                    SettingsClickListener(SettingsClickType.MuteMicJoiningClickListener, this)
                ),
                SettingsElement(
                    ElementType.TEXT,
                    R.string.fragment_instruction_sound_description,
                    null,
                    null,
                    null,
                    null
                ),
                SettingsElement(
                    ElementType.CATEGORY,
                    R.string.preferences_category_other,
                    null,
                    null,
                    null,
                    null
                ),
                SettingsElement(
                    ElementType.USUAL,
                    R.string.preferences_help,
                    null,
                    R.drawable.ic_settings_help,
                    null,
                    HelpClickListener
                ),
                SettingsElement(
                    ElementType.USUAL,
                    R.string.preferences_third_party_libraries,
                    null,
                    null,
                    null,
                    LibrariesClickListener
                ),
                SettingsElement(
                    ElementType.USUAL,
                    R.string.preferences_end_user_agreement,
                    null,
                    R.drawable.ic_settings_end_user_license,
                    null,
                    EulaClickListener
                ),
                SettingsElement(
                    ElementType.USUAL,
                    R.string.preferences_send_logs,
                    null,
                    R.drawable.ic_settings_send_logs,
                    null,
                    SettingsFragmentClickBinder(this)
                ),
                SettingsElement(
                    ElementType.TEXT,
                    null,
                    null,
                    null,
                    null,
                    NoOpClickListener
                )
            )

            // settingItems was assigned just above, so the assertion holds. The adapter and this
            // fragment share the same list and element objects.
            adapter = SettingsAdapter(settingItems!!)
            settingsRecyclerView.adapter = adapter
        }
        // Logs how many milliseconds inflating and building the list took. This runs even when the
        // RecyclerView was not found.
        Log.d(
            "Performance",
            "SettingsFragment onCreateView = ${System.currentTimeMillis() - startCreatingView}ms"
        )
        return view
    }

    companion object {
        const val INITIAL_POSITION = 0
    }
}
