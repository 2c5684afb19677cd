/*
 * Maps a work order between server JSON, an orders table row and this object, adding an active
 * flag that decides whether the order is kept locally. sync looks up the row by ord_pwsk_ref: an
 * existing row is updated while the order is active and deleted when it is not. A missing row is
 * inserted through init, and only if the order is active. The flag itself is not a column in the
 * insert or update statements.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.OrderTable;

public final class OrderModel extends BaseModel implements OrderTable {

    private final String TAG = "OrderModel";

    /**
     * Active flag, reset to true by clear; setFields(Cursor) does not read or change it.
     */
    private boolean active;

    public OrderModel(long pwskRef) {
        super("select * from orders where ord_pwsk_ref=?", new String[]{Long.toString(pwskRef)});
    }

    public OrderModel(JSONObject jsonObject) {

        super(jsonObject);

    }

    public OrderModel(Cursor cursor) {

        super(cursor);

    }

    public OrderModel(String sqliteQuery, String[] sqliteSelectionArgs) {

        super(sqliteQuery, sqliteSelectionArgs);

    }

    @Override
    public synchronized void clear() {

        super.clear();

        setActive(true);

    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {

        super.setFields(jsonObject);

        if (jsonObject != null) {

            setPwskRef(jsonObject.optLong(OrderJSON.JSON_PWSK_REF));
            setMnemonic(jsonObject.optString(OrderJSON.JSON_MNEMONIC));
            setDescription(jsonObject.optString(OrderJSON.JSON_DESCRIPTION));

            // Only "t" in either case counts as active: "T" gives true, "f" gives false, and a
            // missing key gives an empty string and so false.
            setActive(jsonObject.optString(OrderJSON.JSON_ACTIVE).equalsIgnoreCase("t"));

        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {

        super.setFields(cursor);

        if (cursor != null) {

            // Fields are set only when ord_pwsk_ref is present and non-null; column 0 becomes the
            // record id, so the query's first column must be the row id.
            if (cursor.getColumnIndex("ord_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("ord_pwsk_ref"))) {

                setRecordId(cursor.getLong(0));
                setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("ord_inner_ref")));
                setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("ord_pwsk_ref")));
                setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("ord_mnemonic")));
                setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("ord_barcode")));
                setDescription(cursor.getString(cursor.getColumnIndexOrThrow("ord_description")));

            }
        }

    }

    @Override
    public long sync(SQLiteDatabase db) {

        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from orders where (ord_pwsk_ref=?)", new String[]{getPwskRefString()})) {

            if (cursor.moveToFirst()) {
                // The _id is stored before the branch so that delete's -1 guard passes and the
                // existing row can be removed.
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

                // Inactive orders are removed from the local table
                if (isActive()) {
                    update(db, false);

                } else {
                    delete(db);
                }

            } else {
                // Going through init rather than insert keeps an inactive order with no local row
                // from being added.
                init(db);
            }
        }

        return super.sync(db);
    }

    public long init(SQLiteDatabase db) {

        // An inactive order returns 0, which differs from the -1 of a failed insert; an active one
        // returns the pwsk ref or -1.
        if (isActive()) {
            return insert(db, false);
        } else {
            return 0;
        }

    }

    @Override
    public long insert(SQLiteDatabase db, boolean forceNoQueueAdd) {

        // Mnemonic, barcode and description must be non-null, since bindString rejects null.
        String query = "insert into orders (ord_inner_ref,ord_pwsk_ref,ord_mnemonic,ord_barcode,ord_description) values (?,?,?,?,?)";

        try (SQLiteStatement statement = db.compileStatement(query)) {

            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindString(3, getMnemonic());
            statement.bindString(4, getBarcode());
            statement.bindString(5, getDescription());

            setRecordId(statement.executeInsert());
        }

        // executeInsert gives -1 on failure; success returns the pwsk ref and leaves the row id in
        // recordId.
        if (getRecordId() == -1L) {
            return -1L;
        } else {
            return getPwskRef();
        }

    }

    @Override
    public int update(SQLiteDatabase db, boolean forceNoQueueAdd) {

        // The pwsk ref only selects the row; the active flag is not stored, so inactive orders are
        // handled by sync deleting them.
        String query = "update orders set ord_mnemonic=?,ord_barcode=?,ord_description=? where ord_pwsk_ref=?";

        try (SQLiteStatement statement = db.compileStatement(query)) {

            statement.bindString(1, getMnemonic());
            statement.bindString(2, getBarcode());
            statement.bindString(3, getDescription());

            statement.bindLong(4, getPwskRef());

            return statement.executeUpdateDelete();
        }

    }

    @Override
    public int delete(SQLiteDatabase db) {

        String query = "delete from orders where ord_pwsk_ref=?";

        // With no stored record id (-1) nothing is deleted and 0 is returned.
        if (getRecordId() == -1L) {
            return 0;
        }

        try (SQLiteStatement statement = db.compileStatement(query)) {
            statement.bindLong(1, getPwskRef());

            return statement.executeUpdateDelete();
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {

        // Prefixes the mnemonic and a space when there is one: mnemonic "Z7" with description
        // "Drill" gives "Z7 Drill", and an empty mnemonic gives just "Drill".
        return ((getMnemonic().isEmpty()) ? "" : getMnemonic() + " ") + getDescription();

    }

}
