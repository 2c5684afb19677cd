/*
 * Keeps process-wide counters of accepted, duplicated, rejected and unknown articles, plus a
 * selection log, in static fields. reset() starts a new run, each inc method raises one counter
 * and appends its text, and getStatistics() renders the four counters as one string.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DocumentItemsStatistics {

    private static int articleUnknown;
    private static int articleDuplicated;
    private static int articleAccepted;
    private static int articleRejected;
    private static final List<String> selectionLog = new ArrayList<>();

    /**
     * After a reset the log holds one empty entry, so real entries start at index 1.
     */
    public static synchronized void reset() {
        articleUnknown = 0;
        articleDuplicated = 0;
        articleAccepted = 0;
        articleRejected = 0;
        selectionLog.clear();
        selectionLog.add("");
    }

    /**
     * A null text is dropped, so the counter methods may be called without a log line.
     */
    public static synchronized void addLog(String log) {
        if (log != null) {
            selectionLog.add(log);
        }
    }

    public static synchronized void incArticleUnknown(String log) {
        ++articleUnknown;
        addLog(log);
    }

    public static synchronized void incArticleDuplicated(String log) {
        ++articleDuplicated;
        addLog(log);
    }

    /**
     * Adds the given amount rather than one.
     */
    public static synchronized void incArticleAccepted(int increase, String log) {
        articleAccepted+=increase;
        addLog(log);
    }

    public static synchronized void incArticleRejected(String log) {
        ++articleRejected;
        addLog(log);
    }

    public static int getArticleUnknown() {
        return articleUnknown;
    }

    public static int getArticleDuplicated() {
        return articleDuplicated;
    }

    public static int getArticleAccepted() {
        return articleAccepted;
    }

    public static int getArticleRejected() {
        return articleRejected;
    }

    /**
     * Returns the live list, not a copy, so it reflects later additions and resets.
     */
    public static List<String> getSelectionLog() {
        return selectionLog;
    }

    /**
     * The order is accepted, duplicated, rejected, unknown; for example 5, 1, 2 and 0 give
     * "5/1/2/0".
     */
    public static String getStatistics() {
        return String.format(Locale.getDefault(), "%d/%d/%d/%d", articleAccepted, articleDuplicated, articleRejected, articleUnknown);
    }
}
