/*
 * Returns a cursor of orders sorted by mnemonic and then by description. Non-blank text keeps only
 * rows where either the description or the mnemonic contains it, ignoring case. The caller owns
 * the returned cursor and must close it.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class OrderCursorProvider {

    private static final String TAG = OrderCursorProvider.class.getSimpleName();


    public OrderCursorProvider() {
    }

    public Cursor runQuery(CharSequence constraint) {
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        String selection;
        String[] selectionArgs;

        // Null or blank input becomes empty text and so the unfiltered query, while other input is
        // trimmed and lower-cased.
        String text = constraint != null ? constraint.toString().trim().toLowerCase() : "";

        if (text.isEmpty()) {
            selection = "select * from orders order by ord_mnemonic,ord_description";
            selectionArgs = null;
        } else {

            selection = "select * from orders where (lower(ord_description) like ?) or (lower(ord_mnemonic) like ?) order by ord_mnemonic,ord_description";

            String like = "%" + text + "%";
            // The same pattern is bound twice, once for the description placeholder and once for
            // the mnemonic placeholder, so "x1" matches either column through "%x1%".
            selectionArgs = new String[] {like, like};
        }

        return sqlAccess.rawQuery(TAG, selection, selectionArgs);
    }
}
