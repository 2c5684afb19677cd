/*
 * Keeps one process-wide document being edited in static fields: a DocumentModel, its
 * ContractorModel, a tool list, a destination location, grouping filters and a warehouse-mode
 * flag. Most methods answer per-type rules: which fields are mandatory, visible or editable, and
 * which defaults apply. They read the current type through getDocumentType, so the document's type
 * must be set before the rules are consulted, and several also read the current warehouse from
 * UserContext. clear resets the shared state between documents. documentUpdate validates through
 * isDocumentDataCorrect before writing, and a few helpers query the local database through
 * SQLAccess.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ContractorModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

@SuppressWarnings("unused")
public final class DocumentContext {

    /**
     * Passed to SQLAccess.rawQuery as the query's tag.
     */
    private static final String TAG = "DocumentContext";

    /**
     * Both holders are created once and never replaced; setters copy into them, so references
     * returned by the getters stay valid across clear and setContractor.
     */
    private static final DocumentModel document = new DocumentModel();
    private static final ContractorModel contractor = new ContractorModel();

    /**
     * Starts as installed; when false, isSourceLocationVisible and isDestinationLocationVisible
     * both return false.
     */
    private static boolean moduleLocationInstalled = true;
    /**
     * 0 means no explicit choice, and getLocationDestinationRef then falls back to the type-based
     * default.
     */
    private static long locationDestinationRef = 0L;
    public static String destinationLocationUnknown = "";

    private static final List<ArticleCardModel> toolsList = new ArrayList<>();

    /**
     * Grouping filters read by isToolsGroupReturn for ZWS and PRZ; when all four are 0 the return
     * counts as a group return.
     */
    private static long groupingContractorRef = 0L;
    private static long groupingPlaceRef = 0L;
    private static long groupingOrderRef = 0L;
    private static long groupingCostCenterRefs = 0L;

    /**
     * clear restores this to true.
     */
    private static boolean singleWarehouseMode = true;

    /**
     * Resets the document, contractor, destination ref, tool list and warehouse mode; the grouping
     * refs and moduleLocationInstalled are left as they were.
     */
    public static void clear() {
        getDocument().clear();
        singleWarehouseMode = true;
        setContractor(null);
        setLocationDestinationRef(0);
        getToolsList().clear();
    }

    public static @NonNull DocumentModel getDocument() {
        return document;
    }

    public static @NonNull ContractorModel getContractor() {
        return contractor;
    }

    /**
     * Clears the shared holder before copying, so passing null leaves an empty contractor rather
     * than a null reference; the argument object itself is not retained.
     */
    public static void setContractor(ContractorModel contractor) {
        ContractorModel holder = getContractor();
        holder.clear();
        if (contractor != null) {
            holder.copyFields(contractor);
        }
    }

    public static void setModuleLocationInstalled(boolean installed) {
        moduleLocationInstalled = installed;
    }

    public static boolean isModuleLocationInstalled() {
        return moduleLocationInstalled;
    }

    public static long getLocationDestinationRef() {
        // Example: after clear the stored ref is 0, so for an RW document this returns
        // defaultDestinationLocationRef, which is -2.
        if (locationDestinationRef == 0) {
            return defaultDestinationLocationRef();
        }
        return locationDestinationRef;
    }

    public static void setLocationDestinationRef(long locationDestinationRef) {
        DocumentContext.locationDestinationRef = locationDestinationRef;
    }

    @NonNull
    public static List<ArticleCardModel> getToolsList() {
        return toolsList;
    }

    public static int getDocumentType() {
        // Narrowing cast from the long type ref; every rule below compares this int against the
        // ToolroomConstant values.
        return (int)getDocument().getDocumentTypeRef();
    }

    public static String getDocumentPwskRef() {
        return getDocument().getPwskRefString();
    }

    public static String getDocumentContractorRef() {
        return getContractor().getPwskRefString();
    }

    public static String getDocumentOrderRef() {
        // Formats the raw long, so an unset order yields "0".
        return Long.toString(getDocument().getOrderRef());
    }

    public static String getDocumentPlaceRef() {
        return Long.toString(getDocument().getPlaceRef());
    }

    public static String getDocumentCostCenterRef() {
        return String.valueOf(getDocument().getCostCenterRef());
    }

    public static long getGroupingContractorRef() {
        return groupingContractorRef;
    }

    public static void setGroupingContractorRef(long groupingContractorRef) {
        DocumentContext.groupingContractorRef = groupingContractorRef;
    }

    public static long getGroupingPlaceRef() {
        return groupingPlaceRef;
    }

    public static void setGroupingPlaceRef(long groupingPlaceRef) {
        DocumentContext.groupingPlaceRef = groupingPlaceRef;
    }

    public static long getGroupingOrderRef() {
        return groupingOrderRef;
    }

    public static void setGroupingOrderRef(long groupingOrderRef) {
        DocumentContext.groupingOrderRef = groupingOrderRef;
    }

    public static long getGroupingCostCenterRefs() {
        return groupingCostCenterRefs;
    }

    public static void setGroupingCostCenterRefs(long groupingCostCenterRefs) {
        DocumentContext.groupingCostCenterRefs = groupingCostCenterRefs;
    }

    /**
     * Zeroes all four grouping filters, which makes isToolsGroupReturn true for ZWS and PRZ
     * documents.
     */
    public static void setGroupingOn() {
        setGroupingContractorRef(0L);
        setGroupingPlaceRef(0L);
        setGroupingOrderRef(0L);
        setGroupingCostCenterRefs(0L);
    }

    public static boolean isSingleWarehouseMode() {
        return singleWarehouseMode;
    }

    public static void setSingleWarehouseMode(boolean singleWarehouseMode) {
        DocumentContext.singleWarehouseMode = singleWarehouseMode;
    }

    public static String documentTypeToString() {
        DocumentTypeModel documentType = new DocumentTypeModel(getDocument().getDocumentTypeRef());
        return documentType.toString();
    }

    /**
     * True for ZWS and MMM; isContractorMandatory is its exact negation, and documentUpdate zeroes
     * the contractor ref for these types.
     */
    public static boolean isOfNoContractor() {
        int docType = getDocumentType();
        return (docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_MMM);
    }

    /**
     * True for five types: ZWS, RW, PRZ, ZW and RWZ.
     */
    public static boolean isSubjectToAuthorization() {
        int docType = getDocumentType();
        return (docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ) ||
                (docType == ToolroomConstant.DOCUMENT_TYPE_ZW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ);
    }

    public static boolean isContractorMandatory() {
        int docType = getDocumentType();
        return (docType != ToolroomConstant.DOCUMENT_TYPE_ZWS) && (docType != ToolroomConstant.DOCUMENT_TYPE_MMM);
    }

    /**
     * Place, order and cost center follow one pattern: only RW, RWZ and PRZ can require them, and
     * the current warehouse's flag then decides; every other type never requires them.
     */
    public static boolean isPlaceMandatory() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return UserContext.getWarehouse().isPlaceRequired();
        }
        return false;
    }

    public static boolean isOrderMandatory() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return UserContext.getWarehouse().isOrderRequired();
        }
        return false;
    }

    public static boolean isCostCenterMandatory() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return UserContext.getWarehouse().isCostCenterRequired();
        }
        return false;
    }

    public static boolean isWarehouseToMandatory() {
        int docType = getDocumentType();
        return (docType == ToolroomConstant.DOCUMENT_TYPE_MMM);
    }

    /**
     * Only RW and RWZ check the contractor's term.
     */
    public static boolean isContractorTermCheckRequired() {
        int docType = getDocumentType();
        return (docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ);
    }

    /**
     * RW, RWZ and PRZ check tool access, while only RW and PRZ require verification.
     */
    public static boolean isToolAccessCheckRequired() {
        int docType = getDocumentType();
        return (docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ) ||
                (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ);
    }

    public static boolean isToolVerificationRequired() {
        int docType = getDocumentType();
        return (docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ);
    }

    public static boolean isPriceEditable() {
        return (getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_PZ);
    }

    /**
     * For ZWS and PRZ, a group return means no grouping filter is set. For ZW, it means the
     * document already has at least one row in document_items, so this runs a query on every call.
     * All other types return false.
     */
    public static boolean isToolsGroupReturn() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return getGroupingContractorRef() == 0 && getGroupingPlaceRef() == 0 &&
                    getGroupingOrderRef() == 0 && getGroupingCostCenterRefs() == 0;
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_ZW) {
            SQLAccess helper = new SQLAccess(Database.getReadable());
            boolean emptyList = helper.isQueryEmpty("select * from document_items where " +
                    "di_document=?", new String[]{getDocumentPwskRef()});
            return !emptyList;
        }
        return false;
    }

    public static boolean isToolsSimpleReturn() {
        return getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW;
    }

    /**
     * Every type except PZ is single-warehouse.
     */
    public static boolean isSingleWarehouseDocumentType() {
        return getDocumentType() != ToolroomConstant.DOCUMENT_TYPE_PZ;
    }

    /**
     * ZWS and ZW skip the validation that runs before items are added.
     */
    public static boolean isBeforeItemsValidationRequired() {
        int docType = getDocumentType();
        return (docType != ToolroomConstant.DOCUMENT_TYPE_ZWS) && (docType != ToolroomConstant.DOCUMENT_TYPE_ZW);
    }

    /**
     * PZ hides the source location and LT hides the destination; both are hidden when the location
     * module is not installed.
     */
    public static boolean isSourceLocationVisible() {
        return isModuleLocationInstalled() && (getDocumentType() != ToolroomConstant.DOCUMENT_TYPE_PZ);
    }

    public static boolean isDestinationLocationVisible() {
        return isModuleLocationInstalled() && (getDocumentType() != ToolroomConstant.DOCUMENT_TYPE_LT);
    }

    /**
     * Returns -2 for ZWS, PRZ and ZW, 0 for PZ, and -1 otherwise. defaultSourceLocationLabel uses
     * the same branches, so a ref and its label stay paired and must be changed together.
     */
    public static long defaultSourceLocationRef() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return -2L;
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_PZ) {
            return 0L;
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_ZW) {
            return -2L;
        }
        return -1L;
    }

    public static int defaultSourceLocationLabel() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return R.string.user_source_location_label;
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_PZ) {
            return R.string.no_location_label;
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_ZW) {
            return R.string.user_source_location_label;
        }
        return R.string.warehouse_source_location_label;
    }

    /**
     * False exactly for ZWS, ZW and PRZ, the types whose default source ref is -2.
     */
    public static boolean isDocumentSourceLocationWarehouse() {
        int docType = getDocumentType();
        return (docType != ToolroomConstant.DOCUMENT_TYPE_ZWS) && (docType != ToolroomConstant.DOCUMENT_TYPE_ZW) &&
                (docType != ToolroomConstant.DOCUMENT_TYPE_PRZ);
    }

    /**
     * Returns -2 for RW, RWZ and PRZ, 0 for LT, and -1 otherwise. defaultDestinationLocationLabel
     * mirrors these branches, and getLocationDestinationRef falls back here while no destination
     * is set.
     */
    public static long defaultDestinationLocationRef() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ) ||
                (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return -2L;
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_LT) {
            return 0L;
        }
        return -1L;
    }

    public static int defaultDestinationLocationLabel() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ) ||
                (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            return R.string.user_destination_location_label;
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_LT) {
            return R.string.no_location_label;
        }
        return R.string.warehouse_destination_location_label;
    }

    /**
     * Takes the document as an argument instead of reading the shared one, so it can be used for
     * any listed document. MMM and ML share an icon, ZWS and ZW share one, and unrecognised types
     * get new_document.
     */
    public static int getIconFor(DocumentModel document) {
        int docType = (int)document.getDocumentTypeRef();
        if (docType == ToolroomConstant.DOCUMENT_TYPE_MMM)
            return R.mipmap.doc_type_mm;
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_LT)
            return R.mipmap.doc_type_lt;
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_PZ)
            return R.mipmap.doc_type_pz;
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_RW)
            return R.mipmap.doc_type_rw;
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ)
            return R.mipmap.doc_type_rwz;
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ)
            return R.mipmap.doc_type_pa;
        else if ((docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_ZW))
            return R.mipmap.doc_type_zw;
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_ML)
            return R.mipmap.doc_type_mm;
        return R.mipmap.new_document;
    }

    /**
     * Goods status is shown only on ZWS and ZW returns.
     */
    public static boolean isGoodsStatusVisible() {
        int docType = getDocumentType();
        return (docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_ZW);
    }

    /**
     * Only RW and RWZ can be WHS documents, and then only at a warehouse flagged for workplace
     * health and safety.
     */
    public static boolean isWHSDocument() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ)) {
            return UserContext.getWarehouse().isWorkplaceHealthAndSafety();
        }
        return false;
    }

    /**
     * For ZWS and ZW returns the check is required unless UserContext reports a return to another
     * warehouse; other types never require it.
     */
    public static boolean isLiquidationCheckRequired() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_ZW)) {
            return !UserContext.isReturnToAnotherWarehouse();
        }
        return false;
    }

    /**
     * Always editable for ZWS, ZW and LT; for RW and RWZ it follows the warehouse's
     * health-and-safety flag; otherwise not editable.
     */
    public static boolean isLiquidationReasonEditable() {
        int docType = getDocumentType();
        if (docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) {
            return true;
        }
        else if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ)) {
            return UserContext.getWarehouse().isWorkplaceHealthAndSafety();
        }
        else if ((docType == ToolroomConstant.DOCUMENT_TYPE_ZW) || (docType == ToolroomConstant.DOCUMENT_TYPE_LT)) {
            return true;
        }
        return false;
    }

    /**
     * Fixed for LT and for RW or RWZ at health-and-safety warehouses, so these types return true
     * here and from isLiquidationReasonEditable.
     */
    public static boolean isLiquidationFixed() {
        int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_RW) || (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ)) {
            return UserContext.getWarehouse().isWorkplaceHealthAndSafety();
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_LT) {
            return true;
        }
        return false;
    }

    /**
     * For RW, only unique articles need a return date; PRZ always needs one and all other types
     * never do.
     */
    public static boolean isReturnDateRequired(@NonNull ArticleHeaderModel header) {
        int docType = getDocumentType();
        if (docType == ToolroomConstant.DOCUMENT_TYPE_RW) {
            return header.isUnique();
        }
        return (docType == ToolroomConstant.DOCUMENT_TYPE_PRZ);
    }

    public static boolean isMaturityDateRequired() {
        return (getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_PZ);
    }

    /**
     * ZWS and ZW take the warehouse's on-return status; MMM, RW, LT and RWZ take its on-release
     * status; any other type gets 0.
     */
    public static long defaultStatusRef() {
        final int docType = getDocumentType();
        if ((docType == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (docType == ToolroomConstant.DOCUMENT_TYPE_ZW)) {
            return UserContext.getWarehouse().getStatusOnReturnRef();
        }
        else if ((docType == ToolroomConstant.DOCUMENT_TYPE_MMM) || (docType == ToolroomConstant.DOCUMENT_TYPE_RW) ||
                (docType == ToolroomConstant.DOCUMENT_TYPE_LT)) {
            return UserContext.getWarehouse().getStatusOnReleaseRef();
        }
        else if (docType == ToolroomConstant.DOCUMENT_TYPE_RWZ) {
            return UserContext.getWarehouse().getStatusOnReleaseRef();
        }
        return 0L;
    }

    /**
     * A reference counts as missing when it is 0. Checks run in order and return false at the
     * first missing one that is mandatory. Example: an RW document with place 0 at a warehouse
     * whose isPlaceRequired is true fails here, even if every other reference is set.
     */
    public static boolean isDocumentDataCorrect() {
        DocumentModel document = getDocument();
        if ((document.getContractorRef() == 0) && isContractorMandatory())
            return false;
        if ((document.getPlaceRef() == 0) && isPlaceMandatory())
            return false;
        if ((document.getOrderRef() == 0) && isOrderMandatory())
            return false;
        if ((document.getCostCenterRef() == 0) && isCostCenterMandatory())
            return false;
        if ((document.getWarehouseToRef() == 0) && isWarehouseToMandatory())
            return false;
        return true;
    }

    /**
     * Validates first, zeroes the contractor for no-contractor types and clears the header's
     * problem state, then writes the document. Item problem fields are reset only after the header
     * update succeeds. Failures throw with localized messages taken from context.
     */
    public static void documentUpdate(Context context, SQLiteDatabase database) throws Exception {
        if (!isDocumentDataCorrect())
            throw new Exception(context.getString(R.string.document_data_error));
        if (DocumentContext.isOfNoContractor()) {
            getDocument().setContractorRef(0L);
        }
        getDocument().setProblem(false);
        getDocument().setProblemDescription(null);
        // A result below 1 means no row was written; it aborts before any item is touched.
        if (getDocument().update(database, true) < 1) {
            throw new Exception(context.getString(R.string.document_data_no_change));
        }
        try (SQLiteStatement statement = database.compileStatement("update document_items set " +
                "di_problem=?,di_problem_desc=? where di_document=?")) {
            // Resets every item of this document to no problem with an empty description, matching
            // the cleared header.
            statement.bindLong(1,0);
            statement.bindString(2,"");
            statement.bindString(3,getDocument().getPwskRefString());
            statement.executeUpdateDelete();
        }
    }

    /**
     * Builds one line per group of documents grouped by warehouse ref, each label followed by the
     * platform line separator. Through the left join, documents whose warehouse is not found still
     * form a row. Labels that come out empty are skipped. The result is an empty builder when
     * there are no documents.
     */
    public static StringBuilder warehousesListWithDocuments() {
        StringBuilder out = new StringBuilder();
        SQLAccess queryHelper = new SQLAccess(Database.getReadable());
        try (Cursor primaryCursor = queryHelper.rawQuery(TAG, "select * from documents " +
                "left join warehouses on (wh_pwsk_ref=doc_warehouse) group by " +
                "wh_pwsk_ref", null)) {
            // moveToFirst is false on an empty cursor, so the do-while body never runs for an
            // empty result.
            if (primaryCursor.moveToFirst()) {
                do {
                    WarehouseModel warehouse = new WarehouseModel(primaryCursor);
                    String label = warehouse.toString();
                    if (!label.isEmpty()) {
                        out.append(label);
                        out.append(System.lineSeparator());
                    }
                } while (primaryCursor.moveToNext());
            }
        }
        return out;
    }

    /**
     * True when no item row shares this item's warehouse-quantity ref on a document dated later
     * than this item's own document. Example: if this item's document has date D, any row with the
     * same di_quantity_warehouse on a document with doc_date greater than D makes this false.
     */
    public static boolean isNotBlockedByOtherDocument(@NonNull DocumentItemModel docItem) {
        SQLAccess queryHelper = new SQLAccess(Database.getReadable());
        return queryHelper.isQueryEmpty("select * from document_items left join documents on " +
                        "(doc_pwsk_ref=di_document) where (di_quantity_warehouse=?) and (doc_date>?)",
                new String[]{Long.toString(docItem.getQuantityWarehouseRef()),
                        Long.toString(docItem.getDocItemDocument().getDate())});
    }

    /**
     * Runs the buffer query first. The loop over permitted document types runs only when the
     * buffer has rows for the current warehouse, and the result is true only if one of those types
     * has ref 9.
     */
    public static boolean isDocumentsApprovalVisible() {
        SQLAccess queryHelper = new SQLAccess(Database.getReadable());
        boolean emptyList = queryHelper.isQueryEmpty("select * from documents_buffer where " +
                "dbuf_target_warehouse_ref=? order by dbuf_number",
                new String[]{UserContext.getWarehouse().getPwskRefString()});
        if (!emptyList) {
            for (DocumentTypeModel docType : UserContext.getPermittedDocumentTypesList()) {
                if (docType.getPwskRef() == 9L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike the rules above, these visibility checks take the type as a parameter. Contractor,
     * cost center and order are hidden for ZWS, MMM and ML.
     */
    public static boolean isContractorVisible(int docType) {
        return (docType != ToolroomConstant.DOCUMENT_TYPE_ZWS) && (docType != ToolroomConstant.DOCUMENT_TYPE_MMM) &&
                (docType != ToolroomConstant.DOCUMENT_TYPE_ML);
    }

    public static boolean isCostCenterVisible(int docType) {
        return (docType != ToolroomConstant.DOCUMENT_TYPE_ZWS) && (docType != ToolroomConstant.DOCUMENT_TYPE_MMM) &&
                (docType != ToolroomConstant.DOCUMENT_TYPE_ML);
    }

    public static boolean isOrderVisible(int docType) {
        return (docType != ToolroomConstant.DOCUMENT_TYPE_ZWS) && (docType != ToolroomConstant.DOCUMENT_TYPE_MMM) &&
                (docType != ToolroomConstant.DOCUMENT_TYPE_ML);
    }

    /**
     * Place is hidden for the same three types plus LT and PZ.
     */
    public static boolean isPlaceVisible(int docType) {
        return (docType != ToolroomConstant.DOCUMENT_TYPE_ZWS) && (docType != ToolroomConstant.DOCUMENT_TYPE_MMM) &&
                (docType != ToolroomConstant.DOCUMENT_TYPE_ML) && (docType != ToolroomConstant.DOCUMENT_TYPE_LT) &&
                (docType != ToolroomConstant.DOCUMENT_TYPE_PZ);
    }

    /**
     * Only MMM shows the target warehouse, matching isWarehouseToMandatory.
     */
    public static boolean isWarehouseToVisible(int docType) {
        return (docType == ToolroomConstant.DOCUMENT_TYPE_MMM);
    }
}
