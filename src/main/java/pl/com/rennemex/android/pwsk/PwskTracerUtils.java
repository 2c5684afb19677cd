/*
 * Deletes old log files and dumps logcat lines for one tag into a time-stamped file in the app's
 * external files directory. Both methods work on context.getExternalFilesDir(null) and on names
 * that begin with LOG_FILE_PREFIX. Because LOG_FILE_STAMP also begins with that prefix, files
 * written by collectAndSaveLogcat are matched by deleteExistingLogFiles when the stamp keeps the
 * start of the name.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public final class PwskTracerUtils
{
    private static final String TAG = "PwskTracerUtils";

    public static final String LOG_FILE_PREFIX = "pwsk_logs_";
    public static final String LOG_FILE_STAMP = LOG_FILE_PREFIX + "stamp.txt";

    public static void deleteExistingLogFiles(Context context)
    {
        File dir = context.getExternalFilesDir(null);

        // getExternalFilesDir returns null when shared storage is not available, in which case
        // there is nothing to delete.
        if (dir == null || !dir.exists())
        {
            return;
        }

        File[] files = dir.listFiles((d, name) -> name.startsWith(LOG_FILE_PREFIX));

        if (files != null)
        {
            for (File file : files)
            {
                // A failed delete is only reported through PwskTracer.logDebug, and the loop goes
                // on with the remaining files.
                if (!file.delete())
                {
                    PwskTracer.logDebug(TAG,"Failed to delete log file: " + file.getName());
                }
            }
        }
    }

    public static void collectAndSaveLogcat(Context context, String logTag)
            throws IOException, InterruptedException
    {
        // The file name is built by PwskUtils.stamper from LOG_FILE_STAMP, the token "stamp" and
        // the current time formatted by PwskUtils.millisecondsToDateTimeString2.
        String fileName = PwskUtils.stamper(
                LOG_FILE_STAMP,
                "stamp",
                PwskUtils.millisecondsToDateTimeString2(Calendar.getInstance().getTimeInMillis()));

        Process process = null;

        try
        {

            // -d dumps the current buffer and exits instead of following it, -v time adds
            // timestamps, and -s with tag:V silences every tag except logTag, which is shown at
            // all levels.
            ProcessBuilder processBuilder = new ProcessBuilder(
                    "logcat",
                    "-d",
                    "-v",
                    "time",
                    "-s",
                    logTag + ":V"
            );

            process = processBuilder.start();

            // The writer opens in append mode, so a second dump with the same stamped name adds to
            // the file. Both streams are closed, and the writer flushed, before waitFor runs.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), StandardCharsets.UTF_8));
                 BufferedWriter writer = new BufferedWriter(new FileWriter(
                         new File(context.getExternalFilesDir(null), fileName), true)))
            {

                String line;
                while ((line = reader.readLine()) != null)
                {
                    writer.write(line);
                    writer.newLine();
                }
            }

            // Output is read to the end before waiting, so logcat cannot block on a full pipe
            // while this thread waits for it to exit.
            process.waitFor();
        }
        finally
        {
            if (process != null)
            {
                // The process is destroyed in finally, so it is ended even when reading, writing
                // or waiting throws.
                process.destroy();
            }
        }
    }
}
