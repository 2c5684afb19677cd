/*
 * Maps a status record between server JSON (keys from StatusJSON), a row in the status table and
 * the BaseModel fields, and adds a blockade flag. sync upserts the row by pwsk ref and init
 * inserts it directly. update and delete also key on the pwsk ref, so it must be set before any of
 * them run.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.StatusTable;

public final class StatusModel extends BaseModel implements StatusTable {
    private final String TAG = StatusModel.class.getSimpleName();

    /**
     * Stored as an integer through PwskUtils.toInteger and read back as true only when the column
     * holds 1.
     */
    private boolean blockade;

    public StatusModel() {
        super();
    }

    public StatusModel(Cursor cursor) {
        super(cursor);
    }

    public StatusModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public StatusModel(long pwskRef) {
        super("select * from status where st_pwsk_ref=?", new String[]{Long.toString(pwskRef)});
    }

    public StatusModel(String query, String[] whereArgs) {
        super(query, whereArgs);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        setBlockade(false);
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            setPwskRef(jsonObject.optLong(StatusJSON.JSON_PWSK_REF));
            // Ref and mnemonic read the same key, so the mnemonic is the ref's text as sent.
            setMnemonic(jsonObject.optString(StatusJSON.JSON_MNEMONIC));
            setDescription(jsonObject.optString(StatusJSON.JSON_DESCRIPTION));
            // Only "t", in either case, sets the flag; a missing key gives an empty string from
            // optString and so false.
            setBlockade(jsonObject.optString(StatusJSON.JSON_BLOCKADE).equalsIgnoreCase("t"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        // Cursors lacking a non-null st_pwsk_ref are skipped, leaving the fields as BaseModel set
        // them.
        if (cursor != null && cursor.getColumnIndex("st_pwsk_ref") != -1) {
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("st_pwsk_ref"))) {
                // Takes the record id from the cursor's first column rather than by the _id name.
                setRecordId(cursor.getLong(0));
                setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("st_inner_ref")));
                setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("st_pwsk_ref")));
                setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("st_mnemonic")));
                setDescription(cursor.getString(cursor.getColumnIndexOrThrow("st_description")));
                setBlockade(cursor.getInt(cursor.getColumnIndexOrThrow("st_blockade")) == 1);
            }
        }
    }

    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        if (object instanceof StatusModel) {
            StatusModel source = (StatusModel) object;
            setBlockade(source.isBlockade());
        }
    }

    @Override
    public long sync(SQLiteDatabase database) {
        // Upsert keyed by pwsk ref. On a match, the stored record id is adopted before update
        // rewrites mnemonic, description and blockade.
        try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select * from status where (st_pwsk_ref=?)", new String[]{getPwskRefString()})) {
            if (cursor.moveToFirst()) {
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                update(database, false);
            } else {
                insert(database, false);
            }
        }
        return super.sync(database);
    }

    /**
     * First-load insert, without the existence check that sync does.
     */
    public long init(SQLiteDatabase database) {
        return insert(database, false);
    }

    @Override
    public long insert(SQLiteDatabase database, boolean addToChanges) {
        // addToChanges is ignored. Mnemonic and description are bound with bindString, so both
        // must be non-null. Returns the pwsk ref on success, or -1 when executeInsert fails.
        try (SQLiteStatement statement = database.compileStatement("insert into status (st_inner_ref,st_pwsk_ref,st_mnemonic,st_description,st_blockade) values (?,?,?,?,?)")) {
            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindString(3, getMnemonic());
            statement.bindString(4, getDescription());
            statement.bindLong(5, PwskUtils.toInteger(isBlockade()));
            setRecordId(statement.executeInsert());
            return getRecordId() != -1 ? getPwskRef() : -1;
        }
    }

    @Override
    public int update(SQLiteDatabase database, boolean addToChanges) {
        // Inner ref is left as stored; the result is the number of rows changed for this pwsk ref.
        try (SQLiteStatement statement = database.compileStatement("update status set st_mnemonic=?,st_description=?,st_blockade=? where st_pwsk_ref=?")) {
            statement.bindString(1, getMnemonic());
            statement.bindString(2, getDescription());
            statement.bindLong(3, PwskUtils.toInteger(isBlockade()));
            statement.bindLong(4, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase database) {
        // Nothing is deleted for a model that was never inserted or loaded (record id -1).
        if (getRecordId() == -1) {
            return 0;
        }

        try (SQLiteStatement statement = database.compileStatement("delete from status where st_pwsk_ref=?")) {
            statement.bindLong(1, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    public boolean isBlockade() {
        return blockade;
    }

    public void setBlockade(boolean blockade) {
        this.blockade = blockade;
    }
}
