/*
 * Maps a place between a server JSON object, a row of the local SQLite places table and the fields
 * kept in BaseModel. The sync method looks the row up by pwsk ref and picks one of three steps:
 * update when the row exists and the place is active, delete when it exists but is inactive, and
 * init when it is missing. The active flag lives only in this object. JSON fills it from the
 * AKTYWNY key, clear sets it to true, and no cursor or statement reads or writes it.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.PlaceTable;

public final class PlaceModel extends BaseModel implements PlaceTable {
    /**
     * Log tag passed to SQLAccess.rawQuery in sync.
     */
    private final String TAG = "PlaceModel";

    /**
     * Not stored in the places table. setFields(Cursor) leaves it untouched, so it keeps whatever
     * clear or a JSON load last set.
     */
    private boolean active;

    public PlaceModel(final long ref) {
        super("select * from places where pl_pwsk_ref=?", new String[] { Long.toString(ref) });
    }

    public PlaceModel(final Cursor cursor) {
        super(cursor);
    }

    public PlaceModel(final String sql, final String[] selectionArgs) {
        super(sql, selectionArgs);
    }

    public PlaceModel(final JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        // A cleared model counts as active, so init will insert it unless later JSON marks it
        // otherwise.
        setActive(true);
    }

    @Override
    public synchronized void setFields(final JSONObject jobj) {
        super.setFields(jobj);
        if (jobj != null) {
            setPwskRef(jobj.optLong("MIEJSCE_PK"));
            setMnemonic(jobj.optString("MIEJSCE_PK"));
            setDescription(jobj.optString("NAZWA"));
            // Case-insensitive match: "t" or "T" gives active. Any other value gives inactive, and
            // so does a missing key, because optString then returns an empty string.
            setActive(jobj.optString("AKTYWNY").equalsIgnoreCase("t"));
        }
    }

    @Override
    public synchronized void setFields(final Cursor cursor) {
        super.setFields(cursor);
        // Fields are filled only when the cursor has a pl_pwsk_ref column and its value is not
        // null. Otherwise only the base class's fields are set.
        if ((cursor != null) && (cursor.getColumnIndex("pl_pwsk_ref") != -1)
                && (!cursor.isNull(cursor.getColumnIndexOrThrow("pl_pwsk_ref")))) {
            // Takes the record id from column 0, which relies on _id being the first column of the
            // select * result.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("pl_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("pl_pwsk_ref")));
            setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("pl_mnemonic")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("pl_description")));
            setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("pl_barcode")));
        }
    }

    @Override
    public synchronized void copyFields(final Object model) {
        super.copyFields(model);
    }

    @Override
    public long sync(final SQLiteDatabase db) {
        final SQLAccess dbAccess = new SQLAccess(db);
        try (Cursor cursor = dbAccess.rawQuery(TAG,
                "select * from places where (pl_pwsk_ref=?)", new String[] { getPwskRefString() })) {
            if (cursor.moveToFirst()) {
                // Stores the local _id before branching, so that delete passes its record id
                // check.
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                if (isActive()) {
                    update(db, false);
                } else {
                    delete(db);
                }
            } else {
                // No local row yet. init inserts only active places, so an inactive place seen for
                // the first time is never stored.
                init(db);
            }
        }
        return super.sync(db);
    }

    /**
     * Returns 0 when the place is inactive, or else the result of insert (the pwsk ref, or -1 on
     * failure).
     */
    public long init(final SQLiteDatabase db) {
        long pwskRef = 0;
        if (isActive()) {
            pwskRef = insert(db, false);
        }
        return pwskRef;
    }

    @Override
    public long insert(final SQLiteDatabase db, final boolean onlyIfNotExists) {
        long pwskRef = -1;
        try (SQLiteStatement statement = db.compileStatement("insert into places ("
                + "pl_inner_ref,pl_pwsk_ref,"
                + "pl_mnemonic,pl_description,"
                + "pl_barcode) values (?,?,?,?,?)")) {
            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindString(3, getMnemonic());
            statement.bindString(4, getDescription());
            statement.bindString(5, getBarcode());
            // executeInsert returns the new rowid, or -1 when the insert fails. In that case
            // pwskRef stays -1.
            setRecordId(statement.executeInsert());
            if (getRecordId() != -1L) {
                pwskRef = getPwskRef();
            }
        }
        return pwskRef;
    }

    @Override
    public int update(final SQLiteDatabase db, final boolean onlyIfNotExists) {
        int rowsUpdated = 0;
        // NOTE: SQLiteStatement is closed upon every use
        try (SQLiteStatement statement = db.compileStatement("update places set pl_mnemonic"
                + "=?,pl_description=?,pl_barcode"
                + "=? where pl_pwsk_ref=?")) {
            statement.bindString(1, getMnemonic());
            statement.bindString(2, getDescription());
            statement.bindString(3, getBarcode());
            statement.bindLong(4, getPwskRef());
            rowsUpdated = statement.executeUpdateDelete();
        }
        return rowsUpdated;
    }


    @Override
    public int delete(final SQLiteDatabase db) {
        int rowsDeleted = 0;
        // A record id of -1 means no local row is known, so nothing is deleted and 0 is returned.
        // The delete itself matches on pwsk ref.
        if (getRecordId() != -1L) {
            // NOTE: SQLiteStatement is closed upon every use
            try (SQLiteStatement statement = db.compileStatement("delete from places"
                    + " where pl_pwsk_ref=?")) {
                statement.bindLong(1, getPwskRef());
                rowsDeleted = statement.executeUpdateDelete();
            }
        }
        return rowsDeleted;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

}
