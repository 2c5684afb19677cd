/*
 * Converts a tool group between its JSON form, a tool_groups row and this object, and writes it
 * back with SQLite statements that match rows on the pwsk ref. Each setFields overload calls the
 * base version first and then fills pwsk ref, mnemonic and description. sync looks the ref up to
 * choose between update and insert. Both setFields overloads are synchronized; the write methods
 * are not.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.ToolGroupTable;

@SuppressWarnings("WeakerAccess")
public class ToolGroupModel extends BaseModel implements ToolGroupTable {
    private final String TAG = "ToolGroupModel";

    /**
     * Gives the base class a query for the tool_groups row with this pwsk ref, bound as a string.
     */
    public ToolGroupModel(long pwskRef) {
        super("select * from tool_groups where tg_pwsk_ref=?", new String[] { Long.toString(pwskRef) });
    }

    public ToolGroupModel(Cursor cursor) {
        super(cursor);
    }

    public ToolGroupModel(String sql, String[] args) {
        super(sql, args);
    }

    public ToolGroupModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            setPwskRef(jsonObject.optLong("GRUPA_PK"));
            // The mnemonic comes from the same GRUPA_PK key as the pwsk ref, so it holds that ref
            // as text.
            setMnemonic(jsonObject.optString("GRUPA_PK"));
            setDescription(jsonObject.optString("NAZWA"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        // Runs only for cursors with a non-null tg_pwsk_ref column; the record id is taken from
        // the first column by position.
        if (cursor != null && cursor.getColumnIndex("tg_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("tg_pwsk_ref"))) {
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("tg_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tg_pwsk_ref")));
            setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("tg_mnemonic")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("tg_description")));
        }
    }

    @Override
    public long sync(SQLiteDatabase db) {
        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from tool_groups where (tg_pwsk_ref=?)", new String[] { getPwskRefString() })) {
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
        final String sqlInsert = "insert into tool_groups (tg_inner_ref,tg_pwsk_ref,tg_mnemonic,tg_description) values (?,?,?,?)";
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
        final String sqlUpdate = "update tool_groups set tg_mnemonic=?,tg_description=? where tg_pwsk_ref=?";
        try (SQLiteStatement stmt = db.compileStatement(sqlUpdate)) {
            stmt.bindString(1, getMnemonic());
            stmt.bindString(2, getDescription());
            stmt.bindLong(3, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase db) {
        // A record id of -1 skips the statement and reports zero rows deleted.
        if (getRecordId() == -1) return 0;
        final String sqlDelete = "delete from tool_groups where tg_pwsk_ref=?";
        try (SQLiteStatement stmt = db.compileStatement(sqlDelete)) {
            stmt.bindLong(1, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }
}
