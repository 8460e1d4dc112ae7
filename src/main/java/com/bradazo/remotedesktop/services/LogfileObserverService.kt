/*
 * Runs as a started service that launches a new thread running LogWatchStarter on each start
 * command. The file path comes from the "observable_file_path" extra. The nested FileLogObserver
 * watches one file and forwards newly appended lines to Crashlytics, skipping lines that contain
 * "::onAudioReady". It remembers how many lines it has already read.
 */
package com.bradazo.remotedesktop.services

import android.app.Service
import android.content.Intent
import android.os.FileObserver
import android.os.IBinder
import android.util.Log
import app.logwatch.LogWatchStarter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileReader

class LogfileObserverService : Service()
{
    override fun onBind(intent: Intent?): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun onDestroy() {
        Log.d("Core", "Service onDestroy()")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("Core", "Service onStartCommand()")
        val path = intent?.getStringExtra("observable_file_path")
        // The path is passed on as given and may be null when the extra is absent. Each start
        // command starts one more thread.
        val logObserver = LogWatchStarter(path)
        val logObserverThread = Thread(logObserver)
        logObserverThread.start()
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("Core", "Service onTaskRemoved()")
        super.onTaskRemoved(rootIntent)
    }

    companion object{
        const val DEFAULT_INDEX = 0
    }

    /** Forwards lines appended to the log file to Crashlytics, skipping audio-ready noise. */
    internal class FileLogObserver(private val mPath: String, private var lastLineCount: Int) : FileObserver(mPath, FileObserver.ALL_EVENTS) {
        override fun onEvent(event: Int, path: String?) {
            // All events are subscribed, but only MODIFY triggers reading; the others are ignored.
            if (event == MODIFY) {
                // The whole file is reread on each change. lastLineCount is the index of the first
                // unsent line.
                val lines = FileReader(File(mPath)).readLines()

                val lineCount = lines.size

                // For example, going from 10 to 13 lines sends indices 10 to 12. If the file
                // shrinks from 13 to 5 lines, nothing is sent and the count becomes 5.
                if (lastLineCount < lineCount) {
                    for (i in lastLineCount until lineCount) {
                        if (!lines[i].contains("::onAudioReady")) {
                            FirebaseCrashlytics.getInstance().log(lines[i])
                        }
                    }
                }

                lastLineCount = lines.size
            }
        }

        // Restarts watching right away so observation never stops
        override fun stopWatching() {
            super.stopWatching()
            startWatching()
        }
    }

}
