/*
 * Maps one row of the document_items table to a Java object and back, and reads and writes the
 * same data as JSON under the server's key names. Data comes in through setFields from a Cursor or
 * a JSONObject, or through copyFields from another item. The setters normalize it, and it leaves
 * through insert, update, delete and toJSON. clear resets every column field to its empty value.
 * Related records are reached by building new model objects from the stored refs, and the
 * quantity-inside and quantity-outside helpers choose the source or destination location from the
 * owning document's type. A generated ref exists only after insert, because onAfterInsert derives
 * it from the row just written.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.DocumentItemTable;

/**
 * clear, both setFields overloads and copyFields are synchronized on the instance, but the plain
 * setters, getters and the database methods are not. Equality goes by pwsk ref alone, as equals
 * below shows.
 */
public final class DocumentItemModel extends BaseModel implements DocumentItemTable {

    /**
     * Besides naming the class in debug logs, this tag is passed to every SQLAccess query made
     * here.
     */
    private final String TAG = DocumentItemModel.class.getSimpleName();

    // Columns.
    private long documentPwskRef;
    /**
     * Ref of the quantities_warehouse row; the card item, the card master and the quantity helpers
     * are all reached through it.
     */
    private long quantityWarehouseRef;
    /**
     * Zero means no kit. getDocItemKitQuantityWarehouse matches this value against qw_card_item,
     * and isLiquidationAllowed allows liquidation outright when it is zero.
     */
    private long kitBagRef;
    /**
     * clear sets both location refs to -1 rather than 0, so -1 marks a location that is not set.
     */
    private long sourceLocationRef;
    private long destinationLocationRef;
    private long sourceContractorRef;
    private long sourcePlaceRef;
    private long sourceOrderRef;
    private long sourceCostCenterRef;
    private long statusRef;
    private long liquidateReasonRef;
    /**
     * Never negative when set through the BigDecimal setter, which raises anything below zero to
     * zero.
     */
    private BigDecimal quantity;
    /**
     * Kept as given by its setters; toJSON sends zero in place of a zero or negative price.
     */
    private BigDecimal price;
    /**
     * Both counters are raised to at least zero by their setters.
     */
    private int counter;
    private int baseCounter;
    /**
     * Both dates hold milliseconds, with -1 meaning no date.
     */
    private long returnDate;
    private long maturityDate;
    /**
     * Notes and every description string pass through setters that turn null into an empty string
     * and trim surrounding whitespace.
     */
    private String notes;
    /**
     * Boolean flags are stored as integers in SQLite and as T or N in JSON.
     */
    private boolean liquidate;
    private boolean problem;
    private String problemDescription;
    private boolean accessDenied;
    private String accessDeniedDescription;
    private boolean termWarning;
    private String termWarningDescription;
    private boolean termBlockade;
    private String termBlockadeDescription;
    private boolean statusBlockade;
    private String statusBlockadeDescription;

    public DocumentItemModel() {
        // Empty.
    }

    /**
     * Hands the same lookup query that refreshRecord uses, with the ref as its only argument, to
     * the base constructor.
     */
    public DocumentItemModel(long pwskRef) {
        super("select * from document_items where di_pwsk_ref=?", new String[] { Long.toString(pwskRef) });
    }

    public DocumentItemModel(Cursor cursor) {
        super(cursor);
    }

    public DocumentItemModel(JSONObject json) {
        super(json);
    }

    /**
     * Builds a new DocumentModel from documentPwskRef on every call; nothing is cached here.
     */
    public DocumentModel getDocItemDocument() {
        return new DocumentModel(getDocumentPwskRef());
    }

    /**
     * Narrows the document's long type ref to int so the quantity helpers can switch on it. The
     * document is fetched again on each call.
     */
    public int getDocItemDocumentType() {
        return (int) getDocItemDocument().getDocumentTypeRef();
    }

    public QuantityWarehouseModel getDocItemQuantityWarehouse() {
        return new QuantityWarehouseModel(getQuantityWarehouseRef());
    }

    /**
     * Finds the quantities_warehouse row that is in the same warehouse as this item's own row and
     * whose card item is the kit bag ref. For example, if the item's row is in warehouse 7 and the
     * kit bag ref is 15, the query asks for qw_warehouse=7 and qw_card_item=15.
     */
    public QuantityWarehouseModel getDocItemKitQuantityWarehouse() {
        return new QuantityWarehouseModel("select * from quantities_warehouse where (qw_warehouse=?) and (qw_card_item=?)", new String[] {
            Long.toString(getDocItemQuantityWarehouse().getWarehouseRef()),
            Long.toString(getKitBagRef())
        });
    }

    /**
     * Follows the chain from this item to its quantity-warehouse row and then to that row's card
     * item; getDocItemCardMaster adds one more step, to the card item's header.
     */
    public ArticleDetailsModel getDocItemCardItem() {
        return new ArticleDetailsModel(getDocItemQuantityWarehouse().getCardItemRef());
    }

    public ArticleHeaderModel getDocItemCardMaster() {
        return new ArticleHeaderModel(getDocItemCardItem().getHeaderPwskRef());
    }

