/*
 * Keeps one row of the documents table in memory and moves it between SQLite, a Cursor, another
 * model and JSON. A new document gets its type, user and warehouse from a DocumentTypeModel and
 * UserContext, and some types also get default references. insert adds the row, and with setUID it
 * then gives the row the next free doc_pwsk_ref. update, updateRefs, delete and deleteCascade all
 * find the row by that reference, so it must be set before any of them runs. The setters turn null
 * strings into "" and clamp unset dates to -1, which lets insert, update and toJSON bind and call
 * string methods without null checks.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.DocumentTable;

public final class DocumentModel extends BaseModel implements DocumentTable {

    /**
     * Used as the log tag when toJSON fails and as the tag passed to SQLAccess in onAfterInsert.
     */
    private final String TAG = DocumentModel.class.getSimpleName();

    private String       number;

    private String       sourceId;
    /**
     * Milliseconds, or -1 when unset; setSourceDate turns any value of zero or below into -1.
     */
    private long         sourceDate;

    private String       note;

    private long         warehouseRef;
    private long         warehouseToRef;
    private long         contractorRef;
    private long         documentTypeRef;

    private long         placeRef;
    private long         orderRef;
    private long         costCenterRef;

    private String       signature;
    private long         signatoryRef;

    private long         userRef;

    /**
     * Milliseconds; clear sets it to the current time, but insert writes its own current time to
     * doc_date instead of this field.
     */
    private long         date;
    /**
     * Milliseconds, or -1 when unset or when the text given to setExtraDateTime(String) could not
     * be parsed.
     */
    private long         extraDateTime;
    
    private boolean      problem;
    private String       problemDescription;

    public DocumentModel() {

    }

    /**
     * Passes BaseModel a query for the documents row whose doc_pwsk_ref equals pwskRef, with the
     * number as the single bound argument.
     */
    public DocumentModel(long pwskRef) {
        super("select * from documents where doc_pwsk_ref=?", new String[] { Long.toString(pwskRef) }); //$NON-NLS-1$
    }

    public DocumentModel(Cursor cursor) {
        super(cursor);
    }

    /**
     * The switch casts the type reference to int, so only references that fit in an int can match
     * a case. RW, RWZ and PRZ take the current warehouse's default place, order and cost center.
     * LT and ML replace the type's default contractor with a fixed contractor constant. Any other
     * type keeps the contractor from the DocumentTypeModel and leaves place, order and cost center
     * unset.
     */
    public DocumentModel(DocumentTypeModel documentTypeModel) {
        setDocumentTypeRef(documentTypeModel.getPwskRef());
        setUserRef(UserContext.getUser().getPwskRef());
        setWarehouseRef(UserContext.getWarehouse().getPwskRef());
        setContractorRef(documentTypeModel.getContractorRef());
        switch ((int) documentTypeModel.getPwskRef()) {
        case ToolroomConstant.DOCUMENT_TYPE_RW:
            setPlaceRef(UserContext.getWarehouse().getPlaceDefaultRef());
            setOrderRef(UserContext.getWarehouse().getOrderDefaultRef());
            setCostCenterRef(UserContext.getWarehouse().getCostCenterDefaultRef());
            break;
        case ToolroomConstant.DOCUMENT_TYPE_LT:
            setContractorRef(ToolroomConstant.LIQUIDATOR_CONTRACTOR_DEFAULT_PWSK_REF);
            break;
        case ToolroomConstant.DOCUMENT_TYPE_RWZ:
            setPlaceRef(UserContext.getWarehouse().getPlaceDefaultRef());
            setOrderRef(UserContext.getWarehouse().getOrderDefaultRef());
            setCostCenterRef(UserContext.getWarehouse().getCostCenterDefaultRef());
            break;
        case ToolroomConstant.DOCUMENT_TYPE_ML:
            setContractorRef(ToolroomConstant.INTER_LOCATION_SHIFT_CONTRACTOR_DEFAULT_PWSK_REF);
            break;
        case ToolroomConstant.DOCUMENT_TYPE_PRZ:
            setPlaceRef(UserContext.getWarehouse().getPlaceDefaultRef());
            setOrderRef(UserContext.getWarehouse().getOrderDefaultRef());
            setCostCenterRef(UserContext.getWarehouse().getCostCenterDefaultRef());
            break;
        default:
            break;
        }
    }

    @Override
    public synchronized void clear() {
        super.clear();

        setSourceId(null);
        setSourceDate(-1);

        setNumber(null);

        setSignature(null);
        setSignatoryRef(0);

        setNote(null);

        setUserRef(0);

        setWarehouseRef(0);
        setWarehouseToRef(0);

        setDocumentTypeRef(0);
        setContractorRef(0);

        setPlaceRef(0);
        setOrderRef(0);
        setCostCenterRef(0);

        setDate(Calendar.getInstance().getTimeInMillis());
        setProblem(false);
        setProblemDescription(null);
        
        setExtraDateTime(-1);
    }

    @Override
    public synchronized void setFields(Cursor cursor) {
        super.setFields(cursor);

        // Returns after the base fields are set but before any document field is read when the
        // cursor is null, has no doc_pwsk_ref column, or holds null there. In that case the
        // document fields keep their previous values.
        if (cursor == null || cursor.getColumnIndex("doc_pwsk_ref") == -1 || cursor.isNull(cursor.getColumnIndexOrThrow("doc_pwsk_ref"))) //$NON-NLS-1$ //$NON-NLS-2$
            return;

        // The row id is read by position, so the cursor's first column must be the row id, as it
        // is for "select * from documents".
        setRecordId(cursor.getLong(0));
        setRecordUID(cursor.getLong(cursor.getColumnIndexOrThrow("doc_uid"))); //$NON-NLS-1$
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_inner_ref"))); //$NON-NLS-1$
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_pwsk_ref"))); //$NON-NLS-1$

        setSourceId(cursor.getString(cursor.getColumnIndexOrThrow("doc_source_id"))); //$NON-NLS-1$
        setSourceDate(cursor.getLong(cursor.getColumnIndexOrThrow("doc_source_date"))); //$NON-NLS-1$

        setNumber(cursor.getString(cursor.getColumnIndexOrThrow("doc_number"))); //$NON-NLS-1$

        setSignature(cursor.getString(cursor.getColumnIndexOrThrow("doc_signature"))); //$NON-NLS-1$
        setSignatoryRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_signature_contractor"))); //$NON-NLS-1$

        setNote(cursor.getString(cursor.getColumnIndexOrThrow("doc_note"))); //$NON-NLS-1$

        setUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_user"))); //$NON-NLS-1$

        setWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_warehouse"))); //$NON-NLS-1$
        setWarehouseToRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_warehouse_to"))); //$NON-NLS-1$

        setDocumentTypeRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_type"))); //$NON-NLS-1$
        setContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_contractor"))); //$NON-NLS-1$

        setPlaceRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_place"))); //$NON-NLS-1$
        setOrderRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_order"))); //$NON-NLS-1$
        setCostCenterRef(cursor.getLong(cursor.getColumnIndexOrThrow("doc_cost_center"))); //$NON-NLS-1$

        setDate(cursor.getLong(cursor.getColumnIndexOrThrow("doc_date"))); //$NON-NLS-1$
        // Only the stored value 1 counts as a problem; 0 or any other integer reads as false.
        setProblem(cursor.getInt(cursor.getColumnIndexOrThrow("doc_problem")) == 1 ? true : false); //$NON-NLS-1$
        setProblemDescription(cursor.getString(cursor.getColumnIndexOrThrow("doc_problem_desc"))); //$NON-NLS-1$
        
        setExtraDateTime(cursor.getLong(cursor.getColumnIndexOrThrow("doc_extra_date_time"))); //$NON-NLS-1$
    }

    @Override
    public synchronized void copyFields(Object other) {
        super.copyFields(other);

        if (!(other instanceof DocumentModel))
            return;

        setSourceId(((DocumentModel) other).getSourceId());
        setSourceDate(((DocumentModel) other).getSourceDate());

        setNumber(((DocumentModel) other).getNumber());

        setSignature(((DocumentModel) other).getSignature());
        setSignatoryRef(((DocumentModel) other).getSignatoryRef());

        setNote(((DocumentModel) other).getNote());

        setUserRef(((DocumentModel) other).getUserRef());

        setWarehouseRef(((DocumentModel) other).getWarehouseRef());
        setWarehouseToRef(((DocumentModel) other).getWarehouseToRef());

        setDocumentTypeRef(((DocumentModel) other).getDocumentTypeRef());
        setContractorRef(((DocumentModel) other).getContractorRef());

        setPlaceRef(((DocumentModel) other).getPlaceRef());
        setOrderRef(((DocumentModel) other).getOrderRef());
        setCostCenterRef(((DocumentModel) other).getCostCenterRef());

        setDate(((DocumentModel) other).getDate());
        setProblem(((DocumentModel) other).isProblem());
        setProblemDescription(((DocumentModel) other).getProblemDescription());
        
        setExtraDateTime(((DocumentModel) other).getExtraDateTime());
    }

    @Override
    public JSONObject toJSON(String uuidRef) {
        JSONObject jsonData = null;

        try {
            jsonData = new JSONObject()
                    .put(DocumentJSON.JSON_UUID_REF, ((getInnerRef() == 0 || uuidRef == null) ? "" : uuidRef)) //$NON-NLS-1$
                    .put(DocumentJSON.JSON_PWSK_UID, getRecordUID())
                    .put(DocumentJSON.JSON_PWSK_REF, getPwskRef())
                    .put(DocumentJSON.JSON_WAREHOUSE_REF, getWarehouseRef())
                    .put(DocumentJSON.JSON_WAREHOUSE_TO_REF, getWarehouseToRef())
                    .put(DocumentJSON.JSON_DOCUMENT_TYPE_REF, getDocumentTypeRef())
                    .put(DocumentJSON.JSON_DATE, PwskUtils.millisecondsToDateTimeString(getDate()))
                    .put(DocumentJSON.JSON_EXTRA_DATE_TIME, PwskUtils.millisecondsToDateTimeString(getExtraDateTime()))
                    .put(DocumentJSON.JSON_SOURCE_DATE, PwskUtils.millisecondsToDateString(getSourceDate()))
                    .put(DocumentJSON.JSON_SOURCE_ID, getSourceId())
                    .put(DocumentJSON.JSON_NUMBER, getNumber())
                    .put(DocumentJSON.JSON_NOTES, getNote().replace(System.lineSeparator(), "<LF>")) //$NON-NLS-1$
                    .put(DocumentJSON.JSON_CONTRACTOR_REF, getContractorRef())
                    .put(DocumentJSON.JSON_PLACE_REF, getPlaceRef())
                    .put(DocumentJSON.JSON_ORDER_REF, getOrderRef())
                    .put(DocumentJSON.JSON_COST_CENTER_REF, getCostCenterRef())
                    .put(DocumentJSON.JSON_SIGNATURE, getSignature())
                    .put(DocumentJSON.JSON_SIGNATORY_REF, getSignatoryRef())
                    .put(DocumentJSON.JSON_PROBLEM, (isProblem() ? "t" : "n").toUpperCase()) //$NON-NLS-1$ //$NON-NLS-2$
                    .put(DocumentJSON.JSON_PROBLEM_DESCRIPTION, getProblemDescription())
                    .put(DocumentJSON.JSON_USER_REF, getUserRef());
        }
        catch (JSONException e) {
            PwskTracer.logDebug(TAG, e.toString());
        }

        return jsonData;
    }

    /**
     * A record id of -1 means executeInsert failed, so -1 is returned and no reference is given.
     * With setUID, the next reference is the highest doc_pwsk_ref plus one. Because coalesce turns
     * an empty table into 0, the first document gets 1, and a table whose maximum is 41 gives 42.
     * That value is stored in both doc_inner_ref and doc_pwsk_ref, in the database and in this
     * model. Without setUID, the existing pwsk reference is returned unchanged.
     */
    private long onAfterInsert(SQLiteDatabase db, boolean setUID) {
        if (getRecordId() == -1)
            return -1;
        if (setUID) {
            try (
                    Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select coalesce(max(doc_pwsk_ref),0) from documents", null); //$NON-NLS-1$
                    SQLiteStatement stmt = db.compileStatement("update documents set doc_inner_ref=?,doc_pwsk_ref=? where _id=?"); //$NON-NLS-1$
            ) {
                if (cursor.moveToFirst()) {
                    long pwskRef = cursor.getLong(0) + 1;
                    stmt.bindLong(1, pwskRef);
                    stmt.bindLong(2, pwskRef);
                    stmt.bindLong(3, getRecordId());
                    stmt.executeUpdateDelete();
                    setInnerRef(pwskRef);
                    setPwskRef(pwskRef);
                }
            }
        }
        return getPwskRef();
    }

    @Override
    public long insert(SQLiteDatabase db, boolean setUID) {
        try (
                SQLiteStatement stmt = db.compileStatement("insert into documents "
                        +"(doc_inner_ref,doc_pwsk_ref,doc_warehouse,doc_type,doc_number,doc_date,doc_user,doc_contractor,doc_problem,doc_problem_desc,doc_source_id,doc_uid) " //$NON-NLS-1$
                        +"values (?,?,?,?,?,?,?,?,?,?,?,?)") //$NON-NLS-1$
        ) {
            Calendar calendar = Calendar.getInstance();
            // An empty number is replaced with the current time formatted as yyyyMMddHHmmss, so
            // every inserted row has some number. getNumber must be non-null here, which setNumber
            // makes sure of.
            if (getNumber().isEmpty()) {
                setNumber(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(calendar.getTime())); //$NON-NLS-1$
            }
            stmt.bindLong(1, getInnerRef());
            stmt.bindLong(2, getPwskRef());
            stmt.bindLong(3, getWarehouseRef());
            stmt.bindLong(4, getDocumentTypeRef());
            stmt.bindString(5, getNumber());
            // doc_date gets the time taken when the insert starts, not getDate(), and this model's
            // date field is not changed to match.
            stmt.bindLong(6, calendar.getTimeInMillis());
            stmt.bindLong(7, getUserRef());
            stmt.bindLong(8, getContractorRef());
            stmt.bindLong(9, PwskUtils.toInteger(isProblem()));
            stmt.bindString(10, getProblemDescription());
            stmt.bindString(11, getSourceId());
            // doc_uid gets a second reading of the clock, so it can be a few milliseconds later
            // than doc_date.
            stmt.bindLong(12, Calendar.getInstance().getTimeInMillis());
            // executeInsert returns the new row id, or -1 on failure, and onAfterInsert checks for
            // that -1.
            setRecordId(stmt.executeInsert());
            return onAfterInsert(db, setUID);
        }
    }

    @Override
    public int update(SQLiteDatabase db, boolean setUID) {
        try (
                SQLiteStatement stmt = db.compileStatement("update documents set "
                        +"doc_source_id=?,doc_source_date=?,"
                        +"doc_contractor=?,doc_place=?,doc_order=?,doc_cost_center=?,"
                        +"doc_warehouse_to=?,doc_note=?,doc_signature=?,doc_signature_contractor=?,"
                        +"doc_problem=?,doc_problem_desc=?,doc_extra_date_time=? "
                        +"where doc_pwsk_ref=?");
        ) {
            stmt.bindString(1, getSourceId());
            stmt.bindLong(2, getSourceDate());
            stmt.bindLong(3, getContractorRef());
            stmt.bindLong(4, getPlaceRef());
            stmt.bindLong(5, getOrderRef());
            stmt.bindLong(6, getCostCenterRef());
            stmt.bindLong(7, getWarehouseToRef());
            stmt.bindString(8, getNote());
            stmt.bindString(9, getSignature());
            stmt.bindLong(10, getSignatoryRef());
            stmt.bindLong(11, PwskUtils.toInteger(isProblem()));
            stmt.bindString(12, getProblemDescription());
            stmt.bindLong(13, getExtraDateTime());
            stmt.bindLong(14, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    /**
     * Rewrites only the contractor, place, order and cost center references of the row with this
     * pwsk reference, and returns the count of changed rows.
     */
    public int updateRefs(SQLiteDatabase db) {
        try (
                SQLiteStatement stmt = db.compileStatement("update documents set "
                        +"doc_contractor=?,doc_place=?,doc_order=?,doc_cost_center=? where doc_pwsk_ref=?"
                );
        ) {
            stmt.bindLong(1, getContractorRef());
            stmt.bindLong(2, getPlaceRef());
            stmt.bindLong(3, getOrderRef());
            stmt.bindLong(4, getCostCenterRef());
            stmt.bindLong(5, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    /**
     * Deletes the items whose di_document equals this document's pwsk reference, then the document
     * row itself. Both deletes use the same reference, so it must be set before this is called.
     */
    public void deleteCascade(SQLiteDatabase db) {
        try (
                SQLiteStatement stmt = db.compileStatement("delete from documents where doc_pwsk_ref=?"); //$NON-NLS-1$
                SQLiteStatement stmtItem = db.compileStatement("delete from document_items where di_document=?"); //$NON-NLS-1$
        ) {
            stmtItem.bindLong(1, getPwskRef());
            stmtItem.executeUpdateDelete();
            stmt.bindLong(1, getPwskRef());
            stmt.executeUpdateDelete();
        }
    }

    @Override
    public int delete(SQLiteDatabase db) {
        try (
                SQLiteStatement stmt = db.compileStatement("delete from documents where doc_pwsk_ref=?"); //$NON-NLS-1$
        ) {
            stmt.bindLong(1, getPwskRef());
            return stmt.executeUpdateDelete();
        }
    }

    public String getNumber() {
        return number;
    }

    /**
     * Stores "" for null and trims surrounding whitespace, so insert can call isEmpty and
     * bindString on the number.
     */
    public void setNumber(String value) {
        number = (value == null ? "" : value.trim()); //$NON-NLS-1$
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String value) {
        this.sourceId = (value == null ? "" : value.trim()); //$NON-NLS-1$
    }

    public long getSourceDate() {
        return sourceDate;
    }

    /**
     * Zero and negative values become -1, so a source date of exactly 0 ms is stored as unset.
     */
    public void setSourceDate(long sourceDate) {
        this.sourceDate = (sourceDate <= 0 ? -1 : sourceDate);
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String value) {
        this.signature = (value == null ? "" : value.trim()); //$NON-NLS-1$
    }

    public long getSignatoryRef() {
        return signatoryRef;
    }

    public void setSignatoryRef(long signatoryRef) {
        this.signatoryRef = signatoryRef;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String value) {
        note = (value == null ? "" : value.trim()); //$NON-NLS-1$
    }

    public long getWarehouseRef() {
        return warehouseRef;
    }

    public void setWarehouseRef(long warehouseRef) {
        this.warehouseRef = warehouseRef;
    }

    public long getWarehouseToRef() {
        return warehouseToRef;
    }

    public void setWarehouseToRef(long warehouseToRef) {
        this.warehouseToRef = warehouseToRef;
    }

    public long getDocumentTypeRef() {
        return documentTypeRef;
    }

    public void setDocumentTypeRef(long documentTypeRef) {
        this.documentTypeRef = documentTypeRef;
    }

    public long getContractorRef() {
        return contractorRef;
    }

    public void setContractorRef(long contractorRef) {
        this.contractorRef = contractorRef;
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

    public long getUserRef() {
        return userRef;
    }

    public void setUserRef(long userRef) {
        this.userRef = userRef;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long value) {
        // Any value below -1 is clamped to -1; values of -1 and above are kept.
        date = Math.max(value, -1);
    }
    
    public long getExtraDateTime() {
        return extraDateTime;
    }

    /**
     * Parses the text with the pattern yyyy-MM-dd HH:mm:ss and stores -1 when PwskUtils.toCalendar
     * returns null.
     */
    public void setExtraDateTime(String value) {
        Calendar calendar = PwskUtils.toCalendar(value, "yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
        this.extraDateTime = (calendar == null ? -1 : calendar.getTimeInMillis());
    }
    
    public void setExtraDateTime(long value) {
        extraDateTime = Math.max(value, -1);
    }

    public boolean isProblem() {
        return problem;
    }

    public void setProblem(boolean problem) {
        this.problem = problem;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public void setProblemDescription(String value) {
        problemDescription = (value == null ? "" : value.trim()); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        JSONObject jsonData = toJSON(""); //$NON-NLS-1$
        return (jsonData == null ? super.toString() : jsonData.toString());
    }

}
