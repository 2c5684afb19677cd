/*
 * Holds one tool card header record and moves it between three forms: a server JSON object with
 * Polish keys, a row of the SQLite table tool_card_headers, and this in-memory object. Data comes
 * in through setFields(JSONObject) or setFields(Cursor), goes back out through toJSON, and reaches
 * the table through insert, update, sync and delete, all keyed by the pwsk ref. The setters turn
 * null strings into "" and null arrays into empty JSONArrays, and the write methods depend on
 * that. The write methods call bindString and toString without null checks. New local records take
 * their ref from max(tch_pwsk)+1, and edit stamps take the current user from UserContext.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.ArticleHeaderTable;

/**
 * Header model that adds tool card fields, access lists and insert/edit stamps to the shared state
 * kept by BaseModel.
 */
public class ArticleHeaderModel extends BaseModel implements ArticleHeaderTable {
    /**
     * Used as the log tag and as the tag passed to SQLAccess queries.
     */
    public static final String TAG=ArticleHeaderModel.class.getSimpleName();

    private String name;
    private String unitMeasure;
    private String index;
    private String indexExtra;
    private String catalog;
    /**
     * The four flags are read from "t"/"T" strings in JSON, written back as "T" or "N", and stored
     * as 1 or 0 in the table.
     */
    private boolean unique;
    private boolean serial;
    private boolean destroyable;
    private boolean toolKit;
    private int daysForReturn;
    private long groupRef;
    private long typeRef;
    private long kstRef;
    private long manufacturerRef;
    private long whsGroupRef;
    private long whsSizeRef;
    private long insertWarehouseRef;
    private long insertUserRef;
    /**
     * Milliseconds since the epoch, or -1 when unset; the long setter turns any value of zero or
     * below into -1.
     */
    private long insertDate;
    private long editUserRef;
    /**
     * Same encoding as insertDate. It is filled from DATA_POP by setAmendDate and from
     * tch_edit_date by setEditDate.
     */
    private long editDate;

    /**
     * Array of term refs. It is stored in the table as JSON text, and buildTermsText turns each
     * entry into a TermModel.
     */
    private JSONArray contractorTerms;
    private JSONArray accessContractor;
    /**
     * None of the JSONArray fields is ever null once its setter has run, because each setter
     * replaces null with a new empty array.
     */
    private JSONArray accessWorkplace;
    private JSONArray accessContractorGroup;
    private JSONArray accessDepartment;

    /**
     * Problem flag and message as delivered in the server JSON; sync clears both before it updates
     * an existing row.
     */
    private boolean problem;
    private String problemDescription;

    public ArticleHeaderModel() {
        super();
    }