    /**
     * Builds a QuantityInsideModel for this item's warehouse row at the location the document type
     * calls for, and returns whatever insertIfNotExists gives for it. Types ZWS, PZ, ZW and ML use
     * the destination location, while RW, LT, RWZ and MMM use the source location. For example, an
     * item on an RW document with source location 3 yields the record for location 3.
     */
    public long getQuantityInsideRef(SQLiteDatabase db) {
        QuantityInsideModel quantityInside = new QuantityInsideModel();

        quantityInside.setQuantityWarehouseRef(getQuantityWarehouseRef());

        // The location depends on the document type.
        switch(getDocItemDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_ZWS:
            case ToolroomConstant.DOCUMENT_TYPE_PZ:
            case ToolroomConstant.DOCUMENT_TYPE_ZW:
            case ToolroomConstant.DOCUMENT_TYPE_ML:
                quantityInside.setLocationRef(getDestinationLocationRef());
                break;
            case ToolroomConstant.DOCUMENT_TYPE_RW:
            case ToolroomConstant.DOCUMENT_TYPE_LT:
            case ToolroomConstant.DOCUMENT_TYPE_RWZ:
            case ToolroomConstant.DOCUMENT_TYPE_MMM:
                quantityInside.setLocationRef(getSourceLocationRef());
                break;
            // Any other document type returns 0 before touching the database, so 0 tells the
            // caller that no inside record applies.
            default:
                return 0;
        }

        return quantityInside.insertIfNotExists(db, true);
    }

    /**
     * Only ML gets a source-side record here. For ML, getQuantityInsideRef already uses the
     * destination, so calling both methods covers the source and the destination location. Every
     * other type returns 0.
     */
    public long getQuantityInsideSourceRef(SQLiteDatabase db) {
        QuantityInsideModel quantityInside = new QuantityInsideModel();

        quantityInside.setQuantityWarehouseRef(getQuantityWarehouseRef());

        // The location is set before the type is known; for non-ML types the model is simply
        // dropped.
        quantityInside.setLocationRef(getSourceLocationRef());

        switch(getDocItemDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_ML:
                return quantityInside.insertIfNotExists(db, true);

            default:
                return 0;
        }
    }

    /**
     * Builds a QuantityOutsideModel that carries the warehouse row, kit bag, contractor, place,
     * order and cost center refs, and adds a location chosen by document type. ZWS and ZW take the
     * source location, while RW and PRZ take the destination. Other types return 0 without a
     * database call; otherwise the result of insertIfNotExists is returned.
     */
    public long getQuantityOutsideRef(SQLiteDatabase db) {
        QuantityOutsideModel quantityOutside = new QuantityOutsideModel();

        quantityOutside.setQuantityWarehouseRef(getQuantityWarehouseRef());

        quantityOutside.setKitBagRef(getKitBagRef());

        quantityOutside.setContractorRef(getSourceContractorRef());
        quantityOutside.setPlaceRef(getSourcePlaceRef());

        quantityOutside.setOrderRef(getSourceOrderRef());
        quantityOutside.setCostCenterRef(getSourceCostCenterRef());

        // The location depends on the document type.
        switch (getDocItemDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_ZWS:
            case ToolroomConstant.DOCUMENT_TYPE_ZW:
                quantityOutside.setLocationRef(getSourceLocationRef());
                break;
            case ToolroomConstant.DOCUMENT_TYPE_RW:
            case ToolroomConstant.DOCUMENT_TYPE_PRZ:
                quantityOutside.setLocationRef(getDestinationLocationRef());
                break;
            default:
                return 0;
        }

        return quantityOutside.insertIfNotExists(db, true);
    }

    /**
     * Same fields as getQuantityOutsideRef, but always with the source location, and only a PRZ
     * document proceeds to insertIfNotExists. For PRZ, the two outside helpers together cover the
     * destination and the source location.
     */
    public long getQuantityOutsideSourceRef(SQLiteDatabase db) {
        QuantityOutsideModel quantityOutside = new QuantityOutsideModel();

        quantityOutside.setQuantityWarehouseRef(getQuantityWarehouseRef());
        quantityOutside.setKitBagRef(getKitBagRef());
        quantityOutside.setLocationRef(getSourceLocationRef());

        quantityOutside.setContractorRef(getSourceContractorRef());
        quantityOutside.setPlaceRef(getSourcePlaceRef());

        quantityOutside.setOrderRef(getSourceOrderRef());
        quantityOutside.setCostCenterRef(getSourceCostCenterRef());

        switch(getDocItemDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_PRZ:
                return quantityOutside.insertIfNotExists(db, true);

            default:
                return 0;
        }
    }

    /**
     * An item outside any kit may always be liquidated. An item inside a kit may be liquidated
     * only when its card master is not unique; this check loads the whole chain from warehouse row
     * to card item to header.
     */
    public boolean isLiquidationAllowed() {
        if (getKitBagRef() == 0) {
            return true;
        }

        return getDocItemCardMaster().isUnique() == false;
    }

