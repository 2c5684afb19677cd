/*
 * Converts a term record between three forms: a JSON object with Polish-named keys, a row of the
 * terms table, and this object's fields. It also decides whether a term has expired. Both
 * setFields overloads run the base version first and then fill the term fields. sync looks the row
 * up by pwsk ref, updates or inserts it, then returns the base sync result. Every write path
 * stores non-negative uiType and units because the setters clamp them.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.TermTable;

@SuppressWarnings("WeakerAccess")
public class TermModel extends BaseModel implements TermTable {
    private static final String TAG = "TermModel";
    private int uiType;
    private boolean global;
    private boolean unitDate;
    private int units;

    /**
     * Gives the base class a query for the terms row with this pwsk ref, with the ref bound as a
     * string argument.
     */
    public TermModel(long pwskRef) {
        super("select * from terms where term_pwsk_ref=?", new String[] { Long.toString(pwskRef) });
    }

    public TermModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    public void clear() {
        super.clear();
        setUiType(0);
        setGlobal(false);
        setUnitDate(true);
        setUnits(0);
    }

    @Override
    public void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (jsonObject != null) {
            setPwskRef(jsonObject.optLong("TERMIN_PK"));
            setDescription(jsonObject.optString("NAZWA"));
            setUiType(jsonObject.optInt("KONTROLA", 0));
            // Only "t", in any case, marks the term global; a missing key gives an empty string
            // and so false.
            setGlobal(jsonObject.optString("CZY_GLOBALNY").equalsIgnoreCase("t"));
            // This test is inverted: any value except "n", including an absent key, means the
            // units are days counted against a date.
            setUnitDate(!jsonObject.optString("CZY_DATA").equalsIgnoreCase("n"));
            setUnits(jsonObject.optInt("KONTROLA_DNI", 0));
        }
    }

    @Override
    public void setFields(Cursor cursor) {
        super.setFields(cursor);
        // Fields are filled only when the cursor has a non-null term_pwsk_ref column, so any other
        // cursor leaves the values the base class set; the record id is read from the first column
        // by position.
        if (cursor != null && cursor.getColumnIndex("term_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("term_pwsk_ref"))) {
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("term_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("term_pwsk_ref")));
            setDescription(cursor.getString(cursor.getColumnIndexOrThrow("term_description")));
            setUiType(cursor.getInt(cursor.getColumnIndexOrThrow("term_ui_type")));
            // Flags are stored as integers, and only the value 1 reads as true.
            setGlobal(cursor.getInt(cursor.getColumnIndexOrThrow("term_is_global")) == 1);
            setUnitDate(cursor.getInt(cursor.getColumnIndexOrThrow("term_is_unit_date")) == 1);
            setUnits(cursor.getInt(cursor.getColumnIndexOrThrow("term_units")));
        }
    }

    @Override
    public long sync(SQLiteDatabase db) {
        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from terms where term_pwsk_ref=?", new String[] { getPwskRefString() })) {
            if (cursor.moveToFirst()) {
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                update(db, false);
            } else {
                insert(db, false);
            }
        }
        return super.sync(db);
    }

    /**
     * Inserts without the lookup that sync does.
     */
    public long init(SQLiteDatabase db) {
        return insert(db, false);
    }

    @Override
    public long insert(SQLiteDatabase db, boolean immediate) {
        final String sqlInsert = "insert into terms (term_inner_ref,term_pwsk_ref,term_description,term_ui_type,term_is_global,term_is_unit_date,term_units) values (?,?,?,?,?,?,?)";
        try (SQLiteStatement stmt = db.compileStatement(sqlInsert)) {
            stmt.bindLong(1, getInnerRef());
            stmt.bindLong(2, getPwskRef());
            stmt.bindString(3, getDescription());
            stmt.bindLong(4, getUiType());
            stmt.bindLong(5, PwskUtils.toInteger(isGlobal()));
            stmt.bindLong(6, PwskUtils.toInteger(isUnitDate()));
            stmt.bindLong(7, getUnits());
            setRecordId(stmt.executeInsert());
            return getRecordId() != -1 ? getPwskRef() : -1;
        }
    }

    @Override
    public int update(SQLiteDatabase db, boolean immediate) {
        final String sqlUpdate = "update terms set term_description=?,term_ui_type=?,term_is_global=?,term_is_unit_date=?,term_units=? where term_pwsk_ref=?";
        try (SQLiteStatement stmt = db.compileStatement(sqlUpdate)) {
            stmt.bindString(1, getDescription());
            stmt.bindLong(2, getUiType());
            stmt.bindLong(3, PwskUtils.toInteger(isGlobal()));
            stmt.bindLong(4, PwskUtils.toInteger(isUnitDate()));
            stmt.bindLong(5, getUnits());
            stmt.bindLong(6, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase db) {
        final String sqlDelete = "delete from terms where term_pwsk_ref=?";
        try (SQLiteStatement stmt = db.compileStatement(sqlDelete)) {
            stmt.bindLong(1, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    /**
     * For description "Drill", ("x", "y") gives "Drill: x", (null, "y") gives "Drill: y" and ("",
     * null) gives just "Drill".
     */
    public String getInfo(String separator, String defaultValue) {
        final String delimiter = separator != null && !separator.isEmpty() ? ": " + separator : defaultValue == null ? "" : ": " + defaultValue;
        return getDescription() + delimiter;
    }

    /**
     * When emptyWhenNoneUiType is set, uiType 0 never expires. A blank termDate counts as expired
     * only when the pwsk ref is positive.
     */
    public boolean hasExpired(boolean emptyWhenNoneUiType, String termDate) {
        if (emptyWhenNoneUiType && getUiType() == 0) return false;
        if (termDate == null || termDate.isEmpty()) return getPwskRef() > 0;

        // Date mode: the term date is moved back by units days and taken at the start of that day,
        // then compared with the end of today. A date 10 days ahead with units 14 lands 4 days ago
        // and is expired; with units 7 it lands 3 days ahead and is not.
        if (isUnitDate()) {
            Calendar dateToCheck = PwskUtils.setEndOfTheDay(Calendar.getInstance());
            Calendar dateToCompare = PwskUtils.setBeginningOfTheDay(PwskUtils.toCalendar(termDate, "yyyy-MM-dd"));
            dateToCompare.add(Calendar.DATE, -getUnits());
            return dateToCompare.before(dateToCheck);
        } else {
            // Count mode: termDate holds a number, and the term expires when it is below units, so
            // "5" with units 10 gives true.
            int units = PwskUtils.toInteger(termDate);
            return units < getUnits();
        }
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType >= 0 ? uiType : 0;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public boolean isUnitDate() {
        return unitDate;
    }

    public void setUnitDate(boolean unitDate) {
        this.unitDate = unitDate;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units >= 0 ? units : 0;
    }
}
