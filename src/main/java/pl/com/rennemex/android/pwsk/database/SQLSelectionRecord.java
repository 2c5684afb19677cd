/*
 * Pairs an SQL selection string with its positional argument values, holding the array as passed
 * so both travel together.
 */
package pl.com.rennemex.android.pwsk.database;

public class SQLSelectionRecord {

    public SQLSelectionRecord(String aSelection, String[] aSelectionArgs) {
        selection = aSelection;
        selectionArgs = aSelectionArgs;
    }

    public String selection() {
        return selection;
    }

    public String[] selectionArgs() {
        return selectionArgs;
    }
    public final String selection;
    public final String[] selectionArgs;
}
