package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

/**
 * Lists WHS groups by description, optionally narrowed by a case-insensitive substring match.
 */
public class WHSGroupCursorProvider {
    private static final String TAG = WHSGroupCursorProvider.class.getSimpleName();

    /**
     * The cursor is returned open; the caller must close it.
     */
    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor;
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        //noinspection DataFlowIssue
        String filter = constraint != null ? constraint.toString().trim().toLowerCase() : "";
        // A null or blank constraint lists every group rather than searching.
        if (filter.isEmpty()) {
            cursor = sqlAccess.rawQuery(TAG, "select * from whs_groups order by whsg_description", null);
        } else {
            cursor = sqlAccess.rawQuery(TAG,"select * from whs_groups where lower(whsg_description) like ? order by whsg_description",
                                        new String[] {"%" + filter + "%"});
        }

        return cursor;
    }
}
