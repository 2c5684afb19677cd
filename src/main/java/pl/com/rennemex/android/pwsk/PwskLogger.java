/*
 * Appends timestamped lines to log.txt in the app's external files directory, rotates that file by
 * renaming it with a time stamp, and can start a logcat process that writes error entries into the
 * same file. Each method does nothing when external storage is not mounted, and failures go to
 * logcat or the log file rather than being thrown. appendLog is private and is reached only
 * through saveLogCat here, and all stamps come from PwskFunction.millisecondsToDateTimeString2.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public final class PwskLogger {
    private static final String loggerFileName = "log.txt";
    private static final String TAG = "PwskLogger";

    /**
     * Opens the file in append mode for each message and writes "stamp: message" plus the line
     * separator, so earlier lines are kept and no handle stays open between calls.
     */
    private static void appendLog(Context context, String message) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                File logFile = new File(context.getExternalFilesDir(null), loggerFileName);

                try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
                    fos.write((PwskFunction.millisecondsToDateTimeString2(Calendar.getInstance().getTimeInMillis()) + ": " + message + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
                    fos.flush();
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Renames log.txt to log.<stamp>.txt, so the next append starts a fresh file; if the rename
     * fails, log.txt stays where it is.
     */
    public static void closeLog(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File logFile = new File(context.getExternalFilesDir(null), loggerFileName);

            try {
                String stamp = PwskFunction.millisecondsToDateTimeString2(Calendar.getInstance().getTimeInMillis());

                if (logFile.renameTo(new File(context.getExternalFilesDir(null), loggerFileName.replace(".txt", "." + stamp + ".txt")))) {
                    PwskFunction.ignore(logFile.delete());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    /**
     * Writes a marker line, starts logcat for error priority in long format with output to
     * log.txt, then clears the logcat buffer; exec returns without waiting for either process. An
     * IOException from starting them is written into the log file itself.
     */
    public static void saveLogCat(Context context, String message) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            try {
                appendLog(context, "LogCat file: " + message);
                Runtime.getRuntime().exec("logcat *:E -v long -f " + (new File(context.getExternalFilesDir(null), loggerFileName)).getAbsolutePath());
                Runtime.getRuntime().exec("logcat -c");
            } catch (IOException ex) {
                appendLog(context, ex.toString());
            }
        }
    }
}
