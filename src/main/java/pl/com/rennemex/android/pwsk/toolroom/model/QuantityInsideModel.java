/*
 * Keeps the quantity held at one location for one warehouse quantity record, moving it between
 * server JSON, the quantities_inside table and fields. Lookups in refreshRecord and
 * insertIfNotExists use the pair of warehouse ref and location ref, while update matches rows by
 * pwsk ref. insertIfNotExists reuses a row that already exists for that pair, or else calls
 * insert. insert then calls onAfterInsert, which can give the new row a local reference equal to
 * the highest existing one plus one.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.QuantityInsideTable;

public class QuantityInsideModel extends BaseModel implements QuantityInsideTable {
    /**
     * Log tag for rawQuery calls and for the debug log in toJSON.
     */
    public static final String TAG = "QuantityInsideModel";

    private long quantityWarehouseRef;
    private long locationRef;
    /**
     * The BigDecimal setter keeps this at zero or above.
     */
    private BigDecimal quantity;

    public QuantityInsideModel() {
        super();
    }

    /**
     * Assigned after super(json), so the argument takes precedence over any NARZ_PK value the base
     * constructor may have applied.
     */
    public QuantityInsideModel(final JSONObject json, final long warehouseRef) {
        super(json);
        this.quantityWarehouseRef = warehouseRef;
    }

    public QuantityInsideModel(final Cursor cursor) {
        super(cursor);
    }

    public QuantityInsideModel(final long ref) {
        super("select * from quantities_inside where qi_pwsk_ref=?", new String[] { Long.toString(ref) });
    }

    @Override
    public synchronized void clear() {
        super.clear();
        // -1 stands for no location until JSON or a cursor supplies one.
        setLocationRef(-1L);
        setQuantity(BigDecimal.ZERO);
    }

    @Override
    public synchronized void setFields(final JSONObject jobj) {
        super.setFields(jobj);
        if (jobj != null) {
            setQuantityWarehouseRef(jobj.optLong(QuantityInsideJSON.JSON_QUANTITY_BY_WAREHOUSE_REF));
            setLocationRef(jobj.optLong(QuantityInsideJSON.JSON_LOCATION_REF));
            setQuantity(jobj.optString(QuantityInsideJSON.JSON_QUANTITY));
        }
    }

    @Override
    public synchronized void setFields(final Cursor cursor) {
        super.setFields(cursor);
        if ((cursor != null) && (cursor.getColumnIndex("qi_pwsk_ref") != -1)
                && (!cursor.isNull(cursor.getColumnIndexOrThrow("qi_pwsk_ref")))) {
            // Reads _id from column 0, which assumes select * puts it first.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("qi_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("qi_pwsk_ref")));
            setQuantityWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("qi_quantity_warehouse")));
            setLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("qi_location")));
            setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("qi_quantity")));
        }
    }

    @Override
    public synchronized void copyFields(final Object model) {
        super.copyFields(model);
        // Copies the three own fields only from another QuantityInsideModel. For any other object,
        // only the base fields are copied.
        if (model instanceof QuantityInsideModel) {
            final QuantityInsideModel m = (QuantityInsideModel) model;
            setQuantityWarehouseRef(m.getQuantityWarehouseRef());
            setLocationRef(m.getLocationRef());
            setQuantity(m.getQuantity());
        }
    }

    @Override
    public JSONObject toJSON(final String tableName) {
        JSONObject json = null;
        try {
            json = new JSONObject()
                    .put(QuantityInsideJSON.JSON_QUANTITY_BY_WAREHOUSE_REF, getQuantityWarehouseRef())
                    .put(QuantityInsideJSON.JSON_LOCATION_REF, getLocationRef())
                    .put(QuantityInsideJSON.JSON_QUANTITY, getQuantity());
        } catch (final JSONException e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage((e)));
        }
        return json;
    }

    @Override
    public void refreshRecord(final SQLiteDatabase db) {
        // Loads the row matching the warehouse and location pair after the base refresh. When no
        // row matches, the fields stay as the base refresh left them.
        super.refreshRecord(db);
        final SQLAccess dbAccess = new SQLAccess(db);
        try (Cursor cursor = dbAccess.rawQuery(TAG, "select * from quantities_inside"
                + " where (qi_quantity_warehouse=?) and ("
                + "qi_location=?)", new String[] {  Long.toString(getQuantityWarehouseRef()),
                Long.toString(getLocationRef()) } )) {
            if (cursor.moveToFirst()) {
                setFields(cursor);
            }
        }
    }

    /**
     * Returns -1 when the insert failed. With onlyIfNotExists it numbers the new row locally.
     * Example: if the highest qi_pwsk_ref is 41, the row gets 42 as both inner ref and pwsk ref.
     * Without the flag, it returns the pwsk ref that was bound in insert.
     */
    private long onAfterInsert(final SQLiteDatabase db, final boolean onlyIfNotExists) {
        long pwskRef = -1L;
        if (getRecordId() != -1L) {
            if (onlyIfNotExists) {
                // NOTE: Cursor and SQLiteStatement are closed upon every use
                try ( Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select "
                        + "coalesce(max("
                        + "qi_pwsk_ref),0) from "
                        + "quantities_inside", null );
                      SQLiteStatement statement = db.compileStatement("update "
                            + "quantities_inside set qi_inner_ref"
                            + "=?,qi_pwsk_ref=? where _id=?") ) {
                    if (cursor.moveToFirst()) {
                        // The max also includes the row just inserted, which holds the pwsk ref
                        // bound in insert.
                        final long newref = cursor.getLong(0) + 1;
                        statement.bindLong(1, newref);
                        statement.bindLong(2, newref);
                        // The new row is targeted by its rowid, because its pwsk ref is the one
                        // being replaced.
                        statement.bindLong(3, getRecordId());
                        statement.executeUpdateDelete();
                        setInnerRef(newref);
                        setPwskRef(newref);
                    }
                }
            }
            pwskRef = getPwskRef();
        }
        return pwskRef;
    }

    @Override
    public long insert(final SQLiteDatabase db, final boolean onlyIfNotExists) {
        long pwskRef;
        // NOTE: SQLiteStatement is closed upon every use
        try ( SQLiteStatement statement = db.compileStatement("insert into "
                + "quantities_inside ("
                + "qi_pwsk_ref,"
                + "qi_quantity_warehouse,"
                + "qi_location,"
                + "qi_quantity) values (?,?,?,?)") ) {
            // qi_inner_ref is not part of this insert. Only onAfterInsert writes it.
            statement.bindLong(1, getPwskRef());
            statement.bindLong(2, getQuantityWarehouseRef());
            statement.bindLong(3, getLocationRef());
            // toPlainString stores the quantity without an exponent. For example, 1E+2 is saved as
            // "100".
            statement.bindString(4, getQuantity().toPlainString());
            setRecordId(statement.executeInsert());
            pwskRef = onAfterInsert(db, onlyIfNotExists);
        }
        return pwskRef;
    }

    @Override
    public long insertIfNotExists(final SQLiteDatabase db, final boolean onlyIfNotExists) {
        long pwskRef = -1;
        // NOTE: Cursor is closed upon every use
        try ( Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from "
                + "quantities_inside where ("
                + "qi_quantity_warehouse=?) and ("
                + "qi_location=?)", new String[] {  Long.toString(getQuantityWarehouseRef()),
                        Long.toString(getLocationRef()) } )) {
            if (cursor.moveToFirst()) {
                setFields(cursor);
                pwskRef = getPwskRef();
            } else {
                pwskRef = insert(db, onlyIfNotExists);
            }
        }
        return pwskRef;
    }

    @Override
    public int update (final SQLiteDatabase db, final boolean onlyIfNotExists) {
        int rowsUpdated = 0;
        // NOTE: SQLiteStatement is closed upon every use
        try ( SQLiteStatement statement = db.compileStatement("update "
                + "quantities_inside set "
                + "qi_quantity=? where "
                + "qi_pwsk_ref=?") ) {
            statement.bindString(1, getQuantity().toPlainString());
            statement.bindLong(2, getPwskRef());
            rowsUpdated = statement.executeUpdateDelete();
        }
        return rowsUpdated;
    }

    public long getLocationRef() {
        return locationRef;
    }

    public void setLocationRef(final long ref) {
        this.locationRef = ref;
    }

    public long getQuantityWarehouseRef() {
        return quantityWarehouseRef;
    }

    public void setQuantityWarehouseRef(final long ref) {
        this.quantityWarehouseRef = ref;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(final BigDecimal quantity) {
        // Negative values are stored as zero. For example, -3 becomes 0.
        this.quantity = (quantity.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : quantity);
    }

    public void setQuantity(final String value) {
        this.quantity = PwskUtils.toBigDecimal(value);
    }

    @Override
    public String toString() {
        // Falls back to the base toString when toJSON returns null.
        final JSONObject json = toJSON("");
        return json == null ? super.toString() : json.toString();
    }

}
