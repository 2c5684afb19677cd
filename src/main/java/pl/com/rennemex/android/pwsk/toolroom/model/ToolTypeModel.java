/*
 * Maps one tool type between a JSON object, a database cursor and the tool_types table, using
 * tt_pwsk_ref as the key that sync, update and delete match on. The setFields overloads fill the
 * fields from either source. sync then looks the key up and chooses between update and insert
 * before handing over to the base class.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.ToolTypeTable;

public class ToolTypeModel extends BaseModel implements ToolTypeTable {

    /**
     * Tag passed to SQLAccess.rawQuery in sync.
     */
    private final String TAG = "ToolTypeModel";

    /**
     * Passes a query for every tool_types row with the given tt_pwsk_ref, and that reference as
     * its only argument, to the base constructor.
     */
    public ToolTypeModel(long pwskRef) {
        super("select * from tool_types where tt_pwsk_ref=?", new String[] {Long.toString(pwskRef)});
    }

    public ToolTypeModel(Cursor cursor) {
        super(cursor);
    }

    public ToolTypeModel(String sql, String[] args) {
        super(sql, args);
    }

    public ToolTypeModel(JSONObject json) {
        super(json);
    }

    @Override
    synchronized public void setFields(JSONObject json) {
        super.setFields(json);

        // optLong gives 0 and optString an empty string for a missing key, so an incomplete object
        // still sets every field.
        if (json != null) {
            setPwskRef(json.optLong("RODZAJ_PK"));
            // The mnemonic takes the text of the same RODZAJ_PK key as the pwsk reference, so a
            // value of 17 gives pwskRef 17 and mnemonic "17".
            setMnemonic(json.optString("RODZAJ_PK"));
            setDescription(json.optString("NAZWA"));
        }
    }

    @Override
    synchronized public void setFields(Cursor cursor) {
        super.setFields(cursor);

        // Only a cursor with a non-null tt_pwsk_ref is copied; any other cursor leaves whatever
        // the base class set. The remaining columns are fetched with getColumnIndexOrThrow, so a
        // cursor that has tt_pwsk_ref but lacks one of them throws.
        if ((cursor != null) && (cursor.getColumnIndex("tt_pwsk_ref") != -1) &&
                (!cursor.isNull(cursor.getColumnIndexOrThrow("tt_pwsk_ref")))) {
            // The record id is read from column 0 of the result, not by name.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("tt_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tt_pwsk_ref")));
            setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("tt_mnemonic")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("tt_description")));
        }
    }

    @Override
    public long sync(SQLiteDatabase db) {
        SQLAccess access = new SQLAccess(db);

        try (Cursor checkData = access.rawQuery(TAG,
                "select * from tool_types where (tt_pwsk_ref=?)",
                new String[] { getPwskRefString() })) {
            // An existing row lends its _id to this object and is updated by pwsk reference;
            // otherwise a new row is inserted.
            if (checkData.moveToFirst()) {
                setRecordId(checkData.getLong(checkData.getColumnIndexOrThrow("_id")));
                update(db, false);
            } else {
                insert(db, false);
            }
        }

        return super.sync(db);
    }

    /**
     * Inserts without checking whether the reference already exists, unlike sync.
     */
    public long init(SQLiteDatabase db) {
        return insert(db, false);
    }

    @Override
    public long insert(SQLiteDatabase db, boolean useRecordId) {
        long pwskRef = -1;

        String statement = "insert into tool_types" +
                " (tt_inner_ref,tt_pwsk_ref,tt_mnemonic,tt_description)" +
                " values (?,?,?,?)";

        try (SQLiteStatement insertStmt = db.compileStatement(statement)) {
            insertStmt.bindLong(1, getInnerRef());
            insertStmt.bindLong(2, getPwskRef());
            // bindString rejects null, so mnemonic and description must be non-null by this point.
            insertStmt.bindString(3, getMnemonic());
            insertStmt.bindString(4, getDescription());

            setRecordId(insertStmt.executeInsert());

            if (getRecordId() != -1) {
                pwskRef = getPwskRef();
            }
        }

        return pwskRef;
    }

    @Override
    public int update(SQLiteDatabase db, boolean updateNull) {
        int rows = 0;

        String statement = "update tool_types set tt_mnemonic=?,tt_description=?" +
                " where tt_pwsk_ref=?";

        try (SQLiteStatement updateStmt = db.compileStatement(statement)) {
            updateStmt.bindString(1, getMnemonic());
            updateStmt.bindString(2, getDescription());
            updateStmt.bindLong(3, getPwskRef());

            rows = updateStmt.executeUpdateDelete();
        }

        return rows;
    }

    @Override
    public int delete(SQLiteDatabase db) {
        String statement = "delete from tool_types where tt_pwsk_ref=?";
        int rows = 0;

        try (SQLiteStatement deleteStmt = db.compileStatement(statement)) {
            deleteStmt.bindLong(1, getPwskRef());

            rows = deleteStmt.executeUpdateDelete();
        }

        return rows;
    }
}
