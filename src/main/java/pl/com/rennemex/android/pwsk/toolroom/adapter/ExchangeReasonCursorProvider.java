/*
 * Returns a cursor of exchange reasons ordered by description, optionally filtered by a
 * case-insensitive substring match on the description. The caller owns the returned cursor and
 * must close it.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class ExchangeReasonCursorProvider {

    private static final String TAG = ExchangeReasonCursorProvider.class.getSimpleName();


    public ExchangeReasonCursorProvider() {
    }

    public Cursor runQuery(CharSequence constraint) {
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        String selection;
        String[] selectionArgs;

        // Null or blank input becomes an empty string and selects the unfiltered query. Other
        // input is trimmed and lower-cased so it can be matched against lower(er_description).
        String text = constraint != null ? constraint.toString().trim().toLowerCase() : "";

        if (text.isEmpty()) {
            selection = "select * from exchange_reasons order by er_description";
            selectionArgs = null;
        } else {

            selection = "select * from exchange_reasons where lower(er_description) like ? order by er_description";

            // For input " Dam " the bound pattern is "%dam%".
            String like = "%" + text + "%";
            selectionArgs = new String[]{like};
        }

        return sqlAccess.rawQuery(TAG, selection, selectionArgs);
    }
}
