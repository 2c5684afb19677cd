/*
 * Gathers the tracing switches and the static logging and report entry points used across the
 * package. All flags are compile-time constants set to false. Every method accepts its arguments
 * and returns at once without any effect, so calls such as the logDebug in PwskTracerUtils produce
 * no output.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PwskTracer
{
    public static final String TAG = "PwskTracer";
    /**
     * Being public static final boolean constants, these can be read by other classes in
     * compile-time conditions.
     */
    public static final boolean TRACE_DEBUG = false;
    public static final boolean TRACE_MOCK_DEVICE = false;

    private static final boolean TRACE_REPORT = false;
    private static final boolean TRACE_SQL = false;
    private static final boolean TRACE_UHF = false;
    private static final boolean TRACE_HTTP = false;

    private static final List<String> report = new ArrayList<>();

    public static void initReport(String report)
    {

    }

    public static void report(String report)
    {

    }

    public static void saveReport(final Context context)
    {

    }

    public static void logcatSaveOnDebug(final Context context)
    {

    }

    public static void logUHF(String tag, String message)
    {

    }

    public static void logHTTP(String tag, String message)
    {

    }

    public static void logSQL(String tag, String sql, String[] params)
    {

    }

    public static void logDebug(String tag, String message)
    {

    }

}
