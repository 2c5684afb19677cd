/*
 * Builds the location query for LocationCursorAdapter. The query comes in four forms: with or
 * without excluding one location reference, and with or without search text. Every form returns
 * rows from one warehouse plus a single extra location matched by loc_pwsk_ref. In user-type mode
 * the warehouse is "0" and the extra reference is "-2"; otherwise they are the given warehouse and
 * "-1". Search text matches the description by substring and the barcode exactly, both in lower
 * case.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class LocationCursorProvider {

    private static final String TAG = LocationCursorProvider.class.getSimpleName();

    private final long warehouseRef;
    /**
     * The string "0" selects the query forms that exclude nothing.
     */
    private final String excludeLocationRef;
    private final boolean isLocationOfUserType;

    public LocationCursorProvider(long _warehouseRef, String _excludeLocationRef, boolean _isLocationOfUserType) {
        warehouseRef = _warehouseRef;
        excludeLocationRef = _excludeLocationRef;
        isLocationOfUserType = _isLocationOfUserType;
    }


    private String getSelectionExcludingLocationRef(String text) {
        // The placeholders are bound in order: the excluded reference, the warehouse, the extra
        // reference, then the like pattern and the exact barcode.
        return text.isEmpty() ?
                "select * from locations where (loc_pwsk_ref<>?) and ((loc_warehouse=?) or (loc_pwsk_ref=?)) order by loc_description" :
                "select * from locations where (loc_pwsk_ref<>?) and ((loc_warehouse=?) or (loc_pwsk_ref=?)) and ((lower(loc_description) like ?) or (lower(loc_barcode)=?)) order by loc_description";
    }

    private String[] getSelectionArgsExcludingLocationRef(String text) {
        String[] args;
        if (text.isEmpty()) {
            // The arguments must match the placeholder order of the selection with the same text.
            // Non-user example with warehouse 7, excluded id 15 and text "a1":
            // {"15","7","-1","%a1%","a1"}.
            args = isLocationOfUserType ? new String[]{excludeLocationRef, "0", "-2"} :
                    new String[]{excludeLocationRef, Long.toString(warehouseRef), "-1"};
        } else {
            args = isLocationOfUserType ? new String[]{excludeLocationRef, "0", "-2", "%" + text + "%", text} :
                    new String[]{excludeLocationRef, Long.toString(warehouseRef), "-1", "%" + text + "%", text};

        }
        return args;
    }

    private String getSelectionNotExcludingLocationRef(String text) {
        // This is the same as the excluding form without the first placeholder, so the arguments
        // below are two or four long.
        return text.isEmpty() ?
                "select * from locations where ((loc_warehouse=?) or (loc_pwsk_ref=?)) order by loc_description" :
                "select * from locations where ((loc_warehouse=?) or (loc_pwsk_ref=?)) and ((lower(loc_description) like ?) or (lower(loc_barcode)=?)) order by loc_description";
    }

    private String[] getSelectionArgsNotExcludingLocationRef(String text) {
        String[] args;
        if (text.isEmpty()) {
            // Non-user example with warehouse 7 and empty text: {"7","-1"}.
            args = isLocationOfUserType ? new String[]{"0", "-2"} :
                    new String[]{Long.toString(warehouseRef), "-1"};
        } else {
            args = isLocationOfUserType ? new String[]{"0", "-2", "%" + text + "%", text} :
                    new String[]{Long.toString(warehouseRef), "-1", "%" + text + "%", text};

        }
        return args;
    }

    public Cursor runQuery(CharSequence constraint) {
        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        String selection;
        String[] selectionArgs;

        // Null becomes empty text. Other text is trimmed and lower-cased to match
        // lower(loc_description) and lower(loc_barcode).
        String text = constraint != null ? constraint.toString().trim().toLowerCase() : "";

        // The choice depends only on the exclude string, so a reference of "0" passed as the
        // exclusion always means no exclusion.
        if (excludeLocationRef.equals("0")) {

            selection = getSelectionNotExcludingLocationRef(text);
            selectionArgs = getSelectionArgsNotExcludingLocationRef(text);


        } else {

            selection = getSelectionExcludingLocationRef(text);
            selectionArgs = getSelectionArgsExcludingLocationRef(text);


        }
        // The caller owns the returned cursor.
        return sqlAccess.rawQuery(TAG, selection, selectionArgs);

    }
}
