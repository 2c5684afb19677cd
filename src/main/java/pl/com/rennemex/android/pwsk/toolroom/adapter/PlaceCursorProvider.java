/*
 * Returns a cursor of places ordered by description, filtered by a case-insensitive substring on
 * pl_description when the text is not blank. The caller owns the returned cursor and must close
 * it.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class PlaceCursorProvider {

    private static final String TAG = PlaceCursorProvider.class.getSimpleName();


    public PlaceCursorProvider() {
    }

    public Cursor runQuery(CharSequence constraint) {
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        String selection;
        String[] selectionArgs;

        // Null or whitespace-only input selects the unfiltered query. Other input is trimmed and
        // lower-cased.
        String text = constraint != null ? constraint.toString().trim().toLowerCase() : "";

        if (text.isEmpty()) {
            selection = "select * from places order by pl_description";
            selectionArgs = null;
        } else {

            selection = "select * from places where lower(pl_description) like ? order by pl_description";

            // For example, input " Hall " becomes "%hall%".
            String like = "%" + text + "%";
            selectionArgs = new String[] {like};
        }

        return sqlAccess.rawQuery(TAG, selection, selectionArgs);
    }
}
