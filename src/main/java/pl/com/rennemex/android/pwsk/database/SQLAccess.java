/*
 * Thin wrapper over an SQLiteDatabase that logs each SQL statement and its arguments through the
 * tracer before running it. rawQuery hands the open cursor to the caller, who must close it.
 * countQueryRows and isQueryEmpty open, count and close their own cursor.
 */
package pl.com.rennemex.android.pwsk.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;

public final class SQLAccess {

    private static final String TAG = "SQLAccess";

    private final SQLiteDatabase database;

    public SQLAccess(SQLiteDatabase database) {
        this.database = database;
    }

    public Cursor rawQuery(final String tag, final String sql, final String[] selectionArgs) {
        PwskTracer.logSQL(tag, sql, selectionArgs);
        return database.rawQuery(sql, selectionArgs);
    }

    public int countQueryRows(final String tag, String sql, String[] selectionArgs) {
        PwskTracer.logSQL(tag, sql, selectionArgs);

        // The catch also covers opening the cursor, so bad SQL as well as a failed count is logged
        // and reported as zero rows, and try-with-resources closes the cursor either way.
        try (Cursor cursor = database.rawQuery(sql, selectionArgs)) {
            return cursor.getCount();
        } catch (Exception ex) {
            Log.d(TAG, PwskUtils.getExceptionMessage(ex));
            return 0;
        }
    }

    /**
     * Logs under the class tag, and because errors count as zero rows, a failed query also reads
     * as empty.
     */
    public boolean isQueryEmpty(String sql, String[] selectionArgs) {
        return countQueryRows(TAG, sql, selectionArgs) == 0;
    }

}