    public ArticleHeaderModel(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ArticleHeaderModel(Cursor tableCursor) {
        super(tableCursor);
    }

    /**
     * Hands the base constructor a query that selects the header row whose tch_pwsk equals the
     * given ref.
     */
    public ArticleHeaderModel(long pwskRef) {
        super("select * from tool_card_headers where tch_pwsk=?", new String[]{Long.toString(pwskRef)});
    }

    /**
     * True as soon as any of the four access arrays holds at least one entry. It calls length()
     * directly, relying on the setters never storing null.
     */
    public boolean hasAccessList() {
        JSONArray _accessContractor=getAccessContractor();
        JSONArray _accessContractorGroup=getAccessContractorGroup();
        JSONArray _accessWorkplace=getAccessWorkplace();
        JSONArray _accessDepartment=getAccessDepartment();
        return (_accessContractor.length() > 0 ||
                _accessContractorGroup.length() > 0 ||
                _accessWorkplace.length() > 0 ||
                _accessDepartment.length() > 0);
    }

    /**
     * Builds four labelled lines, one per access array, with each array printed as JSON text, for
     * example "label: [12,15]". The lines are joined by the platform line separator, with no
     * separator after the last one.
     */
    public String buildAccessList(Context context) {
        StringBuilder accessList=new StringBuilder();
        accessList.append(context.getString(R.string.access_denied_contractor_label))
                .append(": ")
                .append(getAccessContractor().toString())
                .append(System.lineSeparator())
                .append(context.getString(R.string.access_denied_group_label))
                .append(": ")
                .append(getAccessContractorGroup().toString())
                .append(System.lineSeparator())
                .append(context.getString(R.string.access_denied_work_place_label))
                .append(": ")
                .append(getAccessWorkplace().toString())
                .append(System.lineSeparator())
                .append(context.getString(R.string.access_denied_department_label))
                .append(": ")
                .append(getAccessDepartment().toString());
        return accessList.toString();
    }

    /**
     * Resets every field to its empty value. Null passed to a string or array setter becomes "" or
     * an empty JSONArray, so a cleared object can still be inserted without a null bind.
     */
    @Override
    public synchronized void clear() {
        super.clear();
        setToolKit(false);
        setName(null);
        setUnique(false);
        setSerial(false);
        setDestroyable(false);
        setUnitMeasure(null);
        setIndex(null);
        setIndexExtra(null);
        setCatalog(null);
        setDaysForReturn(0);
        setGroupRef(0);
        setTypeRef(0);
        setKstRef(0);
        setManufacturerRef(0);
        setWhsGroupRef(0);
        setWhsSizeRef(0);
        setContractorTerms(null);
        setAccessContractor(null);
        setAccessWorkplace(null);
        setAccessContractorGroup(null);
        setAccessDepartment(null);
        setProblem(false);
        setProblemDescription(null);
        setInsertWarehouseRef(0);
        setInsertUserRef(0);
        // -1 marks "no date" here, matching what the date setters produce for missing values.
        setInsertDate(-1);
        setEditUserRef(0);
        setEditDate(-1);
    }

    /**
     * Runs the base copy first, then the header fields. A null object leaves this class's fields
     * as they were.
     */
    @Override
    public synchronized void setFields(JSONObject jsonObject) {
        super.setFields(jsonObject);
        if (null!=jsonObject) {
            // A missing NARZBASE_ID gives -1, whereas missing numeric refs below default to 0
            // through optLong and optInt.
            setRecordUID(jsonObject.optLong("NARZBASE_ID",-1));
            setPwskRef(jsonObject.optLong("NARZBASE_PK"));
            setName(jsonObject.optString("NAZWA"));
            setDescription(jsonObject.optString("OPIS"));
            setUnitMeasure(jsonObject.optString("JEDNOSTKA_MIARY"));
            setIndex(jsonObject.optString("INDEKS"));
            setIndexExtra(jsonObject.optString("INDEKS_DODATKOWY"));
            setCatalog(jsonObject.optString("NUMER_KATALOGOWY"));
            // Only "t" or "T" counts as true; a missing key gives "" and therefore false.
            setUnique(jsonObject.optString("UNIKATOWE").equalsIgnoreCase("t"));
            setToolKit(jsonObject.optString("SKLADANE").equalsIgnoreCase("t"));
            setSerial(jsonObject.optString("SERIA").equalsIgnoreCase("t"));
            setDestroyable(jsonObject.optString("DO_ZUZYCIA").equalsIgnoreCase("t"));
            setDaysForReturn(jsonObject.optInt("MAKS_DNI_WYDANIA"));
            setGroupRef(jsonObject.optLong("GRUPA_PK"));
            setTypeRef(jsonObject.optLong("RODZAJ_PK"));
            setKstRef(jsonObject.optLong("KST_PK"));
            setManufacturerRef(jsonObject.optLong("PRODUCENT_PK"));
            setWhsGroupRef(jsonObject.optLong("BHP_GRUPA_PK"));
            setWhsSizeRef(jsonObject.optLong("BHP_ROZMIAR_PK"));

            // A missing or non-array KONT_TERMIN_PK makes optJSONArray return null, which the
            // setter turns into an empty array.
            setContractorTerms(jsonObject.optJSONArray("KONT_TERMIN_PK"));
            JSONObject accessList= jsonObject.optJSONObject("DOSTEP");
            // When DOSTEP is absent, the four access arrays keep their previous values and are not
            // reset to empty.
            if (null!= accessList) {
                setAccessContractor(accessList.optJSONArray("KONT_PK"));
                setAccessContractorGroup(accessList.optJSONArray("GRP_KONT_PK"));
                setAccessWorkplace(accessList.optJSONArray("STANOWISKOROB_PK"));
                setAccessDepartment(accessList.optJSONArray("WYDZIAL_PK"));
            }
            setProblem(jsonObject.optString("PROBLEM").equalsIgnoreCase("t"));
            setProblemDescription(jsonObject.optString("KOMUNIKAT"));

            setInsertWarehouseRef(jsonObject.optLong("MAG_PK"));
            setInsertUserRef(jsonObject.optLong("OPER_WPR_PK"));
            // Parsed with the pattern yyyy-MM-dd HH:mm:ss, and insertDate becomes -1 when
            // toCalendar returns null.
            setInsertDate(jsonObject.optString("DATA_WPR"));
            setEditUserRef(jsonObject.optLong("OPER_POP_PK"));
            // DATA_POP sets editDate through setAmendDate, the string counterpart of setEditDate.
            setAmendDate(jsonObject.optString("DATA_POP"));
        }
    }

    /**
     * Fills the fields from the cursor's current row. The caller must have positioned the cursor
     * on a row before calling.
     */
    @Override
    public synchronized void setFields(Cursor tableCursor) {
        super.setFields(tableCursor);
        if (null!=tableCursor) {
            int dataRowPos=tableCursor.getColumnIndex("tch_pwsk");
            // Skips the row entirely when the cursor lacks a tch_pwsk column or holds null there,
            // leaving this class's fields as they were.
            if (-1!=dataRowPos && !tableCursor.isNull(tableCursor.getColumnIndexOrThrow("tch_pwsk"))) {
                // Reads the record id from column 0, which assumes _id is the first column, as it
                // is for the select * queries used in this class.
                setRecordId(tableCursor.getLong(0));
                setRecordUID(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_uid")));
                setInnerRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_inner")));
                setPwskRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_pwsk")));
                setName(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_name")));
                setDescription(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_description")));
                setUnitMeasure(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_unit_measure")));
                setIndex(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_index")));
                setIndexExtra(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_index_extra")));
                setCatalog(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_catalog")));
                setUnique(tableCursor.getInt(tableCursor.getColumnIndexOrThrow("tch_unique"))==1);
                setToolKit(tableCursor.getInt(tableCursor.getColumnIndexOrThrow("tch_tool_kit"))==1);
                setSerial(tableCursor.getInt(tableCursor.getColumnIndexOrThrow("tch_serial"))==1);
                setDestroyable(tableCursor.getInt(tableCursor.getColumnIndexOrThrow("tch_destroyable"))==1);
                setDaysForReturn(tableCursor.getInt(tableCursor.getColumnIndexOrThrow("tch_days_return")));
                setGroupRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_group")));
                setTypeRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_type")));
                setKstRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_kst")));
                setManufacturerRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_manufacturer")));
                setWhsGroupRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_whs_group_ref")));
                setWhsSizeRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_whs_size_ref")));

                // The array columns hold JSON text that PwskUtils.toJSONArray parses; a null
                // result becomes an empty array through the setter.
                setContractorTerms(PwskUtils.toJSONArray(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_contractor_terms"))));
                setAccessContractor(PwskUtils.toJSONArray(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_access_contractor"))));
                setAccessContractorGroup(PwskUtils.toJSONArray(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_access_contractor_group"))));
                setAccessWorkplace(PwskUtils.toJSONArray(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_access_workplace"))));
                setAccessDepartment(PwskUtils.toJSONArray(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_access_department"))));

                setProblem(tableCursor.getInt(tableCursor.getColumnIndexOrThrow("tch_problem"))==1);
                setProblemDescription(tableCursor.getString(tableCursor.getColumnIndexOrThrow("tch_problem_desc")));

                setInsertWarehouseRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_insert_warehouse")));
                setInsertUserRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_insert_user")));
                // Stored millisecond values of zero or below come back as -1 through
                // setInsertDate(long).
                setInsertDate(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_insert_date")));
                setEditUserRef(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_edit_user")));
                setEditDate(tableCursor.getLong(tableCursor.getColumnIndexOrThrow("tch_edit_date")));
            }
        }
    }

    /**
     * Copies only when the source is an ArticleHeaderModel. The JSONArray fields are assigned by
     * reference, so both objects then share the same array instances.
     */
    @Override
    public synchronized void copyFields(Object source) {
        super.copyFields(source);
        if (source instanceof ArticleHeaderModel) {
            ArticleHeaderModel sobj=(ArticleHeaderModel)source;
            setName(sobj.getName());
            setUnitMeasure(sobj.getUnitMeasure());
            setIndex(sobj.getIndex());
            setIndexExtra(sobj.getIndexExtra());
            setCatalog(sobj.getCatalog());
            setUnique(sobj.isUnique());
            setToolKit(sobj.isToolKit());
            setSerial(sobj.isSerial());
            setDestroyable(sobj.isDestroyable());
            setDaysForReturn(sobj.getDaysForReturn());
            setGroupRef(sobj.getGroupRef());
            setTypeRef(sobj.getTypeRef());
            setKstRef(sobj.getKstRef());
            setManufacturerRef(sobj.getManufacturerRef());
            setWhsGroupRef(sobj.getWhsGroupRef());
            setWhsSizeRef(sobj.getWhsSizeRef());

            setContractorTerms(sobj.getContractorTerms());
            setAccessContractor(sobj.getAccessContractor());
            setAccessContractorGroup(sobj.getAccessContractorGroup());
            setAccessWorkplace(sobj.getAccessWorkplace());
            setAccessDepartment(sobj.getAccessDepartment());

            setProblem(sobj.isProblem());
            setProblemDescription(sobj.getProblemDescription());

            setInsertWarehouseRef(sobj.getInsertWarehouseRef());
            setInsertUserRef(sobj.getInsertUserRef());
            setInsertDate(sobj.getInsertDate());
            setEditUserRef(sobj.getEditUserRef());
            setEditDate(sobj.getEditDate());
        }
    }

    /**
     * Builds the server payload with the same keys that setFields(JSONObject) reads. Returns null
     * when a put throws, so callers must check for null.
     */
    @Override
    public JSONObject toJSON(String uuidDocument) {
        try {
            return new JSONObject()
                    .put("UUID", (0==getInnerRef() || null==uuidDocument?"":uuidDocument))
                    .put("NARZBASE_ID", getRecordUID())
                    .put("NARZBASE_PK", getPwskRef())
                    .put("NAZWA", getName())
                    .put("OPIS", getDescription())
                    .put("JEDNOSTKA_MIARY", getUnitMeasure())
                    .put("INDEKS", getIndex())
                    .put("INDEKS_DODATKOWY", getIndexExtra())
                    .put("NUMER_KATALOGOWY", getCatalog())
                    .put("UNIKATOWE", (isUnique()?"t":"n").toUpperCase())
                    .put("SERIA", (isSerial()?"t":"n").toUpperCase())
                    .put("SKLADANE", (isToolKit()?"t":"n").toUpperCase())
                    .put("DO_ZUZYCIA", (isDestroyable()?"t":"n").toUpperCase())
                    .put("MAKS_DNI_WYDANIA", getDaysForReturn())
                    .put("GRUPA_PK", getGroupRef())
                    .put("RODZAJ_PK", getTypeRef())
                    .put("KST_PK", getKstRef())
                    .put("PRODUCENT_PK", getManufacturerRef())
                    .put("BHP_GRUPA_PK", getWhsGroupRef())
                    .put("BHP_ROZMIAR_PK", getWhsSizeRef())
                    .put("KONT_TERMIN_PK", getContractorTerms())
                    .put("DOSTEP", new JSONObject()
                            .put("KONT_PK", getAccessContractor())
                            .put("GRP_KONT_PK", getAccessContractorGroup())
                            .put("STANOWISKOROB_PK", getAccessWorkplace())
                            .put("WYDZIAL_PK", getAccessDepartment())
                    )
                    .put("PROBLEM", (isProblem()?"t":"n").toUpperCase())
                    .put("KOMUNIKAT", getProblemDescription())
                    .put("MAG_PK", getInsertWarehouseRef())
                    .put("OPER_WPR_PK", getInsertUserRef())
                    .put("DATA_WPR", PwskUtils.millisecondsToDateTimeString(getInsertDate()))
                    .put("OPER_POP_PK", getEditUserRef())
                    .put("DATA_POP", PwskUtils.millisecondsToDateTimeString(getEditDate()))
            ;
        }
        catch (JSONException ex) {
            // The exception is logged at debug level only; the null return is the caller's signal
            // that the payload could not be built.
            PwskTracer.logDebug(TAG,PwskUtils.getExceptionMessage(ex));
            return null;
        }
    }

    /**
     * Merges a server record into the table by pwsk ref. An existing row is updated, otherwise a
     * row is inserted, and then the base sync runs. The cursor is closed before super.sync is
     * called.
     */
    @Override
    public long sync(SQLiteDatabase db) {
        try (Cursor intChecker= new SQLAccess(db).rawQuery(TAG, "select * from tool_card_headers where (tch_pwsk=?)", new String[]{getPwskRefString()})) {
            if (intChecker.moveToFirst()) {
                // Adopts the existing row's _id so that the base sync works on the same record.
                setRecordId(intChecker.getLong(intChecker.getColumnIndexOrThrow("_id")));
                // Clears local-only state before the update. Because update binds the edit stamps
                // and problem fields, the row gets edit user 0, edit date -1, problem 0 and an
                // empty message.
                setInnerRef(0);
                setInsertUserRef(0);
                setInsertDate(-1);
                setEditUserRef(0);
                setEditDate(-1);
                setProblem(false);
                setProblemDescription(null);
                // false keeps the cleared edit stamps instead of stamping the current user and
                // time.
                update(db, false);
            } else
                insert(db, false);
        }
        return super.sync(db);
    }

    /**
     * Stores the record as received, with no new local ref and no insert stamps.
     */
    public long init(SQLiteDatabase db) {
        return insert(db, false);
    }

    /**
     * Finishes an insert. It returns -1 if the insert failed, and otherwise returns the pwsk ref,
     * which may be newly assigned.
     */
    private long onAfterInsert(SQLiteDatabase db, boolean refreshWithNewRefs) {
        if (-1==getRecordId()) return -1;
        else {
            // Assigns a new local ref of max(tch_pwsk)+1 over the whole table and uses it as both
            // inner and pwsk ref. For example, a table maximum of 41 gives 42, and coalesce makes
            // an empty table give 1.
            if (refreshWithNewRefs)
                try(Cursor getMaxArticleIndex=new SQLAccess(db).rawQuery(TAG, "select coalesce(max(tch_pwsk),0) from tool_card_headers", null);
                    SQLiteStatement updateArticleIndex=db.compileStatement("update tool_card_headers set tch_inner=?,tch_pwsk=?,tch_insert_warehouse=?,tch_insert_user=?,tch_insert_date=? where _id=?")
                ) {
                    if (getMaxArticleIndex.moveToFirst()) {
                        long newInt=getMaxArticleIndex.getLong(0) + 1;
                        updateArticleIndex.bindLong(1, newInt);
                        updateArticleIndex.bindLong(2, newInt);
                        // Stamps the insert warehouse, user and time straight into the row from
                        // UserContext and the clock; only innerRef and pwskRef are updated on the
                        // object.
                        updateArticleIndex.bindLong(3, UserContext.getWarehouse().getPwskRef());
                        updateArticleIndex.bindLong(4, UserContext.getUser().getPwskRef());
                        updateArticleIndex.bindLong(5, Calendar.getInstance().getTimeInMillis());
                        updateArticleIndex.bindLong(6, getRecordId());
                        updateArticleIndex.executeUpdateDelete();

                        // Updated on the object only after the row is changed, so later keyed
                        // calls use the new ref.
                        setInnerRef(newInt);
                        setPwskRef(newInt);
                    }
                }
            return getPwskRef();
        }
    }

    /**
     * Inserts the row and then delegates to onAfterInsert, which may renumber it. Insert stamps,
     * edit stamps and the problem columns are not part of this statement.
     */
    @Override
    public long insert(SQLiteDatabase db, boolean refreshWithNewRefs) {
        try (SQLiteStatement stat = db.compileStatement("insert into tool_card_headers (tch_inner,tch_pwsk,tch_name,tch_description,tch_unit_measure,tch_index,tch_index_extra,tch_catalog,tch_unique,tch_tool_kit,tch_serial,tch_destroyable,tch_days_return,tch_group,tch_type,tch_kst,tch_manufacturer,tch_whs_group_ref,tch_whs_size_ref,tch_uid,tch_contractor_terms,tch_access_contractor,tch_access_contractor_group,tch_access_workplace,tch_access_department) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
            stat.bindLong(1, getInnerRef());
            stat.bindLong(2, getPwskRef());
            // bindString throws on null; the string setters guarantee non-null values for this
            // class's own fields.
            stat.bindString(3, getName());
            stat.bindString(4, getDescription());
            stat.bindString(5, getUnitMeasure());
            stat.bindString(6, getIndex());
            stat.bindString(7, getIndexExtra());
            stat.bindString(8, getCatalog());
            stat.bindLong(9, PwskUtils.toInteger(isUnique()));
            stat.bindLong(10, PwskUtils.toInteger(isToolKit()));
            stat.bindLong(11, PwskUtils.toInteger(isSerial()));
            stat.bindLong(12, PwskUtils.toInteger(isDestroyable()));
            stat.bindLong(13, getDaysForReturn());
            stat.bindLong(14, getGroupRef());
            stat.bindLong(15, getTypeRef());
            stat.bindLong(16, getKstRef());
            stat.bindLong(17, getManufacturerRef());
            stat.bindLong(18, getWhsGroupRef());
            stat.bindLong(19, getWhsSizeRef());
            // tch_uid receives the current time in milliseconds rather than the value of
            // getRecordUID.
            stat.bindLong(20, Calendar.getInstance().getTimeInMillis());
            // The arrays are saved as their JSON text form, which setFields(Cursor) parses back
            // with PwskUtils.toJSONArray.
            stat.bindString(21, getContractorTerms().toString());
            stat.bindString(22, getAccessContractor().toString());
            stat.bindString(23, getAccessContractorGroup().toString());
            stat.bindString(24, getAccessWorkplace().toString());
            stat.bindString(25, getAccessDepartment().toString());
            // executeInsert returns -1 on failure, which onAfterInsert checks before doing
            // anything else.
            setRecordId(stat.executeInsert());
            return onAfterInsert(db, refreshWithNewRefs);
        }
    }

    /**
     * Rewrites the data columns of the row matched by pwsk ref and returns the number of rows
     * changed. It does not touch tch_inner or the insert stamps; updateSetInnerData writes those.
     */
    @Override
    public int update(SQLiteDatabase db, boolean refreshEditDateTime) {
        try (SQLiteStatement stat = db.compileStatement("update tool_card_headers set tch_name=?,tch_description=?,tch_unit_measure=?,tch_index=?,tch_index_extra=?,tch_catalog=?,tch_unique=?,tch_tool_kit=?,tch_serial=?,tch_destroyable=?,tch_days_return=?,tch_group=?,tch_type=?,tch_kst=?,tch_manufacturer=?,tch_whs_group_ref=?,tch_whs_size_ref=?,tch_problem=?,tch_problem_desc=?,tch_edit_user=?,tch_edit_date=?,tch_contractor_terms=?,tch_access_contractor=?,tch_access_contractor_group=?,tch_access_workplace=?,tch_access_department=? where tch_pwsk=?")) {
            stat.bindString(1, getName());
            stat.bindString(2, getDescription());
            stat.bindString(3, getUnitMeasure());
            stat.bindString(4, getIndex());
            stat.bindString(5, getIndexExtra());
            stat.bindString(6, getCatalog());
            stat.bindLong(7, PwskUtils.toInteger(isUnique()));
            stat.bindLong(8, PwskUtils.toInteger(isToolKit()));
            stat.bindLong(9, PwskUtils.toInteger(isSerial()));
            stat.bindLong(10, PwskUtils.toInteger(isDestroyable()));
            stat.bindLong(11, getDaysForReturn());
            stat.bindLong(12, getGroupRef());
            stat.bindLong(13, getTypeRef());
            stat.bindLong(14, getKstRef());
            stat.bindLong(15, getManufacturerRef());
            stat.bindLong(16, getWhsGroupRef());
            stat.bindLong(17, getWhsSizeRef());
            stat.bindLong(18, PwskUtils.toInteger(isProblem()));
            stat.bindString(19, getProblemDescription());
            // With refreshEditDateTime true, the row is stamped with the current user's pwsk ref
            // and the current time; otherwise the stored edit stamps are written unchanged.
            stat.bindLong(20, (refreshEditDateTime?UserContext.getUser().getPwskRef():getEditUserRef()));
            stat.bindLong(21, (refreshEditDateTime?Calendar.getInstance().getTimeInMillis():getEditDate()));

            stat.bindString(22, getContractorTerms().toString());
            stat.bindString(23, getAccessContractor().toString());
            stat.bindString(24, getAccessContractorGroup().toString());
            stat.bindString(25, getAccessWorkplace().toString());
            stat.bindString(26, getAccessDepartment().toString());

            stat.bindLong(27, getPwskRef());
            return stat.executeUpdateDelete();
        }
    }

    /**
     * Writes only the local bookkeeping columns (inner ref, insert and edit stamps, problem) of
     * the row matched by pwsk ref, complementing update.
     */
    public int updateSetInnerData(SQLiteDatabase db) {
        try (SQLiteStatement stat = db.compileStatement("update tool_card_headers set tch_inner=?,tch_insert_user=?,tch_insert_date=?,tch_edit_user=?,tch_edit_date=?,tch_problem=?,tch_problem_desc=? where tch_pwsk=?")) {
            stat.bindLong(1, getInnerRef());
            stat.bindLong(2, getInsertUserRef());
            stat.bindLong(3, getInsertDate());
            stat.bindLong(4, getEditUserRef());
            stat.bindLong(5, getEditDate());
            stat.bindLong(6, PwskUtils.toInteger(isProblem()));
            stat.bindString(7, getProblemDescription());
            stat.bindLong(8, getPwskRef());
            return stat.executeUpdateDelete();
        }
    }

    /**
     * Renumbers the header from the current pwsk ref to newPwskRef and points matching detail rows
     * at the new value. It returns the number of header rows changed. The object's own pwskRef
     * stays at the old value until the caller sets it.
     */
    public int updateCascadePwskRef(SQLiteDatabase db, long newPwskRef) {
        try (SQLiteStatement stat = db.compileStatement("update tool_card_headers set tch_pwsk=? where tch_pwsk=?");
            SQLiteStatement det = db.compileStatement("update tool_card_details set tcd_card_master=? where tcd_card_master=?")
        ) {
            det.bindLong(1, newPwskRef);
            det.bindLong(2, getPwskRef());
            // the header is renumbered whether or not it has any details
            det.executeUpdateDelete();
            stat.bindLong(1, newPwskRef);
            stat.bindLong(2, getPwskRef());
            return stat.executeUpdateDelete();
        }
    }

    /**
     * Removes only the header row with this pwsk ref. Detail rows in tool_card_details are not
     * touched here.
     */
    @Override
    public int delete(SQLiteDatabase db) {
        try (SQLiteStatement stat = db.compileStatement("delete from tool_card_headers where tch_pwsk=?")) {
            stat.bindLong(1, getPwskRef());
            return stat.executeUpdateDelete();
        }
    }

    public String getName() { return name; }
    public void setName(String name) {
        // Unlike the setters below, the name is not trimmed.
        this.name = (null==name?"":name);
    }

    public String getUnitMeasure() { return unitMeasure; }
    public void setUnitMeasure(String unitMeasure) {
        // Trims surrounding whitespace and turns null into "". The index, extra index and catalog
        // setters below do the same.
        this.unitMeasure = (null==unitMeasure?"":unitMeasure.trim());
    }

    public String getIndex() { return index; }
    public void setIndex(String index) {
        this.index = (null==index?"":index.trim());
    }

    public String getIndexExtra() { return indexExtra; }
    public void setIndexExtra(String indexExtra) {
        this.indexExtra = (null==indexExtra?"":indexExtra.trim());
    }

    public String getCatalog() { return catalog; }
    public void setCatalog(String catalog) {
        this.catalog = (null==catalog?"":catalog.trim());
    }

    public boolean isUnique() { return unique; }
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public boolean isSerial() { return serial; }
    public void setSerial(boolean serial) {
        this.serial = serial;
    }

    public boolean isToolKit() { return toolKit; }
    public void setToolKit(boolean toolKit) {
        this.toolKit = toolKit;
    }

    public boolean isDestroyable() { return destroyable; }
    public void setDestroyable(boolean destroyable) {
        this.destroyable = destroyable;
    }

    public int getDaysForReturn() { return daysForReturn; }
    public void setDaysForReturn(int daysForReturn) {
        this.daysForReturn = daysForReturn;
    }

    public long getGroupRef() { return groupRef; }
    public void setGroupRef(long groupRef) {
        this.groupRef = groupRef;
    }

    public long getTypeRef() { return typeRef; }
    public void setTypeRef(long typeRef) {
        this.typeRef = typeRef;
    }

    public long getKstRef() { return kstRef; }
    public void setKstRef(long kstRef) {
        this.kstRef = kstRef;
    }

    public long getManufacturerRef() { return manufacturerRef; }
    public void setManufacturerRef(long manufacturerRef) {
        this.manufacturerRef = manufacturerRef;
    }

    public long getWhsGroupRef() { return whsGroupRef; }
    public void setWhsGroupRef(long whsGroupRef) {
        this.whsGroupRef = whsGroupRef;
    }

    public long getWhsSizeRef() { return whsSizeRef; }
    public void setWhsSizeRef(long whsSizeRef) {
        this.whsSizeRef = whsSizeRef;
    }

    public boolean isProblem() {
        return problem;
    }
    public void setProblem(boolean mark) {
        problem = mark;
    }

    public String getProblemDescription() {
        return problemDescription;
    }
    public void setProblemDescription(String input) {
        problemDescription=(null==input?"":input);
    }

    public long getInsertWarehouseRef() { return insertWarehouseRef; }
    public void setInsertWarehouseRef(long insertWarehouseRef) {
        this.insertWarehouseRef = insertWarehouseRef;
    }

    public long getInsertUserRef() {
        return insertUserRef;
    }

    public void setInsertUserRef(long insertUserRef) {
        this.insertUserRef = insertUserRef;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long timeStamp) {
        // Turns zero or negative values into -1, for example 0 becomes -1, so "unset" has a single
        // encoding.
        insertDate=timeStamp>0?timeStamp:-1;
    }

    public void setInsertDate(String dateTime) {
        // Unparseable or null text gives -1, provided toCalendar returns null for it.
        Calendar timeStamp=PwskUtils.toCalendar(dateTime, "yyyy-MM-dd HH:mm:ss");
        insertDate=null==timeStamp?-1:timeStamp.getTimeInMillis();
    }

    public long getEditUserRef() {
        return editUserRef;
    }

    public void setEditUserRef(long editUserRef) {
        this.editUserRef = editUserRef;
    }

    public long getEditDate() {
        return editDate;
    }

    public void setEditDate(long timeStamp) {
        editDate=timeStamp>0?timeStamp:-1;
    }

    /**
     * String counterpart of setEditDate, used for DATA_POP from the server payload.
     */
    public void setAmendDate(String dateTime) {
        Calendar timeStamp=PwskUtils.toCalendar(dateTime, "yyyy-MM-dd HH:mm:ss");
        editDate=null==timeStamp?-1:timeStamp.getTimeInMillis();
    }

    public JSONArray getAccessContractor() {
        return accessContractor;
    }

    public void setAccessContractor(JSONArray accessContractor) {
        // Stores the given array itself, not a copy, and replaces null with a new empty array. The
        // other array setters behave the same way.
        this.accessContractor = (null==accessContractor?new JSONArray():accessContractor);
    }

    public JSONArray getAccessWorkplace() {
        return accessWorkplace;
    }

    public void setAccessWorkplace(JSONArray accessWorkplace) {
        this.accessWorkplace = (null==accessWorkplace?new JSONArray():accessWorkplace);
    }

    public JSONArray getAccessContractorGroup() {
        return accessContractorGroup;
    }

    public void setAccessContractorGroup(JSONArray accessContractorGroup) {
        this.accessContractorGroup = (null==accessContractorGroup?new JSONArray():accessContractorGroup);
    }

    public JSONArray getAccessDepartment() {
        return accessDepartment;
    }

    public void setAccessDepartment(JSONArray accessDepartment) {
        this.accessDepartment = (null==accessDepartment?new JSONArray():accessDepartment);
    }

    public JSONArray getContractorTerms() {
        return contractorTerms;
    }

    public void setContractorTerms(JSONArray contractorTerms) {
        this.contractorTerms = (null==contractorTerms?new JSONArray():contractorTerms);
    }

    /**
     * Builds one line per contractor term by calling getInfo(null, pattern) on a TermModel created
     * for each ref. Terms whose model reports a null pwsk ref are skipped, and non-numeric entries
     * are read as 0 through optLong. With no terms at all it returns an empty SpannableString.
     */
    public Spannable buildTermsText(String pattern) {
        if (0==contractorTerms.length())
            return new SpannableString("");
        else {
            TermModel term;
            SpannableStringBuilder result = new SpannableStringBuilder();
            for (int i = 0; i < contractorTerms.length(); i++) {
                term = new TermModel(contractorTerms.optLong(i,0));
                if (!term.isNullPwskRef())
                    result.append(result.length() > 0 ? System.lineSeparator() : "").append(term.getInfo(null, pattern));
            }
            return result;
        }
    }

}