    /**
     * Resets the base state and then every column field. Refs become 0, while locations and dates
     * become -1. Amounts become zero, flags false, and text fields empty strings, because the text
     * setters replace null.
     */
    @Override
    public synchronized void clear() {
        super.clear();
        setDocumentPwskRef(0);
        setQuantityWarehouseRef(0);
        setStatusRef(0);
        setKitBagRef(0);
        // -1 for locations and dates, not 0, matching the value the date setters use for no date.
        setSourceLocationRef(-1);
        setDestinationLocationRef(-1);
        setSourceContractorRef(0);
        setSourcePlaceRef(0);
        setSourceOrderRef(0);
        setSourceCostCenterRef(0);
        setQuantity(BigDecimal.ZERO);
        setPrice(BigDecimal.ZERO);
        setCounter(0);
        setBaseCounter(0);
        setReturnDate(-1);
        setMaturityDate(-1);
        setNotes(null);
        setLiquidate(false);
        setLiquidateReasonRef(0);
        setAccessDenied(false);
        setAccessDeniedDescription(null);
        setTermWarning(false);
        setTermWarningDescription(null);
        setTermBlockade(false);
        setTermBlockadeDescription(null);
        setStatusBlockade(false);
        setStatusBlockadeDescription(null);
        setProblem(false);
        setProblemDescription(null);
    }

    /**
     * The base class always sees the JSON first, including when it is null. Refs missing from the
     * JSON become 0 through optLong.
     */
    @Override
    public synchronized void setFields(JSONObject json) {

        super.setFields(json);

        if (json == null) {
           return;
        }

        // Missing record UID defaults to -1, unlike the other refs here, which default to 0.
        setRecordUID(json.optLong("WYDP_ID", -1));

        setPwskRef(json.optLong("WYDP_PK"));

        setDocumentPwskRef(json.optLong("WYD_PK"));
        setQuantityWarehouseRef(json.optLong("NARZ_PK"));
        setSourceContractorRef(json.optLong("WYDP_KONT_PK"));
        setSourcePlaceRef(json.optLong("WYDP_MIEJSCE_PK"));
        setSourceOrderRef(json.optLong("WYDP_ZLECENIE_PK"));
        setSourceCostCenterRef(json.optLong("WYDP_MPK_PK"));
        setStatusRef(json.optLong("STATUS_PK"));
        setKitBagRef(json.optLong("KOMPLET_PK"));
        setSourceLocationRef(json.optLong("LOKALIZACJA_ROZCH_PK"));
        setDestinationLocationRef(json.optLong("LOKALIZACJA_PRZYCH_PK"));

        // Goes through the String setter, which converts with PwskUtils.toBigDecimal and applies
        // no clamp of its own.
        setQuantity(json.optString("ILOSC"));

        setPrice(json.optString("CENA_ZAKUPU"));
        setCounter(json.optInt("LICZNIK"));

        // Dates are parsed by PwskUtils.toCalendar; when it returns null, the date becomes -1.
        setReturnDate(json.optString("TERMIN_ZWROTU"));
        setMaturityDate(json.optString("DATA_WAZNOSCI"));
        setNotes(json.optString("KOMENTARZ"));
        // optString gives an empty string for a missing key, so a missing flag reads as false. The
        // comparison ignores case, so the uppercase T written by toJSON reads back as true.
        setLiquidate(json.optString("DO_LIKWIDACJI").equalsIgnoreCase("t"));
        setLiquidateReasonRef(json.optLong("POWOD_WYMIANY_PK"));
        setAccessDenied(json.optString("ODMOWA_DOSTEPU").equalsIgnoreCase("t"));
        setAccessDeniedDescription(json.optString("ODMOWA_DOSTEPU_OPIS"));
        setTermWarning(json.optString("TERMIN_PROBLEM").equalsIgnoreCase("t"));
        setTermWarningDescription(json.optString("TERMIN_PROBLEM_OPIS"));
        setTermBlockade(json.optString("TERMIN_BLOKADA").equalsIgnoreCase("t"));
        setTermBlockadeDescription(json.optString("TERMIN_BLOKADA_OPIS"));
        setStatusBlockade(json.optString("STATUS_BLOKADA").equalsIgnoreCase("t"));
        setStatusBlockadeDescription(json.optString("STATUS_BLOKADA_OPIS"));
        setProblem(json.optString("PROBLEM").equalsIgnoreCase("t"));
        setProblemDescription(json.optString("PROBLEM_OPIS"));
    }

