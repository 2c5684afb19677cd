/*
 * Works out how many units of an article a document line or an article card may take, based on the
 * document type and WHS flag held by DocumentContext. getDocumentItemAvailableQuantity picks the
 * stock source for the type: warehouse stock less the kit-reserved part, inside, outside or WHS
 * contractor limits. getDocumentItemRemainingQuantity narrows that for kit elements by subtracting
 * what the document already holds, found with totalDocumentItemQuantity, and clamps at zero.
 * canIncreaseQuantity and setDocumentItemMaxQuantity build on these two. Every method is static
 * and reads DocumentContext, so it must describe the current document before any call.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.WHSContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityInsideModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityOutsideModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityWarehouseModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolKitModel;

public final class QuantityContext {
    /**
     * Passed to SQLAccess.rawQuery as the tag for its queries.
     */
    private static final String TAG = QuantityContext.class.getSimpleName();
    /**
     * Looks up the tool_kits row that links this line's kit bag to the line's card item; its
     * getMaxQuantity caps how many of the element a bag may take.
     */
    public static ToolKitModel getDocumentItemKitElement(DocumentItemModel documentItemModel) {
        String query = "select * from tool_kits where (tk_bag_card_item=?) and (tk_element_card_item=?)";
        // The bag ref is sent as a decimal string and the element is matched by the card item's
        // pwsk reference string.
        String[] args = {Long.toString(documentItemModel.getKitBagRef()), documentItemModel.getDocItemCardItem().getPwskRefString()};

        return new ToolKitModel(query, args);
    }

    /**
     * Fills the line with the full available amount only when goods leave a warehouse; for other
     * source locations the quantity already on the line is kept.
     */
    public static void setDocumentItemMaxQuantity(DocumentItemModel documentItemModel) {
        if (DocumentContext.isDocumentSourceLocationWarehouse()) {
            documentItemModel.setQuantity(getDocumentItemAvailableQuantity(documentItemModel));
        }
    }

    /**
     * Starts from getDocumentItemAvailableQuantity and, for kit-bag lines of warehouse-issue
     * types, replaces it with the room left in the kit. The result never exceeds one for unique
     * articles and is never below zero.
     */
    public static BigDecimal getDocumentItemRemainingQuantity(DocumentItemModel documentItemModel) {
        BigDecimal availableQuantity = getDocumentItemAvailableQuantity(documentItemModel);
        if (!DocumentContext.isWHSDocument()) {
            switch (DocumentContext.getDocumentType()) {
            case ToolroomConstant.DOCUMENT_TYPE_RW:
            case ToolroomConstant.DOCUMENT_TYPE_LT:
            case ToolroomConstant.DOCUMENT_TYPE_RWZ:
            case ToolroomConstant.DOCUMENT_TYPE_MMM:
            case ToolroomConstant.DOCUMENT_TYPE_ML:
                // ML moves read the inside quantity at the source location; the other issue types
                // read it at the line's own inside reference.
                QuantityInsideModel quantityInsideModel = new QuantityInsideModel(DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ML
                        ? documentItemModel.getQuantityInsideSourceRef(Database.getReadable())
                        : documentItemModel.getQuantityInsideRef(Database.getReadable()));
                // Lines with kit bag ref 0 are not kit elements and keep the available quantity
                // unchanged.
                if (documentItemModel.getKitBagRef() != 0) {
                    // Kit max minus everything already booked for this bag and warehouse in the
                    // document, capped by the inside stock: max 5, booked 3, inside 4 gives min(2,
                    // 4) = 2.
                    availableQuantity = getDocumentItemKitElement(documentItemModel).getMaxQuantity().subtract(
                            totalDocumentItemQuantity(documentItemModel)).min(quantityInsideModel.getQuantity());
                }
                break;
            }

            if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ML) {
                // A move whose source and destination are the same location can take nothing.
                if (documentItemModel.getSourceLocationRef() == documentItemModel.getDestinationLocationRef()) {
                    availableQuantity = BigDecimal.ZERO;
                }
            }
        }

        if (documentItemModel.getDocItemCardMaster().isUnique()) {
            // A unique article counts as a single piece, so it is capped at one.
            availableQuantity = availableQuantity.min(BigDecimal.ONE);
        }

        // Clamps overbooked kits to zero: max 5 with 7 already booked gives -2, returned as 0.
        return availableQuantity.max(BigDecimal.ZERO);
    }

    /**
     * Returns the stock the line may draw on for the current document type. Unique articles always
     * get one, with no database lookups; types not listed in the switch give zero.
     */
    public static BigDecimal getDocumentItemAvailableQuantity(DocumentItemModel documentItemModel) {
        BigDecimal availableQuantity = BigDecimal.ZERO;
        ArticleHeaderModel articleHeaderModel = documentItemModel.getDocItemCardMaster();

        if (!articleHeaderModel.isUnique()) {
            QuantityWarehouseModel quantityWarehouseModel = null;
            QuantityInsideModel quantityInsideModel = null;
            QuantityOutsideModel quantityOutsideModel = null;
            // The writable database is used only to resolve the inside and outside references; the
            // warehouse reference comes straight from the line.
            SQLiteDatabase writeDB = Database.getWritable();

            quantityWarehouseModel = new QuantityWarehouseModel(documentItemModel.getQuantityWarehouseRef());
            quantityInsideModel = new QuantityInsideModel(documentItemModel.getQuantityInsideRef(writeDB));
            quantityOutsideModel = new QuantityOutsideModel(documentItemModel.getQuantityOutsideRef(writeDB));

            if (DocumentContext.isWHSDocument()) {
                // WHS documents are limited both by what the contractor has left and by the
                // workplace maximum, whichever is smaller.
                availableQuantity = WHSContext.getContractorQuantityLeft(articleHeaderModel).min(
                        WHSContext.getWorkplaceWHSQuantityMax(articleHeaderModel));
            }
            else {
                switch (DocumentContext.getDocumentType()) {
                case ToolroomConstant.DOCUMENT_TYPE_RW:
                case ToolroomConstant.DOCUMENT_TYPE_LT:
                case ToolroomConstant.DOCUMENT_TYPE_RWZ:
                case ToolroomConstant.DOCUMENT_TYPE_MMM:
                    // Non-kit lines may use warehouse stock not reserved for kits, kit lines the
                    // kit element's maximum, and both are capped by inside stock: warehouse 10,
                    // kit 3, inside 6 gives min(7, 6) = 6.
                    availableQuantity = (documentItemModel.getKitBagRef() == 0 ?
                            quantityWarehouseModel.getQuantity().subtract(quantityWarehouseModel.getKitQuantity())
                            : getDocumentItemKitElement(documentItemModel).getMaxQuantity()).min(quantityInsideModel.getQuantity());
                    break;
                case ToolroomConstant.DOCUMENT_TYPE_ML:
                    // Same rule as the issue types, but the inside quantity is reloaded from the
                    // line's source location.
                    quantityInsideModel = new QuantityInsideModel(documentItemModel.getQuantityInsideSourceRef(writeDB));
                    availableQuantity = (documentItemModel.getKitBagRef() == 0 ?
                            quantityWarehouseModel.getQuantity().subtract(quantityWarehouseModel.getKitQuantity())
                            : getDocumentItemKitElement(documentItemModel).getMaxQuantity()).min(quantityInsideModel.getQuantity());
                    break;
                case ToolroomConstant.DOCUMENT_TYPE_ZWS:
                case ToolroomConstant.DOCUMENT_TYPE_ZW:
                    // Returns take back only what is currently outside.
                    availableQuantity = quantityOutsideModel.getQuantity();
                    break;
                case ToolroomConstant.DOCUMENT_TYPE_PZ:
                    // Receipts allow one unit.
                    availableQuantity = BigDecimal.ONE;
                    break;
                case ToolroomConstant.DOCUMENT_TYPE_PRZ:
                    // The outside quantity is reloaded from the line's source reference instead of
                    // its own.
                    quantityOutsideModel = new QuantityOutsideModel(documentItemModel.getQuantityOutsideSourceRef(writeDB));
                    availableQuantity = quantityOutsideModel.getQuantity();
                    break;
                }
            }
        }

        return articleHeaderModel.isUnique() ? BigDecimal.ONE : availableQuantity;
    }

    /**
     * Same idea as getDocumentItemAvailableQuantity, but read from a card's own loaded quantity
     * models rather than a document line.
     */
    public static BigDecimal getArticleCardAvailableQuantity(ArticleCardModel articleCardModel) {
        QuantityWarehouseModel quantityWarehouseModel = articleCardModel.getQuantityWarehouse();
        QuantityOutsideModel quantityOutsideModel = articleCardModel.getQuantityOutside();
        ArticleHeaderModel articleHeaderModel = articleCardModel.getCardMaster();

        if (DocumentContext.isWHSDocument()) {
            // Unlike the line version, WHS here uses only the contractor's remaining quantity,
            // with no workplace cap.
            return WHSContext.getContractorQuantityLeft(articleHeaderModel);
        }

        switch (DocumentContext.getDocumentType()) {
        case ToolroomConstant.DOCUMENT_TYPE_ZWS:
        case ToolroomConstant.DOCUMENT_TYPE_ZW:
            return quantityOutsideModel.getQuantity();
        case ToolroomConstant.DOCUMENT_TYPE_PZ:
            // A unique card that is not marked for goods receipt acceptance cannot be received;
            // any other card allows one.
            if (articleHeaderModel.isUnique() && !articleCardModel.getCardItem().isGoodsReceiptAcceptance()) {
                return BigDecimal.ZERO;
            }
            return BigDecimal.ONE;
        case ToolroomConstant.DOCUMENT_TYPE_RW:
        case ToolroomConstant.DOCUMENT_TYPE_LT:
        case ToolroomConstant.DOCUMENT_TYPE_RWZ:
        case ToolroomConstant.DOCUMENT_TYPE_MMM:
        case ToolroomConstant.DOCUMENT_TYPE_ML:
            BigDecimal availableQuantity = quantityWarehouseModel.getQuantity();
            BigDecimal kitQuantity = quantityWarehouseModel.getKitQuantity();
            // A kit element can use at most the kit-reserved stock, capped by the kit's maximum
            // for that element.
            if (articleCardModel.isToolKitElement()) {
                ToolKitModel toolKitModel = articleCardModel.getToolKit();
                return kitQuantity.min(toolKitModel.getMaxQuantity());
            }
            // Free warehouse stock is total minus the kit reservation: 10 on hand with 3 in kits
            // gives 7.
            return availableQuantity.subtract(kitQuantity);
        case ToolroomConstant.DOCUMENT_TYPE_PRZ:
            return quantityOutsideModel.getQuantity();
        }

        // Document types not handled above allow nothing.
        return BigDecimal.ZERO;
    }

    /**
     * Decides whether the UI may add one more unit to this line; a null line never can.
     */
    public static boolean canIncreaseQuantity(DocumentItemModel documentItemModel) {
        if (documentItemModel == null) {
            return false;
        }

        ArticleHeaderModel articleHeaderModel = documentItemModel.getDocItemCardMaster();
        if (articleHeaderModel.isUnique()) {
            // A unique article can be added only while the line is still empty; compareTo treats
            // 0.00 as zero too.
            return BigDecimal.ZERO.compareTo(documentItemModel.getQuantity()) == 0;
        }

        if (getDocumentItemRemainingQuantity(documentItemModel).compareTo(BigDecimal.ZERO) > 0) {
            SQLiteDatabase readDB = Database.getReadable();
            // ML moves skip the check against sibling lines and are allowed whenever room remains.
            if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ML) {
                return true;
            }
            // Other lines of the same document drawing on the same warehouse stock, excluding this
            // line by its pwsk reference.
            String query = "select * from document_items where (di_document=?) and (di_quantity_warehouse=?) and (di_pwsk_ref<>?)";
            String[] args = {Long.toString(documentItemModel.getDocumentPwskRef()), Long.toString(documentItemModel.getQuantityWarehouseRef()), documentItemModel.getPwskRefString()};
            try (Cursor cursor = new SQLAccess(readDB).rawQuery(TAG, query, args)) {
                if (cursor.moveToFirst()) {
                    do {
                        // If any sibling line still has room, this line may not grow, so added
                        // units go to that sibling first.
                        if (getDocumentItemRemainingQuantity(new DocumentItemModel(cursor)).compareTo(BigDecimal.ZERO) > 0) {
                            return false;
                        }
                    } while (cursor.moveToNext());
                }
            }
            // Room remains and no sibling line can grow, which includes the case of no sibling
            // lines at all.
            return true;
        }

        return false;
    }

    /**
     * Sums the quantities already booked in one document from one warehouse stock to one
     * destination location.
     */
    public static BigDecimal totalDocumentItemQuantityByDestination(long documentId, long quantityWarehouseId, long destinationLocation) {
        BigDecimal totalQuantity = BigDecimal.ZERO;
        String query = "select total(di_quantity) from document_items where (di_document=?) and (di_quantity_warehouse=?) and (di_destination_location=?)";
        String[] args = {Long.toString(documentId), Long.toString(quantityWarehouseId), Long.toString(destinationLocation)};
        SQLiteDatabase readDB = Database.getReadable();
        try (Cursor cursor = new SQLAccess(readDB).rawQuery(TAG, query, args)) {
            if (cursor.moveToFirst()) {
                // SQLite total() yields 0.0 rather than NULL when no rows match; the text is
                // parsed by PwskUtils.toBigDecimal with BigDecimal.ZERO as the second argument.
                totalQuantity = PwskUtils.toBigDecimal(cursor.getString(0), BigDecimal.ZERO);
            }
        }

        return totalQuantity;
    }

    /**
     * Sums the quantities booked in the line's document for the same kit bag and warehouse stock,
     * which includes the line's own row once it is stored.
     */
    public static BigDecimal totalDocumentItemQuantity(DocumentItemModel docItemModel) {
        // A kit bag ref of 0 matches only rows whose di_kit_bag_card_item is 0.
        String query = "select total(di_quantity) from document_items where (di_document=?) and (di_kit_bag_card_item=?) and (di_quantity_warehouse=?)";
        String[] args = {Long.toString(docItemModel.getDocumentPwskRef()), Long.toString(docItemModel.getKitBagRef()), Long.toString(docItemModel.getQuantityWarehouseRef())};
        SQLiteDatabase readDB = Database.getReadable();
        BigDecimal totalQuantity = BigDecimal.ZERO;
        try (Cursor cursor = new SQLAccess(readDB).rawQuery(TAG, query, args)) {
            if (cursor.moveToFirst()) {
                totalQuantity = PwskUtils.toBigDecimal(cursor.getString(0));
            }
        }

        return totalQuantity;
    }
}
