/*
 * Converts a tool manufacturer between its JSON form, a tool_manufactures row and this object, and
 * writes it back with SQLite statements that match rows on the pwsk ref. Each setFields overload
 * calls the base version first and then fills pwsk ref, mnemonic and description. sync chooses
 * update or insert by looking the ref up. Reading fields is synchronized; the database writes are
 * not.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.ToolManufacturerTable;

@SuppressWarnings("WeakerAccess")
public class ToolManufacturerModel extends BaseModel implements ToolManufacturerTable {
    private final String TAG = "ToolManufacturerModel";

    /**
     * Gives the base class a query for the tool_manufactures row with this pwsk ref, bound as a
     * string.
     */
    public ToolManufacturerModel(long pwskRef) {
        super("select * from tool_manufactures where tm_pwsk_ref=?", new String[] { Long.toString(pwskRef) });
    }

    public ToolManufacturerModel(Cursor cursor) {
        super(cursor);
    }

    public ToolManufacturerModel(String sql, String[] args) {
        super(sql, args);
    }

    public ToolManufacturerModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            setPwskRef(jsonObject.optLong("PRODUCENT_PK"));
            // The mnemonic comes from the same PRODUCENT_PK key as the pwsk ref, so it holds that
            // ref as text.
            setMnemonic(jsonObject.optString("PRODUCENT_PK"));
            setDescription(jsonObject.optString("NAZWA"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        // Runs only for cursors with a non-null tm_pwsk_ref column; the record id is taken from
        // the first column by position.
        if (cursor != null && cursor.getColumnIndex("tm_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("tm_pwsk_ref"))) {
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("tm_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tm_pwsk_ref")));
            setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("tm_mnemonic")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("tm_description")));
        }
    }

    @Override
    public long sync(SQLiteDatabase db) {
        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from tool_manufactures where (tm_pwsk_ref=?)", new String[] { getPwskRefString() })) {
            if (cursor.moveToFirst()) {
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                update(db, false);
            } else {
                insert(db, false);
            }
        }
        return super.sync(db);
    }

    public long init(SQLiteDatabase db) {
        return insert(db, false);
    }

    @Override
    public long insert(SQLiteDatabase db, boolean immediate) {
        final String sqlInsert = "insert into tool_manufactures (tm_inner_ref,tm_pwsk_ref,tm_mnemonic,tm_description) values (?,?,?,?)";
        try (SQLiteStatement stmt = db.compileStatement(sqlInsert)) {
            stmt.bindLong(1, getInnerRef());
            stmt.bindLong(2, getPwskRef());
            stmt.bindString(3, getMnemonic());
            stmt.bindString(4, getDescription());
            setRecordId(stmt.executeInsert());
            return (getRecordId() != -1) ? getPwskRef() : -1;
        }
    }

    @Override
    public int update(SQLiteDatabase db, boolean immediate) {
        final String sqlUpdate = "update tool_manufactures set tm_mnemonic=?,tm_description=? where tm_pwsk_ref=?";
        try (SQLiteStatement stmt = db.compileStatement(sqlUpdate)) {
            stmt.bindString(1, getMnemonic());
            stmt.bindString(2, getDescription());
            stmt.bindLong(3, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase db) {
        final String sqlDelete = "delete from tool_manufactures where tm_pwsk_ref=?";
        try (SQLiteStatement stmt = db.compileStatement(sqlDelete)) {
            stmt.bindLong(1, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }
}