    /**
     * The base class is filled first. The columns of this class are read only when the cursor has
     * a non-null di_pwsk_ref, and each of them is then looked up by name and must exist, or
     * getColumnIndexOrThrow throws.
     */
    @Override
    public synchronized void setFields(Cursor cursor) {

        super.setFields(cursor);

        if (cursor == null) {
            return;
        }

        // A cursor without this column, or a row where it is null, leaves the fields of this class
        // untouched.
        if (cursor.getColumnIndex("di_pwsk_ref") == -1 ||
            cursor.isNull(cursor.getColumnIndexOrThrow("di_pwsk_ref"))) {
            return;
        }

        // The record id is read by position from column 0, not by name, so a query whose first
        // column is something else would set a wrong id.
        setRecordId(cursor.getLong(0));

        setRecordUID(cursor.getLong(cursor.getColumnIndexOrThrow("di_uid")));
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_inner_ref")));
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_pwsk_ref")));

        setDocumentPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_document")));
        setKitBagRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_kit_bag_card_item")));
        setQuantityWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_quantity_warehouse")));
        setSourceContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_source_contractor_ref")));
        setSourcePlaceRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_source_place_ref")));
        setSourceOrderRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_source_order_ref")));
        setSourceCostCenterRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_source_cost_center_ref")));
        setStatusRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_status")));
        setSourceLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_source_location")));
        setDestinationLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_destination_location")));

        setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("di_quantity")));

        setPrice(cursor.getString(cursor.getColumnIndexOrThrow("di_price")));
        setCounter(cursor.getInt(cursor.getColumnIndexOrThrow("di_counter")));
        setBaseCounter(cursor.getInt(cursor.getColumnIndexOrThrow("di_counter_base")));

        setReturnDate(cursor.getLong(cursor.getColumnIndexOrThrow("di_return_date")));
        setMaturityDate(cursor.getLong(cursor.getColumnIndexOrThrow("di_maturity_date")));
        setNotes(cursor.getString(cursor.getColumnIndexOrThrow("di_notes")));
        // Only a stored value of exactly 1 counts as true, so 0, 2 or NULL (read as 0) all give
        // false.
        setLiquidate(cursor.getInt(cursor.getColumnIndexOrThrow("di_for_liquidation")) == 1);
        setLiquidateReasonRef(cursor.getLong(cursor.getColumnIndexOrThrow("di_exchange_reason")));
        setAccessDenied(cursor.getInt(cursor.getColumnIndexOrThrow("di_access_denied")) == 1);
        setAccessDeniedDescription(cursor.getString(cursor.getColumnIndexOrThrow("di_access_denied_desc")));
        setTermWarning(cursor.getInt(cursor.getColumnIndexOrThrow("di_term_problem")) == 1);
        setTermWarningDescription(cursor.getString(cursor.getColumnIndexOrThrow("di_term_problem_desc")));
        setTermBlockade(cursor.getInt(cursor.getColumnIndexOrThrow("di_term_blockade")) == 1);
        setTermBlockadeDescription(cursor.getString(cursor.getColumnIndexOrThrow("di_term_blockade_desc")));
        setStatusBlockade(cursor.getInt(cursor.getColumnIndexOrThrow("di_status_blockade")) == 1);
        setStatusBlockadeDescription(cursor.getString(cursor.getColumnIndexOrThrow("di_status_blockade_desc")));
        setProblem(cursor.getInt(cursor.getColumnIndexOrThrow("di_problem")) == 1);
        setProblemDescription(cursor.getString(cursor.getColumnIndexOrThrow("di_problem_desc")));
    }

    /**
     * Copies every column field through the setters, so the same normalizing rules apply as for
     * other input.
     */
    @Override
    public synchronized void copyFields(Object obj) {

        super.copyFields(obj);

        // Any other object type gets only the base-class copy.
        if (obj instanceof DocumentItemModel == false) {
            return;
        }

        DocumentItemModel docItem = (DocumentItemModel) obj;

        setDocumentPwskRef(docItem.getDocumentPwskRef());
        setKitBagRef(docItem.getKitBagRef());
        setQuantityWarehouseRef(docItem.getQuantityWarehouseRef());
        setSourceLocationRef(docItem.getSourceLocationRef());
        setDestinationLocationRef(docItem.getDestinationLocationRef());
        setSourceContractorRef(docItem.getSourceContractorRef());
        setSourcePlaceRef(docItem.getSourcePlaceRef());
        setSourceOrderRef(docItem.getSourceOrderRef());
        setSourceCostCenterRef(docItem.getSourceCostCenterRef());
        setStatusRef(docItem.getStatusRef());
        setQuantity(docItem.getQuantity());
        setPrice(docItem.getPrice());
        setCounter(docItem.getCounter());
        setBaseCounter(docItem.getBaseCounter());
        setReturnDate(docItem.getReturnDate());
        setMaturityDate(docItem.getMaturityDate());
        setNotes(docItem.getNotes());
        setLiquidate(docItem.isLiquidate());
        setLiquidateReasonRef(docItem.getLiquidateReasonRef());
        setAccessDenied(docItem.isAccessDenied());
        setAccessDeniedDescription(docItem.getAccessDeniedDescription());
        setTermWarning(docItem.isTermWarning());
        setTermWarningDescription(docItem.getTermWarningDescription());
        setTermBlockade(docItem.isTermBlockade());
        setTermBlockadeDescription(docItem.getTermBlockadeDescription());
        setStatusBlockade(docItem.isStatusBlockade());
        setStatusBlockadeDescription(docItem.getStatusBlockadeDescription());
        setProblem(docItem.isProblem());
        setProblemDescription(docItem.getProblemDescription());
    }

    /**
     * Serializes the item under the same keys that setFields(JSONObject) reads, so a round trip
     * keeps refs, amounts, flags and texts.
     */
    @Override
    public JSONObject toJSON(String watcherId) {

        try {
            // UUID is the watcher id only when the item has an inner ref and a watcher id is
            // given; otherwise it is empty. Line separators in notes become the literal <LF>.
            // Flags go out as T or N, and dates are formatted by
            // PwskUtils.millisecondsToDateString.
            return new JSONObject()
                .put("UUID", (getInnerRef() == 0 || watcherId == null) ? "" : watcherId)
                .put("WYDP_ID", getRecordUID())
                .put("WYDP_PK", getPwskRef())
                .put("WYD_PK", getDocumentPwskRef())
                .put("KOMPLET_PK", getKitBagRef())
                .put("NARZ_PK", getQuantityWarehouseRef())
                .put("LOKALIZACJA_ROZCH_PK", getSourceLocationRef())
                .put("LOKALIZACJA_PRZYCH_PK", getDestinationLocationRef())
                .put("WYDP_KONT_PK", getSourceContractorRef())
                .put("WYDP_MIEJSCE_PK", getSourcePlaceRef())
                .put("WYDP_ZLECENIE_PK", getSourceOrderRef())
                .put("WYDP_MPK_PK", getSourceCostCenterRef())

                .put("ILOSC", getQuantity())

                .put("STATUS_PK", getStatusRef())
                .put("TERMIN_ZWROTU", PwskUtils.millisecondsToDateString(getReturnDate()))
                .put("DATA_WAZNOSCI", PwskUtils.millisecondsToDateString(getMaturityDate()))
                .put("CENA_ZAKUPU", getPrice().compareTo(BigDecimal.ZERO) <= 0 ? BigDecimal.ZERO : getPrice())
                .put("LICZNIK", getCounter())
                .put("KOMENTARZ", getNotes().replace(System.lineSeparator(), "<LF>"))
                .put("DO_LIKWIDACJI", (isLiquidate() ? "t" : "n").toUpperCase())
                .put("POWOD_WYMIANY_PK", getLiquidateReasonRef())
                .put("ODMOWA_DOSTEPU", (isAccessDenied() ? "t" : "n").toUpperCase())
                .put("ODMOWA_DOSTEPU_OPIS", getAccessDeniedDescription())
                .put("TERMIN_PROBLEM", (isTermWarning() ? "t" : "n").toUpperCase())
                .put("TERMIN_PROBLEM_OPIS", getTermWarningDescription())
                .put("TERMIN_BLOKADA", (isTermBlockade() ? "t" : "n").toUpperCase())
                .put("TERMIN_BLOKADA_OPIS", getTermBlockadeDescription())
                .put("STATUS_BLOKADA", (isStatusBlockade() ? "t" : "n").toUpperCase())
                .put("STATUS_BLOKADA_OPIS", getStatusBlockadeDescription())
                .put("PROBLEM", (isProblem() ? "t" : "n").toUpperCase())
                .put("PROBLEM_OPIS", getProblemDescription());
        }
        catch (JSONException jsonException) {
            // A JSONException is logged and null is returned; toString relies on that null to fall
            // back to the base text.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(jsonException));
            return null;
        }
    }

    /**
     * After the base refresh, reloads this item's own columns from the row with the same pwsk ref.
     */
    @Override
    public void refreshRecord(SQLiteDatabase db) {

        super.refreshRecord(db);

        try (
            Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from document_items where di_pwsk_ref=?", new String[] { getPwskRefString() })
        ) {
            // If no row matches, every field keeps its current value.
            if (cursor.moveToFirst()) {
                setFields(cursor);
            }
        }
    }

    /**
     * Called by insert once the row id is set. It can give the new row a ref one above the largest
     * existing pwsk ref, writing it into both di_inner_ref and di_pwsk_ref.
     */
    private long onAfterInsert(SQLiteDatabase db, boolean generateRef) {

        // executeInsert returns -1 when the insert fails, so no ref is generated and -1 is passed
        // back.
        if (getRecordId() == -1) {
            return -1;
        }

        if (generateRef) {
            try (
                Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select coalesce(max(di_pwsk_ref),0) from document_items", null);
                SQLiteStatement sqlStatement = db.compileStatement("update document_items set di_inner_ref=?,di_pwsk_ref=? where _id=?")
            ) {
                if (cursor.moveToFirst()) {
                    // coalesce makes an empty table start at 1. For example, if the largest stored
                    // ref is 41, the new row gets 42 as both its inner and pwsk ref.
                    long ref = cursor.getLong(0) + 1;
                    sqlStatement.bindLong(1, ref);
                    sqlStatement.bindLong(2, ref);
                    sqlStatement.bindLong(3, getRecordId());
                    sqlStatement.executeUpdateDelete();

                    setInnerRef(ref);
                    setPwskRef(ref);
                }
            }
        }

        // Without generateRef, the pwsk ref bound during insert is returned unchanged.
        return getPwskRef();
    }

    /**
     * Writes a new row from the current fields and returns its pwsk ref, or -1 when the quantity
     * is negative or the insert fails.
     */
    @Override
    public long insert(SQLiteDatabase db, boolean generateRef) {

        // The String setter does not clamp, so a negative quantity can still reach this point by
        // that path.
        if (getQuantity().compareTo(BigDecimal.ZERO) < 0) { // Fail safe.
            return -1;
        }

        try (SQLiteStatement sqlStatement = db.compileStatement("insert into document_items" +
            " (di_inner_ref" +
            ",di_pwsk_ref" +
            ",di_document" +
            ",di_quantity_warehouse" +
            ",di_kit_bag_card_item" +
            ",di_source_location" +
            ",di_destination_location" +
            ",di_quantity" +
            ",di_price" +
            ",di_counter" +
            ",di_return_date" +
            ",di_maturity_date" +
            ",di_notes" +
            ",di_for_liquidation" +
            ",di_status" +
            ",di_source_contractor_ref" +
            ",di_source_place_ref" +
            ",di_source_order_ref" +
            ",di_source_cost_center_ref" +
            ",di_term_problem" +
            ",di_term_problem_desc" +
            ",di_term_blockade" +
            ",di_term_blockade_desc" +
            ",di_status_blockade" +
            ",di_status_blockade_desc" +
            ",di_problem" +
            ",di_problem_desc" +
            ",di_access_denied" +
            ",di_access_denied_desc" +
            ",di_exchange_reason" +
            ",di_uid" +
            ",di_counter_base) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {

            // Bind positions must follow the column list above exactly. There are 32 columns and
            // 32 placeholders, and adding a column means adding a placeholder and shifting no
            // existing index.
            sqlStatement.bindLong(1, getInnerRef());
            sqlStatement.bindLong(2, getPwskRef());
            sqlStatement.bindLong(3, getDocumentPwskRef());
            sqlStatement.bindLong(4, getQuantityWarehouseRef());
            sqlStatement.bindLong(5, getKitBagRef());
            sqlStatement.bindLong(6, getSourceLocationRef());
            sqlStatement.bindLong(7, getDestinationLocationRef());

            // Amounts are stored as plain decimal text, so a value such as 1E+2 is written as 100
            // rather than in exponent form.
            sqlStatement.bindString(8, getQuantity().toPlainString());
            sqlStatement.bindString(9, getPrice().toPlainString());
            sqlStatement.bindLong(10, getCounter());
            sqlStatement.bindLong(11, getReturnDate());
            sqlStatement.bindLong(12, getMaturityDate());
            sqlStatement.bindString(13, getNotes());
            sqlStatement.bindLong(14, PwskUtils.toInteger(isLiquidate()));
            sqlStatement.bindLong(15, getStatusRef());

            sqlStatement.bindLong(16, getSourceContractorRef());
            sqlStatement.bindLong(17, getSourcePlaceRef());
            sqlStatement.bindLong(18, getSourceOrderRef());
            sqlStatement.bindLong(19, getSourceCostCenterRef());

            sqlStatement.bindLong(20, PwskUtils.toInteger(isTermWarning()));
            sqlStatement.bindString(21, getTermWarningDescription());

            sqlStatement.bindLong(22, PwskUtils.toInteger(isTermBlockade()));
            sqlStatement.bindString(23, getTermBlockadeDescription());

            sqlStatement.bindLong(24, PwskUtils.toInteger(isStatusBlockade()));
            sqlStatement.bindString(25, getStatusBlockadeDescription());

            sqlStatement.bindLong(26, PwskUtils.toInteger(isProblem()));
            sqlStatement.bindString(27, getProblemDescription());

            sqlStatement.bindLong(28, PwskUtils.toInteger(isAccessDenied()));
            sqlStatement.bindString(29, getAccessDeniedDescription());

            sqlStatement.bindLong(30, getLiquidateReasonRef());
            // di_uid receives the current time in milliseconds, not the record UID held in the
            // object.
            sqlStatement.bindLong(31, Calendar.getInstance().getTimeInMillis());
            sqlStatement.bindLong(32, getBaseCounter());

            // The id is stored first, because onAfterInsert uses it both as its failure test and
            // in its where clause.
            setRecordId(sqlStatement.executeInsert());

            return onAfterInsert(db, generateRef);
        }
    }

    /**
     * Rewrites the editable columns of the row with this pwsk ref and returns the number of rows
     * changed. The inner ref, document, warehouse row, kit bag and UID columns keep their inserted
     * values.
     */
    @Override
    public int update(SQLiteDatabase db, boolean stampUID) {

        // A negative quantity is refused with 0 rows changed, the same count as when no row
        // matches.
        if (getQuantity().compareTo(BigDecimal.ZERO) < 0) { // Fail safe.
            return 0;
        }

        try (SQLiteStatement sqlStatement = db.compileStatement("update document_items" +
            " set di_quantity=?" +
            ",di_source_location=?" +
            ",di_destination_location=?" +
            ",di_source_contractor_ref=?" +
            ",di_source_place_ref=?" +
            ",di_source_order_ref=?" +
            ",di_source_cost_center_ref=?" +
            ",di_price=?" +
            ",di_counter=?" +
            ",di_counter_base=?" +
            ",di_return_date=?" +
            ",di_maturity_date=?" +
            ",di_notes=?" +
            ",di_for_liquidation=?" +
            ",di_status=?" +

            ",di_term_problem=?" +
            ",di_term_problem_desc=?" +
            ",di_term_blockade=?" +
            ",di_term_blockade_desc=?" +
            ",di_status_blockade=?" +
            ",di_status_blockade_desc=?" +
            ",di_problem=?" +
            ",di_problem_desc=?" +
            ",di_access_denied=?" +
            ",di_access_denied_desc=?" +

            ",di_exchange_reason=?" +

            " where di_pwsk_ref=?")) {

            // Indexes 1 to 26 follow the set list in order, and index 27 is the pwsk ref in the
            // where clause.
            sqlStatement.bindString(1, getQuantity().toPlainString());
            sqlStatement.bindLong(2, getSourceLocationRef());
            sqlStatement.bindLong(3, getDestinationLocationRef());
            sqlStatement.bindLong(4, getSourceContractorRef());
            sqlStatement.bindLong(5, getSourcePlaceRef());
            sqlStatement.bindLong(6, getSourceOrderRef());
            sqlStatement.bindLong(7, getSourceCostCenterRef());
            sqlStatement.bindString(8, getPrice().toPlainString());
            sqlStatement.bindLong(9, getCounter());
            sqlStatement.bindLong(10, getBaseCounter());
            sqlStatement.bindLong(11, getReturnDate());
            sqlStatement.bindLong(12, getMaturityDate());
            sqlStatement.bindString(13, getNotes());
            sqlStatement.bindLong(14, PwskUtils.toInteger(isLiquidate()));
            sqlStatement.bindLong(15, getStatusRef());

            sqlStatement.bindLong(16, PwskUtils.toInteger(isTermWarning()));
            sqlStatement.bindString(17, getTermWarningDescription());

            sqlStatement.bindLong(18, PwskUtils.toInteger(isTermBlockade()));
            sqlStatement.bindString(19, getTermBlockadeDescription());

            sqlStatement.bindLong(20, PwskUtils.toInteger(isStatusBlockade()));
            sqlStatement.bindString(21, getStatusBlockadeDescription());

            sqlStatement.bindLong(22, PwskUtils.toInteger(isProblem()));
            sqlStatement.bindString(23, getProblemDescription());

            sqlStatement.bindLong(24, PwskUtils.toInteger(isAccessDenied()));
            sqlStatement.bindString(25, getAccessDeniedDescription());

            sqlStatement.bindLong(26, getLiquidateReasonRef());

            sqlStatement.bindLong(27, getPwskRef());

            return sqlStatement.executeUpdateDelete();
        }
    }

    /**
     * Removes the row with this pwsk ref and returns the number of rows removed, 0 when none has
     * it.
     */
    @Override
    public int delete(SQLiteDatabase db) {

        try (SQLiteStatement sqlStatement = db.compileStatement("delete from document_items where di_pwsk_ref=?")) {
            sqlStatement.bindLong(1, getPwskRef());
            return sqlStatement.executeUpdateDelete();
        }
    }

    // Getters and setters.

    public long getDocumentPwskRef() {
        return documentPwskRef;
    }

    public void setDocumentPwskRef(long documentRef) {
        this.documentPwskRef = documentRef;
    }

    public long getQuantityWarehouseRef() {
        return quantityWarehouseRef;
    }

    public void setQuantityWarehouseRef(long quantityWarehouse) {
        this.quantityWarehouseRef = quantityWarehouse;
    }

    public long getStatusRef() {
        return statusRef;
    }

    public void setStatusRef(long statusRef) {
        this.statusRef = statusRef;
    }

    public long getLiquidateReasonRef() {
        return liquidateReasonRef;
    }

    public void setLiquidateReasonRef(long liquidateReasonRef) {
        this.liquidateReasonRef = liquidateReasonRef;
    }

    public long getSourceLocationRef() {
        return sourceLocationRef;
    }

    public void setSourceLocationRef(long locationRef) {
        this.sourceLocationRef = locationRef;
    }

    public long getDestinationLocationRef() {
        return destinationLocationRef;
    }

    public void setDestinationLocationRef(long locationRef) {
        this.destinationLocationRef = locationRef;
    }

    public long getSourceContractorRef() {
        return sourceContractorRef;
    }

    public void setSourceContractorRef(long sourceContractorRef) {
        this.sourceContractorRef = sourceContractorRef;
    }

    public long getSourcePlaceRef() {
        return sourcePlaceRef;
    }

    public void setSourcePlaceRef(long sourcePlaceRef) {
        this.sourcePlaceRef = sourcePlaceRef;
    }

    public long getSourceOrderRef() {
        return sourceOrderRef;
    }

    public void setSourceOrderRef(long sourceOrderRef) {
        this.sourceOrderRef = sourceOrderRef;
    }

    public long getSourceCostCenterRef() {
        return sourceCostCenterRef;
    }

    public void setSourceCostCenterRef(long sourceCostCenterRef) {
        this.sourceCostCenterRef = sourceCostCenterRef;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(String qty) {
        // Conversion is left to PwskUtils.toBigDecimal; unlike the BigDecimal overload, no clamp
        // is applied here.
        this.quantity = PwskUtils.toBigDecimal(qty);
    }

    public void setQuantity(BigDecimal qty) {
        // Negative values become zero, so -3 is stored as 0 and 0.5 stays 0.5.
        this.quantity = qty.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = PwskUtils.toBigDecimal(price);
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        // A negative counter is stored as 0.
        this.counter = Math.max(counter, 0);
    }

    public int getBaseCounter() {
        return baseCounter;
    }

    public void setBaseCounter(int baseCounter) {
        this.baseCounter = Math.max(baseCounter, 0);
    }

    public long getReturnDate() {
        return returnDate; // Time in milliseconds.
    }

    public void setReturnDate(long returnDate) {
        // Zero and negative values both become -1, so an epoch-zero return date reads as no date.
        this.returnDate = returnDate <= 0 ? -1 : returnDate;
    }

    public void setReturnDate(String returnDate) {
        Calendar calendar = PwskUtils.toCalendar(returnDate);
        // A string that PwskUtils.toCalendar cannot turn into a Calendar gives -1.
        this.returnDate = calendar == null ? -1 : calendar.getTimeInMillis();
    }

    public long getMaturityDate() {
        return this.maturityDate; // Time in milliseconds.
    }

    public void setMaturityDate(long maturityDate) {
        // Unlike the return date, 0 is kept as a real date; only negative values become -1.
        this.maturityDate = (maturityDate >= 0) ? maturityDate : -1;
    }

    public void setMaturityDate(String maturityDate) {
        Calendar calendar = PwskUtils.toCalendar(maturityDate);
        this.maturityDate = calendar == null ? -1 : calendar.getTimeInMillis();
    }

    public long getKitBagRef() {
        return kitBagRef;
    }

    public void setKitBagRef(long kitBagRef) {
        this.kitBagRef = kitBagRef;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        // null becomes an empty string and other text is trimmed, so "  tool  " is stored as
        // "tool".
        this.notes = ((null == notes) ? "" : notes.trim());
    }

    public boolean isLiquidate() {
        return liquidate;
    }

    public void setLiquidate(boolean yes) {
        this.liquidate = yes;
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

    public void setProblemDescription(String description) {
        this.problemDescription = ((null == description) ? "" : description.trim());
    }

    /**
     * True when any of the status blockade, access denied, term blockade or term warning flags is
     * set. The problem flag does not count.
     */
    public boolean isResolutionPending() {
        return isStatusBlockade() || isAccessDenied() || isTermBlockade() || isTermWarning();
    }

    public boolean isTermWarning() {
        return termWarning;
    }

    public void setTermWarning(boolean isTermWarning) {
        termWarning = isTermWarning;
    }

    public String getTermWarningDescription() {
        return termWarningDescription;
    }

    public void setTermWarningDescription(String description) {
        this.termWarningDescription = ((null == description) ? "" : description.trim());
    }

    public boolean isTermBlockade() {
        return termBlockade;
    }

    public void setTermBlockade(boolean isTermBlockade) {
        termBlockade = isTermBlockade;
    }

    public String getTermBlockadeDescription() {
        return termBlockadeDescription;
    }

    public void setTermBlockadeDescription(String description) {
        this.termBlockadeDescription = ((null == description) ? "" : description.trim());
    }

    public boolean isStatusBlockade() {
        return statusBlockade;
    }

    public void setStatusBlockade(boolean isStatusBlockade) {
        statusBlockade = isStatusBlockade;
    }

    public String getStatusBlockadeDescription() {
        return statusBlockadeDescription;
    }

    public void setStatusBlockadeDescription(String description) {
        this.statusBlockadeDescription = ((null == description) ? "" : description.trim());
    }

    public boolean isAccessDenied() {
        return accessDenied;
    }

    public void setAccessDenied(boolean isAccessDenied) {
        this.accessDenied = isAccessDenied;
    }

    public String getAccessDeniedDescription() {
        return accessDeniedDescription;
    }

    public void setAccessDeniedDescription(String description) {
        this.accessDeniedDescription = ((null == description) ? "" : description.trim());
    }

    /**
     * Two items are equal when their pwsk refs match; any other object is compared by the base
     * class.
     */
    @SuppressWarnings("all")
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DocumentItemModel) {
            DocumentItemModel that = (DocumentItemModel) obj;
            return getPwskRef() == that.getPwskRef();
        }

        return super.equals(obj);
    }

    @Override
    public String toString() {
        // Passing an empty watcher id makes UUID empty in this text whatever the inner ref is.
        JSONObject json = toJSON("");
        return (json == null) ? super.toString() :  json.toString();
    }
}
