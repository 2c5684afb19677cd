/*
 * Backs the tool-card screens with one shared article header and details pair, plus
 * preference-stored list filters. Edit screens call the field validators before saving, and
 * insertToolItem writes a new item together with its stock row in the user's warehouse.
 * isArticleDataVisible fills a ToolCardPreviewBinding from the shared pair and from database
 * lookups. It first sets which rows show, then the texts, then sums inside and outside quantities
 * per warehouse to decide what the quantity rows display. Callers must load the shared header and
 * details before validating or previewing, because every comparison and query reads them.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardPreviewBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityWarehouseModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolManufacturerModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

@SuppressWarnings("unused")
public final class ArticleContext {

    private final static String TAG =
            ArticleContext.class.getSimpleName();

    public final static String tagOnHeaderSide =
            TAG + ".on.header.side";

    /**
     * Process-wide header and details that screens fill and read in turn; the validators compare
     * typed values against them so that an item's own current value is never reported as a
     * duplicate.
     */
    private static final ArticleHeaderModel articleHeader = new ArticleHeaderModel();
    private static final ArticleDetailsModel articleDetails = new ArticleDetailsModel();

    /**
     * Starts as true and changes only through setSingleWarehouseMode; nothing shown here reads it
     * except the getter.
     */
    private static boolean singleWarehouseMode = true;

    public static final int detailsLevel0 = 0;
    public static final int detailsLevel1 = 1;
    public static final int detailsLevel2 = 2;

    public static final int headerLevel0 = 0;
    public static final int headerLevel1 = 1;
    public static final int headerLevel2 = 2;

    public static final int rfidLevelN = 0;
    public static final int rfidLevelT = 1;
    public static final int rfidLevelA = 2;

    public static ArticleHeaderModel getArticleHeader() {
        return articleHeader;
    }

    public static ArticleDetailsModel getArticleDetails() {
        return articleDetails;
    }

    /**
     * Stores the filter code in the shared preferences with apply(), so the write is asynchronous
     * but later reads in the same process already see the new value.
     */
    public static void setArticleFilterCode(Context context, int value) {
        PwskUtils.getPreference(context).edit()
                .putInt("article.filter.code", value).apply();
    }

    /**
     * Returns -1 when no code has been stored yet, so callers can tell that no filter was chosen.
     */
    public static int getArticleFilterCode(Context context) {
        return PwskUtils.getPreference(context).getInt("article.filter.code", -1);
    }

    /**
     * Pairs with getArticleFilter under the "article.filter" key, using the same asynchronous
     * apply() write as the filter code.
     */
    public static void setArticleFilter(Context context, String value) {
        PwskUtils.getPreference(context).edit()
                .putString("article.filter", value).apply();
    }

    /**
     * Returns an empty string when nothing has been stored, never null from this default.
     */
    public static String getArticleFilter(Context context) {
        return PwskUtils.getPreference(context).getString("article.filter", "");
    }

    /**
     * Flag that says whether the serial list is built with the stored filter; the default is
     * false.
     */
    public static void setArticleSerialListWithFilter(Context context, boolean value) {
        PwskUtils.getPreference(context).edit()
                .putBoolean("article.serial.with.filter", value).apply();
    }

    public static boolean isArticleSerialListWithFilter(Context context) {
        return PwskUtils.getPreference(context).getBoolean(
                "article.serial.with.filter", false);
    }

    /**
     * Returns true when the field is hidden, empty, unchanged from the loaded details, or not used
     * by any tool_card_details row. For example, with loaded UHF "X" and typed "Y" that another
     * row already holds, the error is set and the result is false.
     */
    public static boolean isRfidCorrect(TextInputLayout rfidLayout, TextInputEditText rfidEdit,
                                        String errorCaption) {

        // The error is cleared first because the result is read back from getError(); a caption
        // left from an earlier call would otherwise make the check fail again.
        rfidLayout.setError(null);

        // Hidden fields are not validated at all, so a hidden RFID field always passes.
        if (rfidLayout.getVisibility() == View.VISIBLE) {

            String uhfCode = PwskUtils.toText(rfidEdit.getText());

            // The conditions short-circuit left to right, so the database is queried only for a
            // non-empty value that differs from the loaded one.
            if (
                    (!uhfCode.isEmpty()) &&
                            (!uhfCode.equals(getArticleDetails().getUhfCode())) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where tcd_uhf_code=?",
                                    new String[]{uhfCode})
                            )
            ) {
                rfidLayout.setError(errorCaption);
            }

        }

        // The layout's error state doubles as the return value, so the caller gets the boolean and
        // the visible message from one call.
        return rfidLayout.getError() == null;
    }

    /**
     * Same rules as isRfidCorrect, applied to tcd_barcode. A hidden or empty field passes, as does
     * the barcode the loaded details already carry.
     */
    public static boolean isBarcodeCorrect(TextInputLayout barcodeLayout,
                                           TextInputEditText barcodeEdit,
                                           String errorCaption) {

        barcodeLayout.setError(null);

        if (barcodeLayout.getVisibility() == View.VISIBLE) {

            String barcode = PwskUtils.toText(barcodeEdit.getText());

            // Reads the loaded barcode before the typed one, so the loaded details must have a
            // barcode set.
            if (
                    (!barcode.isEmpty()) &&
                            (!(getArticleDetails().getBarcode()).equals(barcode)) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where tcd_barcode=?",
                                    new String[]{barcode})
                            )
            ) {
                barcodeLayout.setError(errorCaption);
            }

        }

        return barcodeLayout.getError() == null;
    }

    /**
     * Same pattern for tcd_inventory_id: the check passes when the field is hidden, empty,
     * unchanged, or unused by any details row.
     */
    public static boolean isInventoryNumberCorrect(TextInputLayout inventoryNumberLayout,
                                                   TextInputEditText inventoryNumberEdit,
                                                   String errorCaption) {

        inventoryNumberLayout.setError(null);

        if (inventoryNumberLayout.getVisibility() == View.VISIBLE) {

            String inventoryNumber = PwskUtils.toText(inventoryNumberEdit.getText());

            // An inventory number equal to the loaded one skips the query, so re-saving an
            // unchanged item does not trip over its own row.
            if (
                    (!inventoryNumber.isEmpty()) &&
                            (!(getArticleDetails().getInventoryNumber()).equals(inventoryNumber)) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where tcd_inventory_id=?",
                                    new String[]{inventoryNumber})
                            )
            ) {
                inventoryNumberLayout.setError(errorCaption);
            }

        }

        return inventoryNumberLayout.getError() == null;
    }

    /**
     * Serial numbers are only unique within one card master. The query binds the header ref of the
     * loaded details, so the same serial under another header is accepted.
     */
    public static boolean isSerialNumberCorrect(TextInputLayout serialNumberLayout,
                                                TextInputEditText serialNumberEdit,
                                                String errorCaption) {

        serialNumberLayout.setError(null);

        if (serialNumberLayout.getVisibility() == View.VISIBLE) {

            String serialNumber = PwskUtils.toText(serialNumberEdit.getText());

            // Example: loaded header ref 12 and typed "S1" fail only if a row with
            // tcd_card_master=12 and tcd_serial_no "S1" exists.
            if (
                    (!serialNumber.isEmpty()) &&
                            (!(getArticleDetails().getSerialNumber()).equals(serialNumber)) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where (tcd_card_master=?) and (tcd_serial_no=?)",
                                    new String[]{Long.toString(
                                            getArticleDetails().getHeaderPwskRef()
                                    ), serialNumber})
                            )
            ) {
                serialNumberLayout.setError(errorCaption);
            }

        }

        return serialNumberLayout.getError() == null;
    }

    /**
     * Unlike the other validators, this one is not gated on the layout being visible. It runs only
     * when the PARAM_INDEX_UNIQUENESS preference is true, which defaults to false.
     */
    public static boolean isIndexCorrect(TextInputLayout indexLayout,
                                         TextInputEditText indexEdit,
                                         String errorCaption) {

        indexLayout.setError(null);

        // Indexes have to be unique across all tool_card_headers rows only where the server's
        // settings say so, unless it is the one the loaded header already has.
        if (PwskUtils.getPreference(indexLayout.getContext()).getBoolean(ToolroomConstant.PARAM_INDEX_UNIQUENESS, false)) {

            // Compares against the shared header's index rather than the details, because indexes
            // live in tool_card_headers.
            String index = PwskUtils.toText(indexEdit.getText());

            if (
                    (!index.isEmpty()) &&
                            (!(getArticleHeader().getIndex()).equals(index)) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_headers where tch_index=?",
                                    new String[]{index})
                            )
            ) {
                indexLayout.setError(errorCaption);
            }

        }

        return indexLayout.getError() == null;
    }

    public static boolean isSingleWarehouseMode() {
        return singleWarehouseMode;
    }

    public static void setSingleWarehouseMode(boolean status) {
        singleWarehouseMode = status;
    }

    /**
     * Does nothing unless the details have no pwsk ref yet, so calling it for an already stored
     * item is a no-op. Any duplicate identifier or failed insert throws an Exception carrying
     * errorCaption.
     */
    public static void insertToolItem(SQLiteDatabase db, ArticleDetailsModel articleDetails,
                                      String errorCaption) throws Exception {

        if (articleDetails.isNullPwskRef()) {

            // The four duplicate checks repeat the validators without the hidden-field and
            // unchanged-value exceptions, since a new item has no stored value of its own. They
            // query through Database.getReadable() rather than db.
            if (
                    (!articleDetails.getBarcode().isEmpty()) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where tcd_barcode=?",
                                    new String[]{articleDetails.getBarcode()})
                            )
            ) {
                throw new Exception(errorCaption);
            }

            if (
                    (!articleDetails.getUhfCode().isEmpty()) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where tcd_uhf_code=?",
                                    new String[]{articleDetails.getUhfCode()})
                            )
            ) {
                throw new Exception(errorCaption);
            }

            if (
                    (!articleDetails.getInventoryNumber().isEmpty()) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where tcd_inventory_id=?",
                                    new String[]{articleDetails.getInventoryNumber()})
                            )
            ) {
                throw new Exception(errorCaption);
            }

            // The serial check is scoped to the header ref held by articleDetails, matching
            // isSerialNumberCorrect.
            if (
                    (!articleDetails.getSerialNumber().isEmpty()) &&
                            (!(new SQLAccess(Database.getReadable())).isQueryEmpty(
                                    "select * from tool_card_details where (tcd_card_master=?) and (tcd_serial_no=?)",
                                    new String[]{Long.toString(
                                            articleDetails.getHeaderPwskRef()
                                    ), articleDetails.getSerialNumber()})
                            )
            ) {
                throw new Exception(errorCaption);
            }

            // A return of -1 from insert is treated as failure. The second argument is passed as
            // true here and for the quantity row below.
            if (
                    articleDetails.insert(db, true) == -1
            ) {
                throw new Exception(errorCaption);
            }

            // Each new item gets a quantities_warehouse row tying it to the user's current
            // warehouse. This row is what the quantity queries in isArticleDataVisible join
            // against.
            QuantityWarehouseModel quantityWarehouse = new QuantityWarehouseModel();

            quantityWarehouse.setWarehouseRef(UserContext.getWarehouse().getPwskRef());
            // Reads the pwsk ref only after the details insert, so the stock row links to whatever
            // ref the model holds at that point.
            quantityWarehouse.setCardItemRef(articleDetails.getPwskRef());

            // If this insert fails, the details row from the earlier insert stays in db unless the
            // caller rolls back its own transaction.
            if (
                    quantityWarehouse.insert(db, true) == -1
            ) {
                throw new Exception(errorCaption);
            }
        }
    }

    /**
     * Builds a text such as "<attr label>: <unique label>/<serial label>/<destroyable label>". The
     * kit label replaces the attr label for tool kits, and the part after ": " is coloured with
     * the default text colour.
     */
    public static SpannableStringBuilder getCardType(@NonNull Context context,
                                                     @NonNull ArticleHeaderModel header) {

        // Always starts from either the unique or the non-unique label, and the serial and
        // destroyable labels are appended with "/" separators.
        String cardType = context.getString(
                header.isUnique() ? R.string.tool_card_type_unique_label :
                        R.string.tool_card_type_non_unique_label
        );

        if (header.isSerial()) {
            cardType += ("/" + context.getString(R.string.tool_card_type_serial_label));
        }

        if (header.isDestroyable()) {
            cardType += ("/" + context.getString(R.string.tool_card_destroyable_label));
        }

        // Null is returned only if the combined text is empty, which can happen only when the
        // chosen resource strings are empty. The preview then clears the type label.
        return cardType.isEmpty() ? null :
                (new SpannableStringBuilder()).
                        append(context.getString(
                                header.isToolKit() ? R.string.tool_card_attr_kit_label :
                                        R.string.tool_card_attr_label
                        )).
                        append(": ").
                        append(cardType,
                                new ForegroundColorSpan(
                                        ContextCompat.getColor(
                                                context,
                                                pl.com.rennemex.android.pwsk.R.color.pwsk_color_text_default
                                        )
                                ),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
    }

    /**
     * Fills the preview from the shared header and details and returns true when any
     * quantities_warehouse row of the item belongs to one of the user's working warehouses.
     * workingWarehousesOnly hides identifier rows for serial headers.
     */
    public static boolean isArticleDataVisible(Context context, boolean workingWarehousesOnly,
                                               @NonNull ToolCardPreviewBinding previewBinding) {

        SQLiteDatabase db = Database.getReadable();

        ArticleHeaderModel articleHeader = getArticleHeader();
        ArticleDetailsModel articleDetails = getArticleDetails();

        // Visibility of the group-name and type rows is taken from the labels' current text,
        // before this method sets new text further down.
        previewBinding.goodsCardLabel.groupName.
                setVisibility(previewBinding.goodsCardLabel.groupName.getText() == null ?
                        View.GONE : View.VISIBLE);

        previewBinding.goodsMasterTypeLayout.
                setVisibility(previewBinding.goodsMasterTypeLabel.getText() == null ?
                        View.GONE : View.VISIBLE);

        // Text rows are hidden when empty, and reference rows below are hidden when their ref is
        // 0, which is treated as "not set".
        previewBinding.indexLayout.setVisibility(articleHeader.getIndex().isEmpty() ?
                View.GONE : View.VISIBLE);
        previewBinding.indexExtraLayout.setVisibility(articleHeader.getIndexExtra().isEmpty() ?
                View.GONE : View.VISIBLE);
        previewBinding.catalogLayout.setVisibility(articleHeader.getCatalog().isEmpty() ?
                View.GONE : View.VISIBLE);
        previewBinding.unitMeasureLayout.setVisibility(articleHeader.getUnitMeasure().isEmpty() ?
                View.GONE : View.VISIBLE);
        previewBinding.descriptionLayout.setVisibility(articleHeader.getDescription().isEmpty() ?
                View.GONE : View.VISIBLE);
        previewBinding.groupLayout.setVisibility(articleHeader.getGroupRef() == 0 ?
                View.GONE : View.VISIBLE);
        previewBinding.typeLayout.setVisibility(articleHeader.getTypeRef() == 0 ?
                View.GONE : View.VISIBLE);
        previewBinding.manufacturerLayout.setVisibility(articleHeader.getManufacturerRef() == 0 ?
                View.GONE : View.VISIBLE);
        previewBinding.whsGroupLayout.setVisibility(articleHeader.getWhsGroupRef() == 0 ?
                View.GONE : View.VISIBLE);
        previewBinding.whsSizeLayout.setVisibility(articleHeader.getWhsSizeRef() == 0 ?
                View.GONE : View.VISIBLE);
        previewBinding.contractorsAccessLayout.setVisibility(articleHeader.hasAccessList() ?
                View.VISIBLE : View.GONE);

        // label
        String labelText =
                (articleDetails.isLiquidated() ? "(L) " : "") + articleHeader.getName();
        // Liquidated items get an "(L) " prefix in front of the header name.
        previewBinding.goodsCardLabel.name.setText(labelText);
        previewBinding.goodsCardLabel.groupName.setText(null);
        // Only unique items can sit in a kit. For them the tool_kits row whose element is this
        // item gives the bag item, and its kit name goes to the group-name line.
        if (articleHeader.isUnique()) {
            try (
                    Cursor cursor = new SQLAccess(db).rawQuery(
                            TAG,
                            "select * from tool_kits " +
                                    "left join tool_card_details on (tcd_pwsk_ref=tk_bag_card_item) " +
                                    "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                                    "where tk_element_card_item=?",
                            new String[]{articleDetails.getPwskRefString()}
                    )
            ) {
                // Only the first matching kit row is used, so if the item appears in several kits
                // only one of them is named.
                if (cursor.moveToFirst()) {
                    labelText = getKitName(cursor.getLong(cursor.getColumnIndexOrThrow(
                            "tk_bag_card_item"
                    )));

                    previewBinding.goodsCardLabel.groupName.setText(labelText);
                }
            }
        }

        // description
        previewBinding.description.setText(articleHeader.getDescription());
        // getCardType can return null; the label is then cleared instead of being set with a
        // spannable buffer.
        SpannableStringBuilder cardType = getCardType(context, articleHeader);
        if (cardType == null)
            previewBinding.goodsMasterTypeLabel.setText(null);
        else
            previewBinding.goodsMasterTypeLabel.setText(
                    cardType, TextView.BufferType.SPANNABLE
            );

        // data
        previewBinding.index.setText(articleHeader.getIndex());
        previewBinding.indexExtra.setText(articleHeader.getIndexExtra());
        previewBinding.catalog.setText(articleHeader.getCatalog());
        previewBinding.unitMeasure.setText(articleHeader.getUnitMeasure());
        // Each reference is turned into display text by building its model from the ref and
        // calling toString, and a 0 ref clears the field.
        previewBinding.group.setText(articleHeader.getGroupRef() == 0 ? null :
                (new ToolGroupModel(articleHeader.getGroupRef())).toString());
        previewBinding.type.setText(articleHeader.getTypeRef() == 0 ? null :
                (new ToolTypeModel(articleHeader.getTypeRef())).toString());
        previewBinding.manufacturer.setText(articleHeader.getManufacturerRef() == 0 ? null :
                (new ToolManufacturerModel(articleHeader.getManufacturerRef())).toString());
        previewBinding.whsGroup.setText(articleHeader.getWhsGroupRef() == 0 ? null :
                (new WHSGroupModel(articleHeader.getWhsGroupRef())).toString());
        previewBinding.whsSize.setText(articleHeader.getWhsSizeRef() == 0 ? null :
                (new WHSSizeModel(articleHeader.getWhsSizeRef())).toString());
        previewBinding.contractorsAccessList.setText(articleHeader.buildAccessList(context));

        boolean workingSetOnly = false;

        // Identifier, terms and status rows are hidden only for serial headers when the caller
        // asks for working warehouses only. For non-serial headers the flag has no effect here.
        if ((articleHeader.isSerial()) && (workingWarehousesOnly)) {
            workingSetOnly = true;
        }

        previewBinding.barcodeLayout.setVisibility(
                ((!workingSetOnly) && (!articleDetails.getBarcode().isEmpty())) ?
                        View.VISIBLE : View.GONE);
        previewBinding.rfidLayout.setVisibility(
                ((!workingSetOnly) && (!articleDetails.getUhfCode().isEmpty())) ?
                        View.VISIBLE : View.GONE);
        previewBinding.serialNoLayout.setVisibility(
                ((!workingSetOnly) && (!articleDetails.getSerialNumber().isEmpty())) ?
                        View.VISIBLE : View.GONE);
        previewBinding.inventoryIdLayout.setVisibility(
                ((!workingSetOnly) && (!articleDetails.getInventoryNumber().isEmpty())) ?
                        View.VISIBLE : View.GONE);
        previewBinding.termsListLayout.setVisibility(
                (!workingSetOnly) && (articleDetails.hasTerms()) ?
                        View.VISIBLE : View.GONE);
        previewBinding.statusLayout.setVisibility(
                (!workingSetOnly) && (articleDetails.getStatusPwskRef() != 0) ?
                        View.VISIBLE : View.GONE);

        String status = null;

        // Status text is the status model's text plus a blockade suffix in parentheses when the
        // status blocks the item. It stays null when the ref is 0, which clears the field.
        if (articleDetails.getStatusPwskRef() != 0) {
            StatusModel model = new StatusModel(articleDetails.getStatusPwskRef());
            status = model +
                    (model.isBlockade() ?
                            (" (" + context.getString(R.string.blockade_label) + ")") : "");
        }
        previewBinding.serialNo.setText(articleDetails.getSerialNumber());
        previewBinding.inventoryId.setText(articleDetails.getInventoryNumber());
        previewBinding.barcode.setText(articleDetails.getBarcode());
        previewBinding.rfid.setText(articleDetails.getUhfCode());

        String emptyTerms = context.getString(R.string.term_empty_title);
        SpannableStringBuilder termsText = new SpannableStringBuilder();
        // Details terms come first, using the term_empty_title string when the item has none,
        // followed by a line break and then the header's terms.
        termsText.
                append(articleDetails.buildTermsText(emptyTerms)).
                append(System.lineSeparator()).
                append(articleHeader.buildTermsText(null));
        previewBinding.termsList.setText(termsText, TextView.BufferType.SPANNABLE);

        previewBinding.status.setText(status);

        // quantity
        BigDecimal qwToolInside = BigDecimal.ZERO;
        // Totals over all warehouses are the "tool" sums; the "own" sums count only rows in the
        // user's current warehouse that is also a working warehouse.
        BigDecimal qwToolOutside = BigDecimal.ZERO;
        BigDecimal qwOwnInside = BigDecimal.ZERO;
        BigDecimal qwOwnOutside = BigDecimal.ZERO;

        // location texts become null when the quantity is spread over several rows
        String qwInsideWarehouse = "";
        String qwInsideFrom = "";
        String qwOutsideWarehouse = "";
        String qwOutsideFrom = "";

        // Set by the first query from any warehouse row of the item, whether or not it holds
        // inside or outside quantity, and returned at the end.
        boolean inWorkingWarehouse = false;

        try (
                Cursor cursor = new SQLAccess(db).rawQuery(
                        TAG,
                        "select * from quantities_warehouse where qw_card_item=?",
                        new String[]{articleDetails.getPwskRefString()}
                )
        ) {
            if (cursor.moveToFirst()) {

                int qwWarehouseIndex = cursor.getColumnIndex(
                        "qw_warehouse"
                );

                do {

                    long qwWarehouse = cursor.getLong(qwWarehouseIndex);

                    // One match is enough, but the loop still walks every row.
                    if (UserContext.getWorkingWarehousesRefs().contains(qwWarehouse)) {
                        inWorkingWarehouse = true;
                    }

                } while (cursor.moveToNext());

            }
        }

        // The join with the not-null filter keeps only warehouse rows that have an inside-quantity
        // record. An item with a warehouse row but no inside records takes the else branch.
        try (
                Cursor cursor = new SQLAccess(db).rawQuery(
                        TAG,
                        "select * from quantities_warehouse " +
                                "left join quantities_inside on (qi_quantity_warehouse=qw_pwsk_ref) " +
                                "where (qw_card_item=?) and (qi_pwsk_ref is not null)",
                        new String[]{articleDetails.getPwskRefString()}
                )
        ) {
            if (cursor.moveToFirst()) {

                int qwWarehouseIndex = cursor.getColumnIndex(
                        "qw_warehouse"
                );
                int qiQuantityIndex = cursor.getColumnIndex(
                        "qi_quantity"
                );
                int qiLocationIndex = cursor.getColumnIndex(
                        "qi_location"
                );

                do {

                    long qwWarehouse = cursor.getLong(qwWarehouseIndex);
                    long qiLocation = cursor.getLong(qiLocationIndex);
                    BigDecimal qiQuantity =
                            PwskUtils.toBigDecimal(cursor.getString(qiQuantityIndex));

                    qwToolInside = qwToolInside.add(qiQuantity);
                    // A quantity counts as own only when its warehouse is both in the working set
                    // and equal to the user's current warehouse. For example, 3 in the current
                    // warehouse and 2 elsewhere give own 3 and total 5.
                    if (
                            (UserContext.getWorkingWarehousesRefs().contains(qwWarehouse)) &&
                                    (UserContext.getWarehouse().getPwskRef() == qwWarehouse)
                    ) {
                        qwOwnInside = qwOwnInside.add(qiQuantity);
                    }

                    // The empty string means "no row seen yet": the first row stores its warehouse
                    // and location, and any later row sets the location to null, meaning several
                    // locations. Once null it stays null.
                    if ((qwInsideFrom != null) && (qwInsideFrom.isEmpty())) {
                        qwInsideWarehouse = (new WarehouseModel(qwWarehouse)).toString();
                        qwInsideFrom = (new LocationModel(qiLocation)).toString();
                    } else {
                        qwInsideFrom = null;
                    }

                } while (cursor.moveToNext());

            } else {

                // No inside rows leaves both texts empty, so the unique-item prefix below is empty
                // as well.
                qwInsideWarehouse = "";
                qwInsideFrom = "";

            }
        }

        // Same accumulation for outside quantities. The first row's text is enriched with the
        // source and the return date.
        try (
                Cursor cursor = new SQLAccess(db).rawQuery(
                        TAG,
                        "select * from quantities_warehouse " +
                                "left join quantities_outside on (qo_quantity_warehouse=qw_pwsk_ref) " +
                                "where (qw_card_item=?) and (qo_pwsk_ref is not null)",
                        new String[]{articleDetails.getPwskRefString()}
                )
        ) {
            if (cursor.moveToFirst()) {

                int qwWarehouseIndex = cursor.getColumnIndex(
                        "qw_warehouse"
                );
                int qoQuantityIndex = cursor.getColumnIndex(
                        "qo_quantity"
                );
                int qoLocationIndex = cursor.getColumnIndex(
                        "qo_location"
                );
                int qoContractorIndex = cursor.getColumnIndex(
                        "qo_contractor"
                );
                int qoPlaceIndex = cursor.getColumnIndex(
                        "qo_place"
                );
                int qoOrderIndex = cursor.getColumnIndex(
                        "qo_order"
                );
                int qoCostCenterIndex = cursor.getColumnIndex(
                        "qo_cost_center"
                );

                do {

                    long qwWarehouse = cursor.getLong(qwWarehouseIndex);
                    long qoLocation = cursor.getLong(qoLocationIndex);
                    BigDecimal qoQuantity =
                            PwskUtils.toBigDecimal(cursor.getString(qoQuantityIndex));

                    qwToolOutside = qwToolOutside.add(qoQuantity);
                    if (
                            (UserContext.getWorkingWarehousesRefs().contains(qwWarehouse)) &&
                                    (UserContext.getWarehouse().getPwskRef() == qwWarehouse)
                    ) {
                        qwOwnOutside = qwOwnOutside.add(qoQuantity);
                    }

                    if ((qwOutsideFrom != null) && (qwOutsideFrom.isEmpty())) {
                        qwOutsideWarehouse = (new WarehouseModel(qwWarehouse)).toString();
                        qwOutsideFrom = (new LocationModel(qoLocation)).toString();
                        // After the not-null filter in the query, qo_pwsk_ref is set on every row
                        // reaching here, so the source line is always added for the first row.
                        if (
                                !cursor.isNull(cursor.getColumnIndexOrThrow(
                                        "qo_pwsk_ref"
                                ))
                        ) {
                            // Contractor, place, order and cost-centre refs are passed in that
                            // order and joined with "/" into one source line under the location.
                            String from = ArticleCardModel.buildSourceName(new long[]{
                                    cursor.getLong(qoContractorIndex),
                                    cursor.getLong(qoPlaceIndex),
                                    cursor.getLong(qoOrderIndex),
                                    cursor.getLong(qoCostCenterIndex)
                            }, "/", false);
                            qwOutsideFrom += (System.lineSeparator() + from);

                            long returnDate = cursor.getLong(cursor.getColumnIndexOrThrow(
                                    "qo_return_date"
                            ));

                            // The return date is stored as milliseconds; 0 or less means none and
                            // adds no line.
                            if (returnDate > 0) {
                                qwOutsideFrom +=
                                        (System.lineSeparator() +
                                                context.getString(R.string.document_item_return_date_label) +
                                                ": " +
                                                PwskUtils.millisecondsToDateString(returnDate));
                            }
                        }
                    } else {
                        qwOutsideFrom = null;
                    }

                } while (cursor.moveToNext());

            } else {

                qwOutsideWarehouse = "";
                qwOutsideFrom = "";

            }
        }

        // Zero or negative totals both count as empty, so a net-negative sum hides its row like a
        // zero one.
        final boolean qwToolInsideEmpty = qwToolInside.compareTo(BigDecimal.ZERO) <= 0;
        final boolean qwToolOutsideEmpty = qwToolOutside.compareTo(BigDecimal.ZERO) <= 0;

        if (inWorkingWarehouse) {

            // Non-unique items show "own/total:  " before the location. For example, own 3 and
            // total 5 in one location L give "3/5:  L".
            String vIn = qwOwnInside.toPlainString() + "/" + qwToolInside.toPlainString() + ":  ";
            String vOut = qwOwnOutside.toPlainString() + "/" + qwToolOutside.toPlainString() + ":  ";

            // Unique items replace the counts with the warehouse name. With no rows the prefix is
            // empty, so only the location text remains.
            if (articleHeader.isUnique()) {
                vIn = qwInsideWarehouse.isEmpty() ? "" : (qwInsideWarehouse + ":  ");
                vOut = qwOutsideWarehouse.isEmpty() ? "" : (qwOutsideWarehouse + ":  ");
            }

            // A null location text from several rows becomes the multi-locations label. For
            // example, two inside rows give "3/5:  " followed by that label.
            vIn += ((qwInsideFrom == null) ?
                    context.getString(R.string.multi_locations_label) : qwInsideFrom);
            vOut += ((qwOutsideFrom == null) ?
                    context.getString(R.string.multi_locations_label) : qwOutsideFrom);

            // The texts are built even when a total is empty, but an empty total clears its field.
            // Both layouts are hidden only when both totals are empty.
            previewBinding.quantityInside.setText(qwToolInsideEmpty ? null : vIn);
            previewBinding.quantityOutside.setText(qwToolOutsideEmpty ? null : vOut);

            if ((qwToolInsideEmpty) && (qwToolOutsideEmpty)) {
                previewBinding.quantityInsideLayout.setVisibility(View.GONE);
                previewBinding.quantityOutsideLayout.setVisibility(View.GONE);
            }

        } else {

            // When the item is outside the working set, quantities are not broken down. A message
            // replaces the inside text, and the outside row is always hidden.
            if ((qwToolInsideEmpty) && (qwToolOutsideEmpty)) {
                previewBinding.quantityInsideLayout.setVisibility(View.GONE);
            } else {
                previewBinding.quantityInside.setText(R.string.action_tool_search_out_of_working_set);
            }

            previewBinding.quantityOutsideLayout.setVisibility(View.GONE);

        }

        // Callers get whether the item lies in a working warehouse, which also decided which
        // quantity view was shown above.
        return inWorkingWarehouse;
    }

    /**
     * Resolves a kit bag item in two steps: a details model built from the ref gives the header
     * ref, and the header's name is wrapped as "K(name)".
     */
    @NonNull
    public static String getKitName(long packageCardItemRef) {

        ArticleDetailsModel model = new ArticleDetailsModel(packageCardItemRef);

        return "K(" + (new ArticleHeaderModel(model.getHeaderPwskRef())).getName() + ")";
    }
}
