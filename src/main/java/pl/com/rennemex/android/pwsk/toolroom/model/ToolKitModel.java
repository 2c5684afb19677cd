/*
 * Represents one element of a tool kit: it links a bag card item to an element card item and holds
 * an indicator flag and a maximum quantity. It reads from JSON or a tool_kits row, copies from
 * another instance, writes back to JSON with the same keys, and inserts itself as a new row.
 * maxQuantity is a BigDecimal that the table stores as plain text.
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
import pl.com.rennemex.android.pwsk.toolroom.database.ToolKitTable;

@SuppressWarnings("WeakerAccess")
public class ToolKitModel extends BaseModel implements ToolKitTable {
    public static final String TAG = "ToolKitModel";
    private long bagCardItemRef;
    private long elementCardItemRef;
    private boolean indicator;
    private BigDecimal maxQuantity;

    public ToolKitModel() {
        super();
    }

    public ToolKitModel(Cursor cursor) {
        super(cursor);
    }

    public ToolKitModel(String sql, String[] args) {
        super(sql, args);
    }

    public ToolKitModel(JSONObject jsonObject, long bagCardItemRef) {
        super(jsonObject);
        // Set after the base constructor runs, so the argument overrides any bag card item ref
        // read during construction.
        setBagCardItemRef(bagCardItemRef);
    }

    @Override
    public synchronized void clear() {
        super.clear();
        setBagCardItemRef(0);
        setElementCardItemRef(0);
        setIndicator(false);
        setMaxQuantity(BigDecimal.ZERO);
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            setBagCardItemRef(jsonObject.optLong("NARZPRZ_PK"));
            setElementCardItemRef(jsonObject.optLong("SKLADOWE_NARZPRZ_PK"));
            // Only "t", in any case, sets the indicator.
            setIndicator(jsonObject.optString("GLOWNY").equalsIgnoreCase("t"));
            setQuantity(jsonObject.optString("ILOSC"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);
        // Runs only for cursors with a non-null tk_pwsk_ref column; the record id comes from the
        // first column by position.
        if (cursor != null && cursor.getColumnIndex("tk_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("tk_pwsk_ref"))) {
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("tk_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("tk_pwsk_ref")));
            setBagCardItemRef(cursor.getLong(cursor.getColumnIndexOrThrow("tk_bag_card_item")));
            setElementCardItemRef(cursor.getLong(cursor.getColumnIndexOrThrow("tk_element_card_item")));
            setIndicator(cursor.getInt(cursor.getColumnIndexOrThrow("tk_element_is_indicator")) == 1);
            // The quantity is kept as text in the table and converted back through setQuantity.
            setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("tk_max_quantity")));
        }
    }

    @Override
    public synchronized void copyFields(Object object) {
        super.copyFields(object);
        if (object instanceof ToolKitModel) {
            ToolKitModel obj = (ToolKitModel) object;
            setBagCardItemRef(obj.getBagCardItemRef());
            setElementCardItemRef(obj.getElementCardItemRef());
            setIndicator(obj.isIndicator());
            setMaxQuantity(obj.getMaxQuantity());
        }
    }

    @Override
    public JSONObject toJSON(String childName) {
        try {
            return new JSONObject()
                    .put("NARZPRZ_PK", getBagCardItemRef())
                    .put("SKLADOWE_NARZPRZ_PK", getElementCardItemRef())
                    .put("GLOWNY", (isIndicator() ? "t" : "n").toUpperCase())
                    .put("ILOSC", getMaxQuantity().toPlainString());
        } catch (JSONException e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
            return null;
        }
    }

    @Override
    public long insert(SQLiteDatabase db, boolean immediate) {
        final String stmtInsert = "insert into tool_kits(tk_pwsk_ref,tk_bag_card_item,tk_element_card_item,tk_element_is_indicator,tk_max_quantity) values (?,?,?,?,?)";
        try (SQLiteStatement stmt = db.compileStatement(stmtInsert)) {
            stmt.bindLong(1, getBagCardItemRef());
            stmt.bindLong(2, getBagCardItemRef());
            stmt.bindLong(3, getElementCardItemRef());
            stmt.bindLong(4, PwskUtils.toInteger(isIndicator()));
            stmt.bindString(5, getMaxQuantity().toPlainString());
            setRecordId(stmt.executeInsert());
            return getRecordId() != -1 ? getBagCardItemRef() : -1;
        }
    }

    public long getBagCardItemRef() {
        return bagCardItemRef;
    }

    public void setBagCardItemRef(long bagCardItemRef) {
        this.bagCardItemRef = bagCardItemRef;
    }

    public long getElementCardItemRef() {
        return elementCardItemRef;
    }

    public void setElementCardItemRef(long elementCardItemRef) {
        this.elementCardItemRef = elementCardItemRef;
    }

    public boolean isIndicator() {
        return indicator;
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    public BigDecimal getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(BigDecimal maxQuantity) {
        // The argument must not be null, since compareTo is called on it; negative amounts become
        // zero.
        this.maxQuantity = maxQuantity.compareTo(BigDecimal.ZERO) >= 0 ? maxQuantity : BigDecimal.ZERO;
    }

    public void setQuantity(String maxQuantity) {
        // Stores the converted value directly, without the non-negative clamp that setMaxQuantity
        // applies.
        this.maxQuantity = PwskUtils.toBigDecimal(maxQuantity);
    }
}
