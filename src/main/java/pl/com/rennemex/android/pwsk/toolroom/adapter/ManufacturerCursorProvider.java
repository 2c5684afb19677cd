/*
 * Returns a cursor of tool manufacturers ordered by description, filtered by a case-insensitive
 * substring on tm_description when the text is not blank. The caller owns the returned cursor and
 * must close it.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class ManufacturerCursorProvider {

    private static final String TAG = ManufacturerCursorProvider.class.getSimpleName();


    public ManufacturerCursorProvider() {
    }

    public Cursor runQuery(CharSequence constraint) {
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        String selection;
        String[] selectionArgs;

        // Null or whitespace-only input gives empty text and so the unfiltered query. Other input
        // is trimmed and lower-cased to match lower(tm_description).
        String text = constraint != null ? constraint.toString().trim().toLowerCase() : "";

        if (text.isEmpty()) {
            selection = "select * from tool_manufactures order by tm_description";
            selectionArgs = null;
        } else {

            selection = "select * from tool_manufactures where lower(tm_description) like ? order by tm_description";

            // For example, input "Bo" becomes the pattern "%bo%".
            String like = "%" + text + "%";
            selectionArgs = new String[] {like};
        }

        return sqlAccess.rawQuery(TAG, selection, selectionArgs);
    }
}
