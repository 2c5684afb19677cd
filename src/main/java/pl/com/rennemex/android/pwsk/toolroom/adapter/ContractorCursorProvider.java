/*
 * Builds the contractor list cursor for the current document type, filtered by a search text when
 * one is given. The document type from DocumentContext decides which fixed contractor reference is
 * allowed alongside those above 6. For LT and ML that is one extra reference; for other types
 * there is none. A non-blank constraint matches the description by substring or the barcode
 * exactly, both case-insensitively.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.database.Cursor;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;

public class ContractorCursorProvider {

    private static final String TAG = "ContractorCursorProvider";

    public Cursor runQuery(CharSequence constraint) {
        SQLAccess sqLiteDevice = new SQLAccess(Database.getReadable());

        // Null and whitespace-only input both become empty, which selects the unfiltered query; "
        // Abc " becomes "abc".
        String constraintForSelection = constraint != null ? constraint.toString().trim().toLowerCase() : "";

        String query;
        switch (DocumentContext.getDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_LT:
                query = constraintForSelection.isEmpty() ?
                        "select * from contractors where (ctr_pwsk_ref=4) or (ctr_pwsk_ref>6) order by ctr_description" :
                        "select * from contractors where ((ctr_pwsk_ref=4) or (ctr_pwsk_ref>6)) and ((lower(ctr_description) like ?) or (lower(ctr_barcode)=?)) order by ctr_description";
                break;
            case ToolroomConstant.DOCUMENT_TYPE_ML:
                query = constraintForSelection.isEmpty() ?
                        "select * from contractors where (ctr_pwsk_ref=-6) or (ctr_pwsk_ref>6) order by ctr_description" :
                        "select * from contractors where ((ctr_pwsk_ref=-6) or (ctr_pwsk_ref>6)) and ((lower(ctr_description) like ?) or(lower(ctr_barcode)=?)) order by ctr_description";
                break;
            default:
                query = constraintForSelection.isEmpty() ?
                        "select * from contractors where ctr_pwsk_ref>6 order by ctr_description" :
                        "select * from contractors where (ctr_pwsk_ref>6) and ((lower(ctr_description) like ?) or (lower(ctr_barcode)=?)) order by ctr_description";
        }

        // The two arguments fill the description LIKE placeholder and the barcode equality
        // placeholder in that order, so "abc" binds "%abc%" and "abc". The unfiltered queries have
        // no placeholders, so null is passed.
        return sqLiteDevice.rawQuery(
                TAG,
                query,
                constraintForSelection.isEmpty() ?
                        null :
                        new String[] { "%" + constraintForSelection + "%", constraintForSelection });
    }
}
