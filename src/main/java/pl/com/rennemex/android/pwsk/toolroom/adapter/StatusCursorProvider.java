/*
 * Builds a cursor over the status table, sorted by description, opening a new SQLAccess on the
 * readable database for each call.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class StatusCursorProvider {
    private static final String TAG = StatusCursorProvider.class.getSimpleName();

    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor;
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        //noinspection DataFlowIssue
        String filter = constraint != null ? constraint.toString().trim().toLowerCase() : "";
        // Null, empty or blank input returns every row; otherwise the text is trimmed, lowercased
        // and bound as a LIKE pattern, so " Dr " becomes %dr% and matches any description
        // containing "dr".
        if (filter.isEmpty()) {
            cursor = sqlAccess.rawQuery(TAG, "select * from status order by st_description", null);
        } else {
            cursor = sqlAccess.rawQuery(TAG,"select * from status where lower(st_description) like ? order by st_description",
                                        new String[] {"%" + filter + "%"});
        }

        return cursor;
    }
}
