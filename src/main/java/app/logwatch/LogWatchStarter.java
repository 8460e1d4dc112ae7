/*
 * Counts the lines already in a log file, then starts a file observer given that path and count.
 * With a null path it does nothing.
 */
package app.logwatch;

import com.bradazo.remotedesktop.services.LogfileObserverService;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import kotlin.io.TextStreamsKt;

public final class LogWatchStarter implements Runnable {
    public final String logPath;

    public LogWatchStarter(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public final void run() {
        try {
            int linesCount;
            if (logPath != null) {
                // A missing file makes FileReader throw FileNotFoundException, which reaches the
                // caller unchecked through rethrow, so no observer starts.
                FileReader freader = new FileReader(new File(logPath));
                List lines = TextStreamsKt.readLines(freader);
                // Number of lines already in the file
                linesCount = lines.size();
                freader.close();
                // With a 10-line file, the observer is created with count 10.
                new LogfileObserverService.FileLogObserver(logPath, linesCount).startWatching();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
