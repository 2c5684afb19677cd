/*
 * Collects timestamped text entries in a static, process-wide list and writes them to a file in
 * the app's external files directory. clear starts a new report with a header line, report appends
 * entries, and saveInvestigationReport writes every entry as UTF-8 text. When the compile-time
 * flag is false, all three methods do nothing.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class PwskDetective {

    private static final boolean isInvestigation = true;
    public static final List<String> investigationReport = new ArrayList<>();

    public static void clear(String reportHead) {
        if (isInvestigation) {
            investigationReport.clear();
            investigationReport.add(reportHead + System.lineSeparator());
        }
    }

    public static void report(String entry) {
        if (isInvestigation) {
            // Each entry is prefixed by a line separator and the time to the millisecond, so
            // entries follow the header on their own lines.
            String currentTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())
                    .format(Calendar.getInstance().getTime());            investigationReport.add(System.lineSeparator()
                    + currentTime
                    + ": " + entry);
        }
    }

    public static void saveInvestigationReport(Context context) {
        if (isInvestigation && !investigationReport.isEmpty()) {
            // The file name carries the minute of saving, so two saves within the same minute
            // overwrite one file.
            String reportName = "detective.report."
                    + new SimpleDateFormat("yyyy.MM.dd.HH:mm", Locale.getDefault())
                    .format(Calendar.getInstance().getTime())
                    + ".txt";
            File reportFile = new File(context.getExternalFilesDir(null), reportName);
            try (FileOutputStream fos = new FileOutputStream(reportFile)) {
                StringBuilder reportText = new StringBuilder();
                for (String entry : investigationReport) {
                    reportText.append(entry);
                }
                fos.write(reportText.toString().getBytes(StandardCharsets.UTF_8));
                fos.flush();
            } catch (Exception e) {
                // Write failures are only logged. The list is kept, so a later save can write it
                // again.
                Log.e("PwskDetective", e.toString());
            }
        }
    }
}
