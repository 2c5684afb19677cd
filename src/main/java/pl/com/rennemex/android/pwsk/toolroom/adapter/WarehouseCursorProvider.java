package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

/**
 * Lists only the warehouses in the user's refs list, optionally narrowed by description substring.
 */
public class WarehouseCursorProvider {
    private static final String TAG = WarehouseCursorProvider.class.getSimpleName();

    public Cursor runQuery(CharSequence constraint) {
        Cursor cursor;
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        //noinspection DataFlowIssue
        String filter = constraint != null ? constraint.toString().trim().toLowerCase() : "";
        // This list is pasted into the SQL text, not bound, so it must already form a valid IN
        // list.
        String refs = UserContext.buildWarehousesToRefsList();

        if (filter.isEmpty()) {
            cursor = sqlAccess.rawQuery(TAG, "select * from warehouses where (wh_pwsk_ref in (WAREHOUSE_TO_REFS)) order by wh_description".replace("WAREHOUSE_TO_REFS", refs), null);
        } else {
            cursor = sqlAccess.rawQuery(TAG,"select * from warehouses where (wh_pwsk_ref in (WAREHOUSE_TO_REFS)) and (lower(wh_description) like ?) order by wh_description".replace("WAREHOUSE_TO_REFS", refs),
                                        new String[] {"%" + filter + "%"});
        }

        return cursor;
    }
}
