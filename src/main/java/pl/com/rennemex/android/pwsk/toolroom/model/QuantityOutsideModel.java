/*
 * Holds one row of the quantities_outside table and moves it between server JSON, SQLite cursors
 * and the database. A row can be loaded from a JSON object, from a cursor, or by a query on
 * qo_pwsk_ref that is passed to the base constructor. toJSON writes the row back out under the
 * same JSON keys that setFields reads. refreshRecord and insertIfNotExists find an existing row by
 * the seven reference columns that buildUniqueKey returns. insert writes a new row and then calls
 * onAfterInsert, which can give that row the next free ref.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.QuantityOutsideTable;

public class QuantityOutsideModel extends BaseModel implements QuantityOutsideTable {

    public static final String TAG = "QuantityOutsideModel";

    private long kitBagRef;
    private long quantityWarehouseRef;
    private long returnDate;
    private long contractorRef;
    private long placeRef;
    private long orderRef;
    private long costCenterRef;
    private long locationRef;
    private BigDecimal quantity;

    public QuantityOutsideModel() {
        super();
    }

    /**
     * The argument is stored after the superclass constructor has run, so it replaces whatever
     * quantityWarehouseRef held at that point.
     */
    public QuantityOutsideModel(JSONObject json, long quantityWarehouseRef) {
        super(json);
        this.quantityWarehouseRef = quantityWarehouseRef;
    }

    public QuantityOutsideModel(Cursor cursor) {
        super(cursor);
    }

    public QuantityOutsideModel(long pwskRef) {
        super("select * from quantities_outside where qo_pwsk_ref=?", new String[] { Long.toString(pwskRef)});
    }

    @Override
    public synchronized void clear() {
        super.clear();
        setKitBagRef(0L);
        setReturnDate(-1L);
        setContractorRef(0L);
        setPlaceRef(0L);
        setOrderRef(0L);
        setCostCenterRef(0L);
        setLocationRef(-2L);
        setQuantity(BigDecimal.ZERO);
    }

    @Override
    public synchronized void setFields(JSONObject json) {
        super.setFields(json);
        if (json != null) {
            setPwskRef(json.optLong("STANYPR_PK"));
            setQuantityWarehouseRef(json.optLong("NARZ_PK"));
            setKitBagRef(json.optLong("KOMPLET_PK"));
            setReturnDate(json.optString("TERMIN_WAZNOSCI"));
            setContractorRef(json.optLong("KONT_PK"));
            setPlaceRef(json.optLong("MIEJSCE_PK"));
            setOrderRef(json.optLong("ZLECENIE_PK"));
            setCostCenterRef(json.optLong("MPK_PK"));
            setLocationRef(json.optLong("LOKALIZACJA_PK"));
            setQuantity(json.optString("STAN"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        if (cursor != null) {
            // Fields are filled only when the cursor has qo_pwsk_ref and it is not null. A cursor
            // from another query, or a row with a null ref, leaves the current values unchanged.
            if (cursor.getColumnIndex("qo_pwsk_ref") != -1) {
                if (!cursor.isNull(cursor.getColumnIndexOrThrow("qo_pwsk_ref"))) {
                    // The record id is read from column 0, so the query must put the id column
                    // first, as "select *" on this table does here.
                    setRecordId(cursor.getLong(0));
                    setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_inner_ref")));
                    setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_pwsk_ref")));
                    setQuantityWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_quantity_warehouse")));
                    setKitBagRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_kit_bag_card_item")));
                    setReturnDate(cursor.getLong(cursor.getColumnIndexOrThrow("qo_return_date")));
                    setContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_contractor")));
                    setPlaceRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_place")));
                    setOrderRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_order")));
                    setCostCenterRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_cost_center")));
                    setLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("qo_location")));
                    // The quantity is stored as text and parsed back to a BigDecimal, which keeps
                    // its exact decimal value.
                    setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("qo_quantity")));
                }
            }
        }
    }

    @Override
    public synchronized void copyFields(Object other) {
        super.copyFields(other);
        if (other instanceof QuantityOutsideModel) {
            QuantityOutsideModel tmp = (QuantityOutsideModel)other;
            setQuantityWarehouseRef(tmp.getQuantityWarehouseRef());
            setKitBagRef(tmp.getKitBagRef());
            setReturnDate(tmp.getReturnDate());
            setContractorRef(tmp.getContractorRef());
            setPlaceRef(tmp.getPlaceRef());
            setOrderRef(tmp.getOrderRef());
            setCostCenterRef(tmp.getCostCenterRef());
            setLocationRef(tmp.getLocationRef());
            setQuantity(tmp.getQuantity());
        }
    }

    @Override
    public JSONObject toJSON(String userName) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject()
                    .put("STANYPR_PK", getPwskRef())
                    .put("NARZ_PK", getQuantityWarehouseRef())
                    .put("KOMPLET_PK", getKitBagRef())
                    .put("TERMIN_WAZNOSCI", PwskUtils.millisecondsToDateString(getReturnDate()))
                    .put("KONT_PK", getContractorRef())
                    .put("MIEJSCE_PK", getPlaceRef())
                    .put("ZLECENIE_PK", getOrderRef())
                    .put("MPK_PK", getCostCenterRef())
                    .put("LOKALIZACJA_PK", getLocationRef())
                    .put("STAN", getQuantity())
            ;
        } catch (JSONException exc) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(exc));
        }
        return jsonObject;
    }

    /**
     * The order is warehouse, location, kit bag, contractor, place, order and cost center. It must
     * match the order of the placeholders in the queries in refreshRecord and insertIfNotExists.
     */
    private String[] buildUniqueKey() {
        String[] result = new String[] {
                Long.toString(getQuantityWarehouseRef()),
                Long.toString(getLocationRef()),
                Long.toString(getKitBagRef()),
                Long.toString(getContractorRef()),
                Long.toString(getPlaceRef()),
                Long.toString(getOrderRef()),
                Long.toString(getCostCenterRef())
        };
        return result;
    }

    @Override
    public void refreshRecord(SQLiteDatabase database) {
        super.refreshRecord(database);
        try (Cursor cursor = new SQLAccess(database)
                .rawQuery(TAG, "select * from quantities_outside"
                                + " where (qo_quantity_warehouse=?)"
                                + " and (qo_location=?)"
                                + " and (qo_kit_bag_card_item=?)"
                                + " and (qo_contractor=?)"
                                + " and (qo_place=?)"
                                + " and (qo_order=?)"
                                + " and (qo_cost_center=?)"
                        , buildUniqueKey()
                )) {
            if (cursor.moveToFirst()) {
                setFields(cursor);
            }
        }
    }

    /**
     * Returns the row's pwsk ref after a successful insert, or -1 when executeInsert reported
     * failure with -1.
     */
    private long onAfterInsert(SQLiteDatabase database, boolean needUpdateRefs) {
        if (getRecordId() != -1) {
            if (needUpdateRefs) {
                // assign the next free ref as both inner and pwsk ref of the new row
                try (
                        Cursor cursor = new SQLAccess(database)
                                .rawQuery(TAG, "select coalesce(max(qo_pwsk_ref),0) from quantities_outside", null);
                        SQLiteStatement updateStatement = database.compileStatement("update quantities_outside"
                                + " set qo_inner_ref"
                                + "=?,qo_pwsk_ref"
                                + "=? where _id=?")
                ) {
                    // coalesce makes an empty table yield 0, so the first row gets ref 1. If the
                    // highest existing ref is 41, the new row gets 42 as both its inner ref and
                    // its pwsk ref.
                    if (cursor.moveToFirst()) {
                        long newRef = cursor.getLong(0) + 1;
                        updateStatement.bindLong(1, newRef);
                        updateStatement.bindLong(2, newRef);
                        updateStatement.bindLong(3, getRecordId());
                        updateStatement.executeUpdateDelete();
                        // The model is kept in step with the values just written, so that the
                        // return value and later updates use the new ref.
                        setInnerRef(newRef);
                        setPwskRef(newRef);
                    }
                }
            }
            return getPwskRef();
        }
        return -1;
    }

    @Override
    public long insert(SQLiteDatabase database, boolean needUpdateRefs) {
        try (
                SQLiteStatement statement = database.compileStatement("insert into quantities_outside (" +
                        "qo_pwsk_ref"
                        + ",qo_quantity_warehouse"
                        + ",qo_kit_bag_card_item"
                        + ",qo_contractor"
                        + ",qo_place"
                        + ",qo_order"
                        + ",qo_cost_center"
                        + ",qo_location"
                        + ",qo_quantity"
                        + ",qo_return_date"
                        + ") values (?,?,?,?,?,?,?,?,?,?)")
        ) {
            statement.bindLong(1, getPwskRef());
            statement.bindLong(2, getQuantityWarehouseRef());
            statement.bindLong(3, getKitBagRef());
            statement.bindLong(4, getContractorRef());
            statement.bindLong(5, getPlaceRef());
            statement.bindLong(6, getOrderRef());
            statement.bindLong(7, getCostCenterRef());
            statement.bindLong(8, getLocationRef());
            // toPlainString writes the quantity without exponent notation; for example, 1E+2 is
            // stored as "100".
            statement.bindString(9, getQuantity().toPlainString());
            statement.bindLong(10, getReturnDate());
            setRecordId(statement.executeInsert());
            return onAfterInsert(database, needUpdateRefs);
        }
    }

    @Override
    public long insertIfNotExists(SQLiteDatabase database, boolean needUpdateRefs) {
        try (Cursor cursor = new SQLAccess(database)
                .rawQuery(TAG, "select * from quantities_outside"
                                + " where (qo_quantity_warehouse=?)"
                                + " and (qo_location=?)"
                                + " and (qo_kit_bag_card_item=?)"
                                + " and (qo_contractor=?)"
                                + " and (qo_place=?)"
                                + " and (qo_order=?)"
                                + " and (qo_cost_center=?)"
                        , buildUniqueKey()
                )) {
            if (cursor.moveToFirst()) {
                setFields(cursor);
                return getPwskRef();
            } else {
                return insert(database, needUpdateRefs);
            }
        }
    }

    @Override
    public int update(SQLiteDatabase database, boolean needUpdateRefs) {
        try (SQLiteStatement statement = database.compileStatement("update quantities_outside"
                + " set qo_return_date"
                + "=?,qo_quantity"
                + "=? where qo_pwsk_ref"
                + "=?")) {
            statement.bindLong(1, getReturnDate());
            statement.bindString(2, getQuantity().toPlainString());
            statement.bindLong(3, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    public long getContractorRef() {
        return contractorRef;
    }

    public void setContractorRef(long contractorRef) {
        this.contractorRef = contractorRef;
    }

    public long getQuantityWarehouseRef() {
        return quantityWarehouseRef;
    }

    public void setQuantityWarehouseRef(long quantityWarehouseRef) {
        this.quantityWarehouseRef = quantityWarehouseRef;
    }

    public long getPlaceRef() {
        return placeRef;
    }

    public void setPlaceRef(long placeRef) {
        this.placeRef = placeRef;
    }

    public long getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(long orderRef) {
        this.orderRef = orderRef;
    }

    public long getCostCenterRef() {
        return costCenterRef;
    }

    public void setCostCenterRef(long costCenterRef) {
        this.costCenterRef = costCenterRef;
    }

    public long getLocationRef() {
        return locationRef;
    }

    public void setLocationRef(long locationRef) {
        this.locationRef = locationRef;
    }

    public long getKitBagRef() {
        return kitBagRef;
    }

    public void setKitBagRef(long kitBagRef) {
        this.kitBagRef = kitBagRef;
    }

    public long getReturnDate() {
        return returnDate;
    }

    public void setReturnDate(long returnDate) {
        // Zero or a negative value becomes -1; for example, 0 is stored as -1.
        this.returnDate = (returnDate <= 0) ? -1L : returnDate;
    }

    public void setReturnDate(String returnDate) {
        Calendar calendar = PwskUtils.toCalendar(returnDate);
        // A string that toCalendar cannot turn into a date gives -1, the same "no date" value.
        this.returnDate = (calendar == null) ? -1L : calendar.getTimeInMillis();
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        // Negative values are clamped to zero, so -3.5 becomes 0. The argument must not be null,
        // because compareTo is called on it.
        this.quantity = ( quantity.compareTo(BigDecimal.ZERO) < 0 ) ? BigDecimal.ZERO : quantity;
    }

    public void setQuantity(String quantity) {
        // This overload does not clamp, so a negative value in the text is stored as parsed.
        this.quantity = PwskUtils.toBigDecimal(quantity);
    }

    @Override
    public String toString() {
        JSONObject jsonObject = toJSON("");
        return jsonObject == null ? super.toString() : jsonObject.toString();
    }
}
