/*
 * Holds one user's permission record for one warehouse and moves it between three forms: a server
 * JSON object, a row of the user_permissions table and another instance. Loading from JSON turns
 * "t"/"n" text flags into booleans and a three-state RFID mode. Loading from a cursor reads the
 * same flags as 1/0 integers. insert writes them back as integers through PwskUtils.toInteger. The
 * setters normalise input, so the RFID mode is never negative and the document type list is never
 * null or blank once set.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.database.UserPermissionTable;

public class UserPermissionModel extends BaseModel implements UserPermissionTable {

    private long userRef;
    private long warehouseRef;
    /**
     * JSON array text; once set through setDocumentTypes it is at least "[]", never null or blank.
     */
    private String documentTypes;
    private boolean warehouseWorking;
    private boolean warehouseDefault;
    private boolean warehouseTo;
    private boolean inputBarcode;
    private boolean inputReviewDate;
    private boolean pricePreview;
    private boolean editForeignDocuments;
    private boolean whsOverSchedule;
    private int articleHeaderLevel;
    private int articleDetailsLevel;
    /**
     * RFID entry mode: 0 off, 1 on, 2 for any other server text; setInputRfid keeps it at 0 or
     * above.
     */
    private int inputRfid;

    public UserPermissionModel() {

        super();
    }

    /**
     * Whatever the base constructor loads, userRef ends up as the argument, because it is set
     * afterwards.
     */
    public UserPermissionModel(JSONObject jsonObject, long userRef) {

        super(jsonObject);
        setUserRef(userRef);
    }

    public UserPermissionModel(Cursor cursor) {

        super(cursor);
    }

    @Override
    public synchronized void clear() {

        super.clear();

        // Resets to "[]" rather than null, the same value setDocumentTypes uses for empty input.
        setDocumentTypes(new JSONArray().toString());
        setWarehouseRef(0);
        setWarehouseWorking(false);
        setWarehouseDefault(false);
        setWarehouseTo(false);
        setArticleHeaderLevel(0);
        setArticleDetailsLevel(0);
        setInputBarcode(false);
        setInputRfid(0);
        setInputReviewDate(false);
        setPricePreview(false);
        setEditForeignDocuments(false);
        setWhsOverSchedule(false);
    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {

        super.setFields(jsonObject);

        // A null object leaves the fields as the base setFields left them.
        if (jsonObject != null) {
            setUserRef(jsonObject.optLong("OPER_PK"));
            setWarehouseRef(jsonObject.optLong("MAG_PK"));

            final JSONArray jDocumentTypes = jsonObject.optJSONArray("RODZAJ_DOK_PK");
            // A missing key or a non-array value gives null here, which setDocumentTypes turns
            // into "[]".
            setDocumentTypes(jDocumentTypes == null ? null : jDocumentTypes.toString());

            // optString returns "" for a missing key, so an absent flag reads as false; the match
            // ignores case, so "T" also counts.
            setWarehouseWorking(jsonObject.optString("ROBOCZY").equalsIgnoreCase("t"));
            setWarehouseDefault(jsonObject.optString("DOMYSLNY").equalsIgnoreCase("t"));
            setWarehouseTo(jsonObject.optString("MAG_DO").equalsIgnoreCase("t"));
            // Missing permission levels default to 0.
            setArticleHeaderLevel(jsonObject.optInt("KARTOTEKA_NAGLOWEK", 0));
            setArticleDetailsLevel(jsonObject.optInt("KARTOTEKA_POZYCJA", 0));
            setInputBarcode(jsonObject.optString("KOD_KRESKOWY").equalsIgnoreCase("t"));

            // "t" -> 1, "n" -> 0, anything else -> 2
            int inputRfid = 0;
            // A missing key gives "", which is neither "t" nor "n", so the mode becomes 2.
            String inputRfidText = jsonObject.optString("KODOWANIE_RFID");

            if (inputRfidText.equalsIgnoreCase("t"))
                inputRfid = 1;
            else if (!inputRfidText.equalsIgnoreCase("n"))
                inputRfid = 2;

            setInputRfid(inputRfid);
            setInputReviewDate(jsonObject.optString("TERMIN_PRZEGLADU").equalsIgnoreCase("t"));
            setPricePreview(jsonObject.optString("PODGLAD_CENY").equalsIgnoreCase("t"));
            setEditForeignDocuments(jsonObject.optString("EDYCJA_OBCE").equalsIgnoreCase("t"));
            setWhsOverSchedule(jsonObject.optString("BHP_PONAD_HARMONGORAM").equalsIgnoreCase("t"));
        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {

        super.setFields(cursor);

        // The row is read only when the cursor has the usrp_pwsk_ref column, so a cursor over
        // another table leaves the fields untouched. Column 0 is taken as the record id, so the
        // query must select _id first.
        if (cursor != null && (cursor.getColumnIndex("usrp_pwsk_ref") != -1)) {
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("usrp_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("usrp_pwsk_ref")));
            setUserRef(cursor.getLong(cursor.getColumnIndexOrThrow("usrp_user")));
            setWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("usrp_warehouse")));
            setDocumentTypes(cursor.getString(cursor.getColumnIndexOrThrow("usrp_document_types")));
            // Flags are stored as 1/0; any other stored integer reads as false.
            setWarehouseWorking(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_warehouse_working")) == 1);
            setWarehouseDefault(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_warehouse_default")) == 1);
            setWarehouseTo(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_warehouse_to")) == 1);
            // The header level comes from usrp_create_tool_card and the details level from
            // usrp_create_serial_tools.
            setArticleHeaderLevel(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_create_tool_card")));
            setArticleDetailsLevel(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_create_serial_tools")));
            setInputBarcode(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_input_barcode")) == 1);
            // The raw value goes through setInputRfid, so a negative stored value becomes 0.
            setInputRfid(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_input_rfid")));
            setInputReviewDate(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_input_review_date")) == 1);
            setPricePreview(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_price_preview")) == 1);
            setEditForeignDocuments(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_edit_foreign_docs")) == 1);
            setWhsOverSchedule(cursor.getInt(cursor.getColumnIndexOrThrow("usrp_whs_over_schedule")) == 1);
        }
    }

    @Override
    public synchronized void copyFields(Object object) {

        super.copyFields(object);

        // Any other object type gets only the base class copy.
        if (object instanceof UserPermissionModel) {
            UserPermissionModel userPermissionModel = (UserPermissionModel) object;

            setUserRef(userPermissionModel.getUserRef());
            setWarehouseRef(userPermissionModel.getWarehouseRef());
            setDocumentTypes(userPermissionModel.getDocumentTypes());
            setWarehouseWorking(userPermissionModel.isWarehouseWorking());
            setWarehouseDefault(userPermissionModel.isWarehouseDefault());
            setWarehouseTo(userPermissionModel.isWarehouseTo());
            setArticleHeaderLevel(userPermissionModel.getArticleHeaderLevel());
            setArticleDetailsLevel(userPermissionModel.getArticleDetailsLevel());
            setInputBarcode(userPermissionModel.isInputBarcode());
            setInputRfid(userPermissionModel.getInputRfid());
            setInputReviewDate(userPermissionModel.isInputReviewDate());
            setPricePreview(userPermissionModel.isPricePreview());
            setEditForeignDocuments(userPermissionModel.isEditForeignDocuments());
            setWhsOverSchedule(userPermissionModel.isWHSOverSchedule());
        }
    }

    @Override
    public long insert(SQLiteDatabase db, boolean native_) {

        // try-with-resources closes the statement even when executeInsert throws.
        try (SQLiteStatement statement = db.compileStatement(
                "insert into user_permissions (" +
                        "usrp_pwsk_ref," +
                        "usrp_user," +
                        "usrp_warehouse," +
                        "usrp_document_types," +
                        "usrp_warehouse_working," +
                        "usrp_warehouse_default," +
                        "usrp_warehouse_to," +
                        "usrp_create_tool_card," +
                        "usrp_create_serial_tools," +
                        "usrp_input_barcode," +
                        "usrp_input_rfid," +
                        "usrp_price_preview," +
                        "usrp_edit_foreign_docs," +
                        "usrp_whs_over_schedule," +
                        "usrp_input_review_date) " +
                        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {

            statement.bindLong(1, getUserRef());
            statement.bindLong(2, getUserRef());
            statement.bindLong(3, getWarehouseRef());
            // bindString rejects null, so this relies on documentTypes having passed through
            // setDocumentTypes.
            statement.bindString(4, getDocumentTypes());
            statement.bindLong(5, PwskUtils.toInteger(isWarehouseWorking()));
            statement.bindLong(6, PwskUtils.toInteger(isWarehouseDefault()));
            statement.bindLong(7, PwskUtils.toInteger(isWarehouseTo()));
            statement.bindLong(8, getArticleHeaderLevel());
            statement.bindLong(9, getArticleDetailsLevel());
            statement.bindLong(10, PwskUtils.toInteger(isInputBarcode()));
            // The three-state mode is stored as 0, 1 or 2 directly rather than through toInteger.
            statement.bindLong(11, getInputRfid());
            statement.bindLong(12, PwskUtils.toInteger(isPricePreview()));
            statement.bindLong(13, PwskUtils.toInteger(isEditForeignDocuments()));
            statement.bindLong(14, PwskUtils.toInteger(isWHSOverSchedule()));
            statement.bindLong(15, PwskUtils.toInteger(isInputReviewDate()));

            // executeInsert returns -1 on failure, and the record id keeps that -1.
            setRecordId(statement.executeInsert());

            // On success the caller gets the user reference rather than the new row id.
            return getRecordId() == -1 ? -1 : getUserRef();
        }
    }

    public long getUserRef() {

        return userRef;
    }

    public void setUserRef(long userRef) {

        this.userRef = userRef;
    }

    public long getWarehouseRef() {

        return warehouseRef;
    }

    public void setWarehouseRef(long warehouseRef) {

        this.warehouseRef = warehouseRef;
    }

    public boolean isWarehouseWorking() {

        return warehouseWorking;
    }

    public void setWarehouseWorking(boolean warehouseWorking) {

        this.warehouseWorking = warehouseWorking;
    }

    public boolean isWarehouseDefault() {

        return warehouseDefault;
    }

    public void setWarehouseDefault(boolean warehouseDefault) {

        this.warehouseDefault = warehouseDefault;
    }

    public boolean isWarehouseTo() {

        return warehouseTo;
    }

    public void setWarehouseTo(boolean warehouseTo) {

        this.warehouseTo = warehouseTo;
    }

    public int getArticleHeaderLevel() {

        return articleHeaderLevel;
    }

    public void setArticleHeaderLevel(int articleHeaderLevel) {

        this.articleHeaderLevel = articleHeaderLevel;
    }

    public int getArticleDetailsLevel() {

        return articleDetailsLevel;
    }

    public void setArticleDetailsLevel(int articleDetailsLevel) {

        this.articleDetailsLevel = articleDetailsLevel;
    }

    public boolean isInputBarcode() {

        return inputBarcode;
    }

    public void setInputBarcode(boolean inputBarcode) {

        this.inputBarcode = inputBarcode;
    }

    public boolean isInputRfid() {

        // True only when RFID input is enabled and either the current article details have no UHF
        // code or the mode is 2. Example: mode 1 with a UHF code already present gives false,
        // while mode 2 with the same code gives true.
        return getInputRfid() != 0 && (ArticleContext.getArticleDetails().getUhfCode().isEmpty() || (getInputRfid() == 2));
    }

    public int getInputRfid() {

        return inputRfid;
    }

    public void setInputRfid(int inputRfid) {

        // Clamps negatives: -3 is stored as 0, while 2 stays 2.
        this.inputRfid = Math.max(inputRfid, 0);
    }

    public boolean isInputReviewDate() {

        return inputReviewDate;
    }

    public void setInputReviewDate(boolean inputReviewDate) {

        this.inputReviewDate = inputReviewDate;
    }

    public boolean isPricePreview() {

        return pricePreview;
    }

    public void setPricePreview(boolean pricePreview) {

        this.pricePreview = pricePreview;
    }

    public String getDocumentTypes() {

        return documentTypes;
    }

    public void setDocumentTypes(String documentTypes) {

        // Null, "" and "   " all become "[]"; " [4,7] " is stored as "[4,7]".
        this.documentTypes =
                documentTypes == null || documentTypes.trim().isEmpty() ?
                        new JSONArray().toString() : documentTypes.trim();
    }

    public boolean isEditForeignDocuments() {

        return editForeignDocuments;
    }

    public void setEditForeignDocuments(boolean editForeignDocuments) {

        this.editForeignDocuments = editForeignDocuments;
    }

    public boolean isWHSOverSchedule() {

        return whsOverSchedule;
    }

    public void setWhsOverSchedule(boolean whsOverSchedule) {

        this.whsOverSchedule = whsOverSchedule;
    }
}
