/*
 * Sets up process-wide state when the app starts. The init block loads the native libraries in
 * list order and records whether they all loaded. onCreate then swaps the system font map for
 * bundled Open Sans faces and prepares a size-capped log file whose path is handed to
 * CoreServiceSingleton, creating that singleton if needed. It also starts the log observer service
 * on that file, calls both database getters, registers the notification channel and applies
 * preference defaults. librariesLoaded and libraryLoadError stay public so later code can check
 * whether the native layer is usable.
 */
package com.bradazo.remotedesktop

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.util.Log

import app.core.CoreServiceSingleton

import com.bradazo.remotedesktop.db.chatHistory.ChatHistoryDatabase
import com.bradazo.remotedesktop.db.remoteZalteZa.ZalteZaDatabase
import com.bradazo.remotedesktop.services.LogfileObserverService

import androidx.preference.PreferenceManager

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.lang.reflect.Field
import java.util.Date
import java.util.Locale

class RemoteAssistantApplication : Application() {

    var librariesLoaded = true
    /**
     * Stays null unless a load fails, in which case it holds the UnsatisfiedLinkError from the
     * first library that failed.
     */
    var libraryLoadError: UnsatisfiedLinkError? = null

    init {
        librariesLoaded = true
        val libraryList = listOf("PocoFoundation",
            "PocoJSON",
            "PocoXML",
            "PocoUtil",
            "crypto",
            "ssl",
            "PocoCrypto",
            "PocoData",
            "PocoDataSQLite",
            "PocoEncodings",
            "PocoNet",
            "PocoNetSSL",
            "PocoRedis",
            "PocoZip",
            "boost_serialization",
            "boost_wserialization",
            "boost_system",
            "boost_thread",
            "CblRaCommon",
            "CblRaClient",
            "CblRaAudio",
            "client_control_bridge",
            "server_control_bridge"
        )
        // The first failing load ends the loop, so no library after it is attempted. Only
        // UnsatisfiedLinkError is caught, and startup continues with librariesLoaded false.
        try {
            for (lib in libraryList)
                System.loadLibrary(lib).also { println("${lib} loaded") }
        } catch (e: UnsatisfiedLinkError) {
            libraryLoadError = e
            e.printStackTrace()
            librariesLoaded = false
        }
    }

    /**
     * Writes a separator block stamped with the current Date. With append false the file is
     * truncated first, so this header becomes its only content. The writer is closed in finally,
     * even when a write throws.
     */
    @Throws(IOException::class)
    fun appendLogHeader(file: File, append: Boolean) {
        val bw = BufferedWriter(FileWriter(file, append))
        try {
            bw.write("\n------------------------------------------------------------------------------------------------------------------------\n")
            bw.write("------------------------------------------------------------------------------------------------------------------------\n")
            bw.write("----------------------------------------" + Date() + "------------------------------------------------------\n")
            bw.flush()
        } finally {
            bw.close()
        }
    }

    override fun onCreate() {
        super.onCreate()
        var tf = Typeface.createFromAsset(
            getAssets(),
            "fonts/open_sans_regular.ttf")
        val typefaceMap: MutableMap<String, Typeface> = HashMap()
        typefaceMap.put("serif", Typeface.createFromAsset(assets, "fonts/open_sans_bold.ttf"))
        typefaceMap.put("normal", Typeface.createFromAsset(assets, "fonts/open_sans_regular.ttf"))
        typefaceMap.put("sans", Typeface.createFromAsset(assets, "fonts/open_sans_light.ttf"))
        typefaceMap.put("sans-serif", Typeface.createFromAsset(assets, "fonts/open_sans_regular.ttf"))
        typefaceMap.put("sans-serif-medium", Typeface.createFromAsset(assets, "fonts/open_sans_semibold.ttf"))
        // Reflection writes a new value into the static field (hence the null receiver) and
        // replaces the system font table for this process, so family names such as sans-serif
        // resolve to the bundled Open Sans files.
        val systemFontMapField: Field = Typeface::class.java.getDeclaredField("sSystemFontMap")
        systemFontMapField.setAccessible(true)
        systemFontMapField.set(null, typefaceMap)

        try {
            val root = File(this.getApplicationContext().filesDir, "testDir")
            Log.d("LogFile", "File path - " + root.absolutePath + "; exist=" + root.exists())
            if (!root.exists()) {
                root.mkdir()
            }
            Log.d("LogFile", "After if file exist=" + root.exists())
            val logFile = File(root, "log")
            // The path is stored before the file exists, and it is set even if the creation below
            // fails and the catch runs.
            CoreServiceSingleton.getOrCreateInstance(this@RemoteAssistantApplication.applicationContext).logPath = logFile.absolutePath

            if (!logFile.exists()) {
                logFile.createNewFile()
            }

            // Integer division rounds down to whole megabytes. A 3.9 MB file gives 3 and is
            // appended to, while a 4.2 MB file gives 4 and is overwritten, which keeps the log to
            // roughly 4 MB.
            val sizeMB = logFile.length() / 1048576
            val append: Boolean = if (sizeMB > 3) {
                false
            } else {
                true
            }
            appendLogHeader(logFile, append)

            val brand = Build.BRAND.lowercase(Locale.ENGLISH)
            // The watcher forwards the new lines of this log to Crashlytics; Huawei devices go without it.
            if (!brand.contains("huawei")) startService(Intent(this, LogfileObserverService::class.java)
                .putExtra("observable_file_path", logFile.absolutePath))
        } catch (e: Exception) {
            Log.d("LogFile", "Create log file failed")
            e.printStackTrace()
        }

        // The returned database objects are not kept here.
        ZalteZaDatabase.getDatabase(this@RemoteAssistantApplication.applicationContext)
        ChatHistoryDatabase.getDatabase(this@RemoteAssistantApplication.applicationContext)

        // Notification channels exist only from API 26; on older versions no channel is created.
        // IMPORTANCE_LOW shows the channel's notifications without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel("core_service_channel", "Core service channel", importance)
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
        // With readAgain false, the defaults are applied only once and existing user values are
        // never overwritten.
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences_instructions, false)
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences_options, false)
    }

}
