/*
 * Maps a WHS group between the server's JSON, the whs_groups table and the model's fields. Rows
 * are matched by the server reference (pwsk ref), not by the local row id. sync looks the
 * reference up and then either updates that row or inserts a new one, so repeated syncs of the
 * same group change one row. init inserts directly, without that lookup.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.WHSGroupTable;

public final class WHSGroupModel extends BaseModel implements WHSGroupTable {

    /**
     * Tag passed to SQLAccess.rawQuery in sync.
     */
    private final String TAG = "WHSGroupModel";

    public WHSGroupModel(Cursor cursor) {

        super(cursor);
    }

    public WHSGroupModel(String sql, String[] selectionArgs) {

        super(sql, selectionArgs);
    }

    public WHSGroupModel(JSONObject jsonObject) {

        super(jsonObject);
    }

    /**
     * Loads through the base SQL constructor, using the server reference as the only query
     * argument.
     */
    public WHSGroupModel(long pwskRef) {

        super("select * from whs_groups where whsg_pwsk_ref=?",
                new String[]{Long.toString(pwskRef)});
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {

        super.setFields(jsonObject);

        // The mnemonic is read from the same key as the reference, so it holds the reference's
        // text.
        if (jsonObject != null) {
            setPwskRef(jsonObject.optLong("BHP_GRUPA_PK"));
            setMnemonic(jsonObject.optString("BHP_GRUPA_PK"));
            setDescription(jsonObject.optString("NAZWA"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {

        super.setFields(cursor);

        // Rows without the whsg_pwsk_ref column, or with NULL in it, are skipped, so the fields
        // keep their earlier values; column 0 is read as the record id.
        if (cursor != null && (cursor.getColumnIndex("whsg_pwsk_ref") != -1) &&
                !cursor.isNull(cursor.getColumnIndexOrThrow("whsg_pwsk_ref"))) {
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("whsg_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("whsg_pwsk_ref")));
            setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("whsg_mnemonic")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("whsg_description")));
        }
    }

    @Override
    public long sync(SQLiteDatabase db) {

        // The lookup decides between update and insert: a found row lends its _id to this model
        // first, and both paths pass false for native_.
        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG,
                "select * from whs_groups where (whsg_pwsk_ref=?)",
                new String[]{getPwskRefString()})) {
            if (cursor.moveToFirst()) {
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                update(db, false);
            }
            else
                insert(db, false);
        }

        // The returned value comes from the base sync, not from the update or insert above.
        return super.sync(db);
    }

    /**
     * Inserts without the lookup that sync does.
     */
    public long init(SQLiteDatabase db) {

        return insert(db, false);
    }

    @Override
    public long insert(SQLiteDatabase db, boolean native_) {

        try (SQLiteStatement statement = db.compileStatement(
                "insert into whs_groups (" +
                        "whsg_inner_ref," +
                        "whsg_pwsk_ref," +
                        "whsg_mnemonic," +
                        "whsg_description) " +
                        "values (?,?,?,?)")) {
            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindString(3, getMnemonic());
            statement.bindString(4, getDescription());

            setRecordId(statement.executeInsert());

            // On success the caller gets the server reference; on failure it gets -1, which is
            // also kept as the record id.
            return getRecordId() == -1 ? -1 : getPwskRef();
        }
    }

    @Override
    public int update(SQLiteDatabase db, boolean native_) {

        // Matches on the server reference rather than the record id and returns the number of rows
        // changed, which is 0 when none match.
        try (SQLiteStatement statement = db.compileStatement(
                "update whs_groups set " +
                        "whsg_mnemonic=?," +
                        "whsg_description=? where " +
                        "whsg_pwsk_ref=?")) {
            statement.bindString(1, getMnemonic());
            statement.bindString(2, getDescription());
            statement.bindLong(3, getPwskRef());

            return statement.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase db) {

        // Removes every row with this server reference and returns how many were removed.
        try (SQLiteStatement statement = db.compileStatement(
                "delete from whs_groups where " +
                        "whsg_pwsk_ref=?")) {
            statement.bindLong(1, getPwskRef());

            return statement.executeUpdateDelete();
        }
    }
}
