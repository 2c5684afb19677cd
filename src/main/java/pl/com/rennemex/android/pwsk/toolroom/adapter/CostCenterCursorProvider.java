/*
 * Returns cost centers sorted by mnemonic, then by description. When the search text is not blank,
 * it keeps only rows whose description or mnemonic contains that text, ignoring case.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class CostCenterCursorProvider {

    private static final String TAG = "CostCenterCursorProvider";

    public Cursor runQuery(CharSequence constraint) {
        SQLAccess sqLiteDevice = new SQLAccess(Database.getReadable());

        // Null or blank input runs the unfiltered query; otherwise the same "%text%" pattern is
        // bound to both placeholders.
        String constraintForSelection = constraint != null ? constraint.toString().trim().toLowerCase() : "";
        return constraintForSelection.isEmpty() ?
                sqLiteDevice.rawQuery(TAG, "select * from cost_centers order by cc_mnemonic,cc_description", null) :
                sqLiteDevice.rawQuery(TAG, "select * from cost_centers where (lower(cc_description) like ?) or (lower(cc_mnemonic) like ?) order by cc_mnemonic,cc_description",
                        new String[] { "%" + constraintForSelection + "%", "%" + constraintForSelection + "%" });
    }
}
