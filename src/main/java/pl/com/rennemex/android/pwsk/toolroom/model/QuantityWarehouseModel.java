/*
 * Maps one stock entry, a warehouse and card item pair with its quantity and kit quantity, between
 * server JSON, a quantities_warehouse row and the BaseModel fields. It also keeps two JSON-array
 * strings of inside and outside quantities, which are stored as rows in quantities_inside and
 * quantities_outside keyed by this entry's pwsk ref. Incoming JSON goes through setFields into the
 * fields. sync then upserts the row by pwsk ref and replaces all child rows from those arrays.
 * init does a plain first load instead, and deleteCascade removes children before the parent. The
 * child links and the update, delete and sync statements all key on the pwsk ref, so it must be
 * set before they run.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.QuantityWarehouseTable;

public class QuantityWarehouseModel extends BaseModel implements QuantityWarehouseTable {
    /**
     * Used both as the log tag and as the tag passed to SQLAccess.rawQuery.
     */
    private final String TAG = QuantityWarehouseModel.class.getSimpleName();

    private long warehouseRef;
    private long cardItemRef;
    private BigDecimal quantity;
    private BigDecimal kitQuantity;
    /**
     * Holds JSON array text; after either setter runs it is never null, since null or empty input
     * is stored as "[]".
     */
    private String quantitiesInside;
    private String quantitiesOutside;

    public QuantityWarehouseModel() {
        super();
    }

    public QuantityWarehouseModel(Cursor cursor) {
        super(cursor);
    }

    public QuantityWarehouseModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Loads the entry whose qw_pwsk_ref equals the given value through BaseModel's query
     * constructor.
     */
    public QuantityWarehouseModel(long pwskRef) {
        super("select * from quantities_warehouse where qw_pwsk_ref=?", new String[]{Long.toString(pwskRef)});
    }

    public QuantityWarehouseModel(String query, String[] whereArgs) {
        super(query, whereArgs);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        setWarehouseRef(0);
        setCardItemRef(0);
        setQuantity(BigDecimal.ZERO);
        setKitQuantity(BigDecimal.ZERO);
        // Null here stores the text of an empty array, so sync and init still get something
        // parseable.
        setQuantitiesInside(null);
        setQuantitiesOutside(null);
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            // optLong yields 0 for a missing key, so an entry without NARZ_PK gets pwsk ref 0; the
            // mnemonic is just the ref's text, as in the cursor path.
            setPwskRef(jsonObject.optLong("NARZ_PK"));
            setMnemonic(getPwskRefString());
            setWarehouseRef(jsonObject.optLong("MAG_PK"));
            setCardItemRef(jsonObject.optLong("NARZPRZ_PK"));
            // Quantities arrive as strings and go through PwskUtils.toBigDecimal; these String
            // setters do not apply the clamp to zero that the BigDecimal overloads apply.
            setKitQuantity(jsonObject.optString("STAN_SKLADNIK"));
            setQuantity(jsonObject.optString("STAN_MAGAZYN"));
            // The arrays are kept as JSON text; a missing or non-array value becomes null, which
            // the setter turns into "[]".
            JSONArray array = jsonObject.optJSONArray("STAN_LOKALIZACJA");
            setQuantitiesInside(array == null ? null : array.toString());
            array = jsonObject.optJSONArray("STANYPR");
            setQuantitiesOutside(array == null ? null : array.toString());
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        // Cursors without a non-null qw_pwsk_ref column, such as rows from another table, are
        // skipped and the fields stay as BaseModel set them. The inside and outside quantity
        // strings are not read here, because those rows live in their own tables.
        if (cursor != null && cursor.getColumnIndex("qw_pwsk_ref") != -1) {
            if (!cursor.isNull(cursor.getColumnIndexOrThrow("qw_pwsk_ref"))) {
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("qw_inner_ref")));
                setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("qw_pwsk_ref")));
                setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("qw_pwsk_ref")));
                setWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("qw_warehouse")));
                setCardItemRef(cursor.getLong(cursor.getColumnIndexOrThrow("qw_card_item")));
                setKitQuantity(cursor.getString(cursor.getColumnIndexOrThrow("qw_kit_quantity")));
                setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("qw_quantity")));
            }
        }
    }

    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        if (object instanceof QuantityWarehouseModel) {
            QuantityWarehouseModel source = (QuantityWarehouseModel) object;
            setWarehouseRef(source.getWarehouseRef());
            setCardItemRef(source.getCardItemRef());
            setQuantity(source.getQuantity());
            setKitQuantity(source.getKitQuantity());
            setQuantitiesInside(source.getQuantitiesInside());
            setQuantitiesOutside(source.getQuantitiesOutside());
        }
    }

    @Override
    public JSONObject toJSON(String nativeRefString) {
        // Returns null if any put throws, and toString then falls back to BaseModel's form.
        JSONObject jsonObject = null;
        try {
            // UUID is empty unless the entry has a nonzero inner ref and a caller-supplied ref
            // string. The two quantity lists go out as JSON text strings, not as nested arrays.
            jsonObject = new JSONObject()
                    .put("UUID", getInnerRef() == 0 || nativeRefString == null ? "" : nativeRefString)
                    .put("NARZ_PK", getPwskRef())
                    .put("MAG_PK", getWarehouseRef())
                    .put("NARZPRZ_PK", getCardItemRef())
                    .put("STAN_SKLADNIK", getKitQuantity())
                    .put("STAN_MAGAZYN", getQuantity())
                    .put("STAN_LOKALIZACJA", getQuantitiesInside())
                    .put("STANYPR", getQuantitiesOutside());
        }
        catch (JSONException e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return jsonObject;
    }

    @Override
    public void refreshRecord(SQLiteDatabase database) {
        super.refreshRecord(database);
        // The lookup uses warehouse and card item rather than pwsk ref. If several rows match,
        // only the first is used; if none match, the fields stay as BaseModel left them.
        try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select * from quantities_warehouse where (qw_warehouse=?) and (qw_card_item=?)", new String[]{String.valueOf(getWarehouseRef()), String.valueOf(getCardItemRef())})) {
            if (cursor.moveToFirst()) {
                setFields(cursor);
            }
        }
    }

    @Override
    public long sync(SQLiteDatabase database) {
        // Before the upsert, this removes rows with a nonzero qw_inner_ref (bound to 0 below)
        // unless document_items still points at them through di_quantity_warehouse.
        try (SQLiteStatement statement = database.compileStatement("delete from quantities_warehouse where (qw_inner_ref<>?) and not qw_pwsk_ref in (select distinct di_quantity_warehouse from document_items)")) {
            try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select * from quantities_warehouse where (qw_pwsk_ref=?)", new String[]{getPwskRefString()})) {
                statement.bindLong(1, 0);
                statement.executeUpdateDelete();
                // Upsert keyed by pwsk ref: an existing row takes the fresh quantities through
                // update, otherwise a new row is inserted. Both calls pass addToChanges false, so
                // onAfterInsert keeps the given ref.
                if (cursor.moveToFirst()) {
                    setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    update(database, false);
                } else {
                    insert(database, false);
                }
            }
        }
        // Child rows are replaced wholesale: every inside row for this pwsk ref is deleted, then
        // one row is inserted per array element.
        try (SQLiteStatement statement = database.compileStatement("delete from quantities_inside where qi_quantity_warehouse=?")) {
            statement.bindLong(1, getPwskRef());
            statement.executeUpdateDelete();
            try {
                // A malformed array is only logged, so the entry keeps its row but has its old
                // children deleted and none reinserted.
                JSONArray array = new JSONArray(getQuantitiesInside());
                for (int i = 0, iS = array.length(); i < iS; ++i) {
                    // Each element becomes a child row tied to this entry's pwsk ref;
                    // optJSONObject gives null for a non-object element instead of throwing.
                    QuantityInsideModel item = new QuantityInsideModel(array.optJSONObject(i), getPwskRef());
                    item.insert(database, true);
                }
            }
            catch (JSONException e) {
                PwskTracer.logDebug(TAG, e.toString());
            }
        }
        try (SQLiteStatement statement = database.compileStatement("delete from quantities_outside where qo_quantity_warehouse=?")) {
            statement.bindLong(1, getPwskRef());
            statement.executeUpdateDelete();
            try {
                // Same delete-then-reinsert pass for the outside quantities, with the same
                // handling of a malformed array.
                JSONArray array = new JSONArray(getQuantitiesOutside());
                for (int i = 0, iS = array.length(); i < iS; ++i) {
                    QuantityOutsideModel item = new QuantityOutsideModel(array.optJSONObject(i), getPwskRef());
                    item.insert(database, true);
                }
            }
            catch (JSONException e) {
                PwskTracer.logDebug(TAG, e.toString());
            }
        }
        // The return value comes from BaseModel.sync.
        return super.sync(database);
    }

    /**
     * First-load path, without the delete and upsert of sync. Unlike sync, a malformed array or a
     * non-object element (getJSONObject) throws JSONException to the caller, possibly after the
     * parent row and some children are already inserted. Returns the pwsk ref whether or not the
     * insert succeeded.
     */
    public long init(SQLiteDatabase database) throws JSONException {
        insert(database, false);

        // Inserts the inside quantities of this warehouse entry
        JSONArray array = new JSONArray(getQuantitiesInside());
        for (int i = 0, iS = array.length(); i < iS; ++i) {
            QuantityInsideModel item = new QuantityInsideModel(array.getJSONObject(i), getPwskRef());
            item.insert(database, true);
        }

        // Inserts the outside quantities of this warehouse entry
        array = new JSONArray(getQuantitiesOutside());
        for (int i = 0, iS = array.length(); i < iS; ++i) {
            QuantityOutsideModel item = new QuantityOutsideModel(array.getJSONObject(i), getPwskRef());
            item.insert(database, true);
        }

        return getPwskRef();
    }

    /**
     * Runs after each insert and returns -1 when executeInsert failed (record id -1). With
     * addToChanges true, the row gets a ref one past the table's highest qw_pwsk_ref, counted
     * after the insert so the new row's own value is included. For example, if refs 1 to 41 exist
     * and the row went in with 0, both qw_inner_ref and qw_pwsk_ref become 42. Otherwise the
     * caller's ref is returned unchanged.
     */
    private long onAfterInsert(SQLiteDatabase database, boolean addToChanges) {
        if (getRecordId() != -1) {
            if (addToChanges) {
                try (Cursor cursor = new SQLAccess(database).rawQuery(TAG, "select coalesce(max(qw_pwsk_ref),0) from quantities_warehouse", null)) {
                    try (SQLiteStatement statement = database.compileStatement("update quantities_warehouse set qw_inner_ref=?,qw_pwsk_ref=? where _id=?")) {
                        if (cursor.moveToFirst()) {
                            long pwskRef = cursor.getLong(0) + 1;
                            statement.bindLong(1, pwskRef);
                            statement.bindLong(2, pwskRef);
                            statement.bindLong(3, getRecordId());
                            statement.executeUpdateDelete();
                            setInnerRef(pwskRef);
                            setPwskRef(pwskRef);
                        }
                    }
                }
            }
            return getPwskRef();
        }
        return -1;
    }

    @Override
    public long insert(SQLiteDatabase database, boolean addToChanges) {
        try (SQLiteStatement statement = database.compileStatement("insert into quantities_warehouse (qw_inner_ref,qw_pwsk_ref,qw_warehouse,qw_card_item,qw_quantity,qw_kit_quantity) values (?,?,?,?,?,?)")) {
            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindLong(3, getWarehouseRef());
            statement.bindLong(4, getCardItemRef());
            // toPlainString avoids exponent notation, so 1E+3 is stored as 1000; quantity and kit
            // quantity must be non-null here.
            statement.bindString(5, getQuantity().toPlainString());
            statement.bindString(6, getKitQuantity().toPlainString());
            setRecordId(statement.executeInsert());
            return onAfterInsert(database, addToChanges);
        }
    }

    @Override
    public int update(SQLiteDatabase database, boolean addToChanges) {
        // Only the two quantities are rewritten; warehouse, card item and inner ref stay as
        // stored. addToChanges is ignored, and the result is the number of rows with this pwsk
        // ref.
        try (SQLiteStatement statement = database.compileStatement("update quantities_warehouse set qw_kit_quantity=?,qw_quantity=? where qw_pwsk_ref=?")) {
            statement.bindString(1, getKitQuantity().toPlainString());
            statement.bindString(2, getQuantity().toPlainString());
            statement.bindLong(3, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase database) {
        // A model never inserted or loaded (record id -1) deletes nothing; otherwise every row
        // with this pwsk ref is removed.
        if (getRecordId() == -1) {
            return 0;
        }

        try (SQLiteStatement statement = database.compileStatement("delete from quantities_warehouse where qw_pwsk_ref=?")) {
            statement.bindLong(1, getPwskRef());
            return statement.executeUpdateDelete();
        }
    }

    /**
     * Child rows go first, then the entry through delete. The children are removed even when
     * delete skips the parent because the record id is -1, and the return value counts parent rows
     * only.
     */
    public int deleteCascade(SQLiteDatabase database) {
        try (SQLiteStatement statement1 = database.compileStatement("delete from quantities_inside where qi_quantity_warehouse=?")) {
            try (SQLiteStatement statement2 = database.compileStatement("delete from quantities_outside where qo_quantity_warehouse=?")) {
                statement1.bindLong(1, getPwskRef());
                statement1.executeUpdateDelete();
                statement2.bindLong(1, getPwskRef());
                statement2.executeUpdateDelete();
                return delete(database);
            }
        }
    }

    public long getWarehouseRef() {
        return warehouseRef;
    }

    public void setWarehouseRef(long warehouseRef) {
        this.warehouseRef = warehouseRef;
    }

    public long getCardItemRef() {
        return cardItemRef;
    }

    public void setCardItemRef(long cardItemRef) {
        this.cardItemRef = cardItemRef;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = PwskUtils.toBigDecimal(quantity);
    }

    public void setQuantity(BigDecimal quantity) {
        // Negative values clamp to zero, so -2.5 is stored as 0; a null argument throws from
        // compareTo.
        this.quantity = quantity.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : quantity;
    }

    public BigDecimal getKitQuantity() {
        return kitQuantity;
    }

    public void setKitQuantity(BigDecimal kitQuantity) {
        this.kitQuantity = kitQuantity.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : kitQuantity;
    }

    public void setKitQuantity(String kitQuantity) {
        this.kitQuantity = PwskUtils.toBigDecimal(kitQuantity);
    }

    public String getQuantitiesInside() {
        return quantitiesInside;
    }

    public void setQuantitiesInside(String quantitiesInside) {
        // Null or empty input becomes "[]"; anything else is trimmed and kept as given, without
        // parsing.
        this.quantitiesInside = quantitiesInside == null || quantitiesInside.isEmpty() ? new JSONArray().toString() : quantitiesInside.trim();
    }

    public String getQuantitiesOutside() {
        return quantitiesOutside;
    }

    public void setQuantitiesOutside(String quantitiesOutside) {
        this.quantitiesOutside = quantitiesOutside == null || quantitiesOutside.isEmpty() ? new JSONArray().toString() : quantitiesOutside.trim();
    }

    @Override
    public String toString() {
        // Passing an empty ref string means UUID is always empty in this form.
        JSONObject jsonObject = toJSON("");
        return jsonObject == null ? super.toString () : jsonObject.toString();
    }
}
