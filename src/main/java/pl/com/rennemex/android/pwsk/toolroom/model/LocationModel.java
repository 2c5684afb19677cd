/*
 * Maps a storage location between server JSON, a locations table row and this object, adding a
 * warehouse reference. JSON or a cursor fills the fields, and copyFields can take them from
 * another model. sync writes them to the table by updating the row with the same loc_pwsk_ref or
 * inserting a new one. The barcode is read from and written to the table but is not set from JSON
 * here.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.LocationTable;

public final class LocationModel extends BaseModel implements LocationTable {

    private final String TAG = "LocationModel";

    /**
     * Warehouse the location belongs to; clear sets it to -1, while a JSON record without the
     * warehouse key sets 0.
     */
    private long warehouseRef;

    public LocationModel(long pwskRef) {
        super("select * from locations where loc_pwsk_ref=?", new String[]{String.valueOf(pwskRef)});
    }

    public LocationModel(JSONObject jsonObject) {

        super(jsonObject);

    }

    public LocationModel(Cursor cursor) {

        super(cursor);

    }

    public LocationModel(String sqliteQuery, String[] sqliteSelectionArgs) {

        super(sqliteQuery, sqliteSelectionArgs);

    }

    @Override
    public synchronized void clear() {

        super.clear();

        setWarehouseRef(-1L);

    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {

        // Pwsk ref and mnemonic come from the same JSON key, so a value of 17 gives pwskRef 17 and
        // mnemonic "17", and a missing key gives 0 and an empty mnemonic.
        super.setFields(jsonObject);

        if (jsonObject != null) {

            setPwskRef(jsonObject.optLong(LocationJSON.JSON_PWSK_REF));
            setMnemonic(jsonObject.optString(LocationJSON.JSON_MNEMONIC));
            setDescription(jsonObject.optString(LocationJSON.JSON_DESCRIPTION));
            setWarehouseRef(jsonObject.optLong(LocationJSON.JSON_WAREHOUSE_REF));

        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {

        super.setFields(cursor);

        if (cursor != null) {

            // Fields are set only when loc_pwsk_ref is present and non-null; column 0 becomes the
            // record id, so the query's first column must be the row id.
            if (cursor.getColumnIndex("loc_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("loc_pwsk_ref"))) {

                setRecordId(cursor.getLong(0));
                setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("loc_inner_ref")));
                setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("loc_pwsk_ref")));
                setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("loc_mnemonic")));
                setDescription(cursor.getString(cursor.getColumnIndexOrThrow("loc_description")));
                setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("loc_barcode")));
                setWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("loc_warehouse")));

            }
        }

    }

    @Override
    public synchronized void copyFields(Object source) {

        // The base copy runs first; the warehouse ref is copied only from another LocationModel,
        // and any other source leaves it as it was.
        super.copyFields(source);

        if (source instanceof LocationModel) {
            setWarehouseRef(((LocationModel) source).getWarehouseRef());
        }

    }

    @Override
    public long sync(SQLiteDatabase db) {

        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from locations where (loc_pwsk_ref=?)", new String[]{getPwskRefString()})) {

            if (cursor.moveToFirst()) {
                // recordId takes the existing row's _id; update itself finds the row by pwsk ref.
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
    public long insert(SQLiteDatabase db, boolean forceNoQueueAdd) {

        // Mnemonic, description and barcode must be non-null, since bindString rejects null.
        String query = "insert into locations (loc_inner_ref,loc_pwsk_ref,loc_mnemonic,loc_description,loc_barcode,loc_warehouse) values (?,?,?,?,?,?)";

        try (SQLiteStatement statement = db.compileStatement(query)) {

            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindString(3, getMnemonic());
            statement.bindString(4, getDescription());
            statement.bindString(5, getBarcode());
            statement.bindLong(6, getWarehouseRef());

            setRecordId(statement.executeInsert());
        }

        // -1 from executeInsert means the insert failed; otherwise the pwsk ref is returned and
        // the row id stays in recordId.
        if (getRecordId() == -1L) {
            return -1L;
        } else {
            return getPwskRef();
        }

    }

    @Override
    public int update(SQLiteDatabase db, boolean forceNoQueueAdd) {

        // Inner ref and pwsk ref are never changed here; the pwsk ref only picks the row, and 0
        // rows are touched if none has it.
        String query = "update locations set loc_mnemonic=?,loc_description=?,loc_barcode=?,loc_warehouse=? where loc_pwsk_ref=?";

        try (SQLiteStatement statement = db.compileStatement(query)) {

            statement.bindString(1, getMnemonic());
            statement.bindString(2, getDescription());
            statement.bindString(3, getBarcode());
            statement.bindLong(4, getWarehouseRef());

            statement.bindLong(5, getPwskRef());

            return statement.executeUpdateDelete();
        }

    }

    @Override
    public int delete(SQLiteDatabase db) {

        String query = "delete from locations where loc_pwsk_ref=?";

        // Without a stored record id (-1) nothing is deleted and 0 is returned.
        if (getRecordId() == -1L) {
            return 0;
        }

        try (SQLiteStatement statement = db.compileStatement(query)) {
            statement.bindLong(1, getPwskRef());

            return statement.executeUpdateDelete();
        }
    }

    public long getWarehouseRef() {
        return warehouseRef;
    }

    public void setWarehouseRef(long warehouseRef) {
        this.warehouseRef = warehouseRef;
    }
}
