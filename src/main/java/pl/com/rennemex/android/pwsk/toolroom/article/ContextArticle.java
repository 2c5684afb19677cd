/*
 * Holds one article header and one article details object shared by the app, stores article list
 * filter settings in preferences, and checks that barcode, UHF code, inventory number and serial
 * number entries are not already taken in tool_card_details. It also inserts new tool items
 * together with a warehouse quantity row, and fills a tool card preview from the shared objects.
 * The validators and isArticleDataVisible both read the shared header and details, so callers must
 * load those objects first. insertToolItem repeats the uniqueness checks before writing, so a
 * duplicate is refused even when no form validated it.
 */
package pl.com.rennemex.android.pwsk.toolroom.article;

import android.annotation.SuppressLint;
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

import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.ToolCardPreviewBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityWarehouseModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolManufacturerModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolTypeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSGroupModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSSizeModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public final class ContextArticle {
 private static final String TAG = "ContextArticle";

 /**
  * The preference-style tag built from TAG, giving "ContextArticle.on.header.side".
  */
 public static final String tagOnHeaderSide = TAG + ".on.header.side";

 /**
  * The header and details level constants share the values 0 to 2, so a value alone does not say
  * which group it came from.
  */
 public static final int headerLevel0 = 0;
 public static final int headerLevel1 = 1;
 public static final int headerLevel2 = 2;
 public static final int detailsLevel0 = 0;
 public static final int detailsLevel1 = 1;
 public static final int detailsLevel2 = 2;

 /**
  * These also use 0, 1 and 2, in the order N, T, A.
  */
 public static final int rfidLevelN = 0;
 public static final int rfidLevelT = 1;
 public static final int rfidLevelA = 2;

 /**
  * Both objects are single static instances that are never replaced, only mutated, so every caller
  * of the getters sees and changes the same data.
  */
 private static final ArticleHeaderModel articleHeader = new ArticleHeaderModel();
 private static final ArticleDetailsModel articleDetails = new ArticleDetailsModel();
 /**
  * Starts as true until setSingleWarehouseMode changes it; the value is not persisted.
  */
 private static boolean singleWarehouseMode = true;

 public static ArticleHeaderModel getArticleHeader() {
  return articleHeader;
 }

 public static ArticleDetailsModel getArticleDetails() {
  return articleDetails;
 }

 /**
  * Saved with apply(), which writes asynchronously; a read right after still sees the new value
  * from the in-memory preferences.
  */
 public static void setArticleFilterCode(final @NonNull Context context, final int articleFilterCode) {
  PwskFunction.getPreference(context).edit()
          .putInt("article.filter.code", articleFilterCode).apply();
 }

 /**
  * Returns -1 when no code has been stored yet.
  */
 public static int getArticleFilterCode(final @NonNull Context context) {
  return PwskFunction.getPreference(context)
          .getInt("article.filter.code", -1);
 }

 public static void setArticleFilter(final @NonNull Context context, final String articleFilter) {
  PwskFunction.getPreference(context).edit()
          .putString("article.filter", articleFilter).apply();
 }

 /**
  * Returns an empty string when no filter has been stored.
  */
 public static String getArticleFilter(final @NonNull Context context) {
  return PwskFunction.getPreference(context)
          .getString("article.filter", "");
 }

 public static void setArticleSerialListWithFilter(final @NonNull Context context, final boolean withFilter) {
  PwskFunction.getPreference(context).edit()
          .putBoolean("article.serial.with.filter", withFilter).apply();
 }

 /**
  * Defaults to false when the flag was never saved.
  */
 public static boolean isArticleSerialListWithFilter(final @NonNull Context context) {
  return PwskFunction.getPreference(context)
          .getBoolean("article.serial.with.filter", false);
 }

 /**
  * Returns true when the field passes. A hidden layout, an empty entry, or a code equal to the one
  * already on the shared article details all pass without a query, so editing an item does not
  * collide with its own code.
  */
 public static boolean isRfidCorrect(final @NonNull TextInputLayout layout,
                                     final @NonNull TextInputEditText value,
                                     final @NonNull String errorMessage) {
  // Clearing first means a stale error from an earlier check never decides the result returned at
  // the end.
  layout.setError(null);

  if (layout.getVisibility() == View.VISIBLE) {
   final String uhfCode = PwskFunction.toString(value.getText());

   // The comparison is called on uhfCode, so a null UHF code in the details compares as
   // "different" instead of failing.
   if (!uhfCode.isEmpty() && !uhfCode.equals(ContextArticle.getArticleDetails().getUhfCode())) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where tcd_uhf_code=?",
            new String[]{uhfCode}
    )) {
     layout.setError(errorMessage);
    }
   }
  }

  // The result is read back from the layout, so it is true exactly when no error was set above.
  return layout.getError() == null;
 }

 /**
  * Follows the same rule as isRfidCorrect, but for the barcode column tcd_barcode.
  */
 public static boolean isBarcodeCorrect(final @NonNull TextInputLayout layout,
                                        final @NonNull TextInputEditText value,
                                        final @NonNull String errorMessage) {
  layout.setError(null);

  if (layout.getVisibility() == View.VISIBLE) {
   final String barcode = PwskFunction.toString(value.getText());

   // Unlike the UHF check, this calls equals on the stored barcode, so the shared details must
   // hold a non-null barcode.
   if (!barcode.isEmpty() && !ContextArticle.getArticleDetails().getBarcode().equals(barcode)) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where tcd_barcode=?",
            new String[]{barcode}
    )) {
     layout.setError(errorMessage);
    }
   }
  }

  return layout.getError() == null;
 }

 /**
  * Follows the same rule as the barcode check, against tcd_inventory_id.
  */
 public static boolean isInventoryNumberCorrect(final @NonNull TextInputLayout layout,
                                                final @NonNull TextInputEditText value,
                                                final @NonNull String errorMessage) {
  layout.setError(null);

  if (layout.getVisibility() == View.VISIBLE) {
   final String inventoryNumber = PwskFunction.toString(value.getText());

   if (!inventoryNumber.isEmpty()
           && !ContextArticle.getArticleDetails().getInventoryNumber().equals(inventoryNumber)) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where tcd_inventory_id=?",
            new String[]{inventoryNumber}
    )) {
     layout.setError(errorMessage);
    }
   }
  }

  return layout.getError() == null;
 }

 /**
  * Serial numbers only need to be unique within one card header, so the lookup is scoped by
  * tcd_card_master. The same serial number under another header passes.
  */
 public static boolean isSerialNumberCorrect(final @NonNull TextInputLayout layout,
                                             final @NonNull TextInputEditText value,
                                             final @NonNull String errorMessage) {
  layout.setError(null);

  if (layout.getVisibility() == View.VISIBLE) {
   final String serialNumber = PwskFunction.toString(value.getText());

   if (!serialNumber.isEmpty()
           && !ContextArticle.getArticleDetails().getSerialNumber().equals(serialNumber)) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where (tcd_card_master=?) and (tcd_serial_no=?)",
            new String[]{Long.toString(ContextArticle.getArticleDetails().getHeaderPwskRef()), serialNumber}
    )) {
     layout.setError(errorMessage);
    }
   }
  }

  return layout.getError() == null;
 }

 public static boolean isSingleWarehouseMode() {
  return singleWarehouseMode;
 }

 public static void setSingleWarehouseMode(final boolean singleWarehouseMode) {
  ContextArticle.singleWarehouseMode = singleWarehouseMode;
 }


 /**
  * Does nothing unless the model has no reference yet, so an already stored item is never inserted
  * twice. Every failure throws an Exception carrying the same errorMessage.
  */
 public static void insertToolItem(final @NonNull SQLiteDatabase db,
                                   final @NonNull ArticleDetailsModel model,
                                   final @NonNull String errorMessage) throws Exception {
  // All four uniqueness checks run before any write. A duplicate therefore leaves the database
  // untouched, while a failure after the first insert can leave a details row without a quantity
  // row.
  if (model.isNullPwskRef()) {
   if (!model.getBarcode().isEmpty()) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where tcd_barcode=?",
            new String[]{model.getBarcode()}
    )) {
     throw new Exception(errorMessage);
    }
   }

   if (!model.getUhfCode().isEmpty()) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where tcd_uhf_code=?",
            new String[]{model.getUhfCode()}
    )) {
     throw new Exception(errorMessage);
    }
   }

   if (!model.getInventoryNumber().isEmpty()) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where tcd_inventory_id=?",
            new String[]{model.getInventoryNumber()}
    )) {
     throw new Exception(errorMessage);
    }
   }

   // The serial number is checked only against items of the same card header, matching
   // isSerialNumberCorrect.
   if (!model.getSerialNumber().isEmpty()) {
    //noinspection ConstantConditions
    if (!Database.isEmpty(
            "select * from tool_card_details where (tcd_card_master=?) and (tcd_serial_no=?)",
            new String[]{Long.toString(model.getHeaderPwskRef()), model.getSerialNumber()}
    )) {
     throw new Exception(errorMessage);
    }
   }

   // An insert result of -1 means no row was written.
   if (model.insert(db, true) == -1L) {
    throw new Exception(errorMessage);
   } else {
    // Each new item gets a quantity row tying it to the user's current warehouse. The item
    // reference is read from the model after its insert.
    final QuantityWarehouseModel quantityWarehouseModel = new QuantityWarehouseModel();
    quantityWarehouseModel.setWarehouseRef(UserContext.getWarehouse().getPwskRef());
    quantityWarehouseModel.setCardItemRef(model.getPwskRef());

    if (quantityWarehouseModel.insert(db, true) == -1L) {
     throw new Exception(errorMessage);
    }
   }
  }
 }

 /**
  * Counts every details row under the given card header by reading the cursor size. The
  * try-with-resources block closes the cursor on every path.
  */
 public static int getCardItemsCount(final long cardMasterRef) {
  try (final Cursor cursor = Database
          .getInstance()
          .getReadableDatabase()
          .rawQuery("select * from tool_card_details where tcd_card_master=?",
                  new String[]{Long.toString(cardMasterRef)})) {
   // When there are no rows, the result is 0.
   if (cursor != null && cursor.moveToFirst()) {
    return cursor.getCount();
   }

   return 0;
  }
 }

 /**
  * Builds text such as "<attr label>: <unique label>/<serial label>" for a unique, serial,
  * non-destroyable header. The kit attribute label replaces the plain one for tool kits, and only
  * the type part after ": " gets the default text color.
  */
 public static SpannableStringBuilder getCardType(final @NonNull Context context,
                                                  final @NonNull ArticleHeaderModel header) {
  // The first part is always one of the two uniqueness labels; the serial and destroyable labels
  // are appended after "/" separators.
  String cardType = context.getString(header.isUnique() ? R.string.tool_card_type_unique_label : R.string.tool_card_type_non_unique_label);

  if (header.isSerial()) {
   cardType += "/" + context.getString(R.string.tool_card_type_serial_label);
  }

  if (header.isDestroyable()) {
   cardType += "/" + context.getString(R.string.tool_card_destroyable_label);
  }

  // Null is returned only when the built type text is empty, and the caller then clears the label.
  if (cardType.isEmpty()) {
   return null;
  }

  return new SpannableStringBuilder()
          .append(context.getString(header.isToolKit() ? R.string.tool_card_attr_kit_label : R.string.tool_card_attr_label))
          .append(": ")
          .append(cardType,
                  new ForegroundColorSpan(ContextCompat.getColor(context, pl.com.rennemex.android.pwsk.R.color.pwsk_color_text_default)),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
 }

 /**
  * Fills the tool card from the shared header and details and returns whether any quantity row of
  * the item lies in one of the user's working warehouses. Quantity text is shown only in that
  * case.
  */
 @SuppressLint("SetTextI18n")
 public static boolean isArticleDataVisible(final @NonNull Context context,
                                            final boolean isSerialList,
                                            final @NonNull ToolCardPreviewBinding tool_card) {
  final SQLiteDatabase db = Database.getInstance().getReadableDatabase();
  final ArticleHeaderModel articleHeaderModel = ContextArticle.getArticleHeader();
  final ArticleDetailsModel articleDetailsModel = ContextArticle.getArticleDetails();

  // Visibility here depends on the text left in the label before it is reset and refilled further
  // down.
  tool_card.goodsCardLabel.groupName.setVisibility(tool_card.goodsCardLabel.groupName.getText() == null ? View.GONE : View.VISIBLE);
  tool_card.goodsMasterTypeLayout.setVisibility(tool_card.goodsMasterTypeLabel.getText() == null ? View.GONE : View.VISIBLE);
  tool_card.indexLayout.setVisibility(articleHeaderModel.getIndex().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.indexExtraLayout.setVisibility(articleHeaderModel.getIndexExtra().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.catalogLayout.setVisibility(articleHeaderModel.getCatalog().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.unitMeasureLayout.setVisibility(articleHeaderModel.getUnitMeasure().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.descriptionLayout.setVisibility(articleHeaderModel.getDescription().isEmpty() ? View.GONE : View.VISIBLE);
  // A reference of 0 means no value is assigned, so the row is hidden and its text is set to null
  // below.
  tool_card.groupLayout.setVisibility(articleHeaderModel.getGroupRef() == 0L ? View.GONE : View.VISIBLE);
  tool_card.typeLayout.setVisibility(articleHeaderModel.getTypeRef() == 0L ? View.GONE : View.VISIBLE);
  tool_card.manufacturerLayout.setVisibility(articleHeaderModel.getManufacturerRef() == 0L ? View.GONE : View.VISIBLE);
  tool_card.whsGroupLayout.setVisibility(articleHeaderModel.getWhsGroupRef() == 0L ? View.GONE : View.VISIBLE);
  tool_card.whsSizeLayout.setVisibility(articleHeaderModel.getWhsSizeRef() == 0L ? View.GONE : View.VISIBLE);

  tool_card.goodsCardLabel.name.setText(articleHeaderModel.getName());
  // Cleared first so that a card which is not part of any kit shows no kit name left from a
  // previously shown article.
  tool_card.goodsCardLabel.groupName.setText(null);
  //noinspection ConstantConditions
  try (final Cursor cursor = db.rawQuery(
          "select * from tool_kits " +
                  "left join tool_card_details on (tcd_pwsk_ref=tk_bag_card_item) " +
                  "left join tool_card_headers on (tch_pwsk=tcd_card_master) " +
                  "where tk_element_card_item=?",
          new String[]{articleDetailsModel.getPwskRefString()}
  )) {
   if (cursor != null && cursor.moveToFirst()) {
    tool_card.goodsCardLabel.groupName.setText(cursor.getString(cursor.getColumnIndexOrThrow("tch_name")));
   }
  }
  tool_card.description.setText(articleHeaderModel.getDescription());

  final SpannableStringBuilder cardType = getCardType(context, articleHeaderModel);
  if (cardType == null) {
   tool_card.goodsMasterTypeLabel.setText(null);
  } else {
   tool_card.goodsMasterTypeLabel.setText(cardType, TextView.BufferType.SPANNABLE);
  }
  tool_card.index.setText(articleHeaderModel.getIndex());
  tool_card.indexExtra.setText(articleHeaderModel.getIndexExtra());
  tool_card.catalog.setText(articleHeaderModel.getCatalog());
  tool_card.unitMeasure.setText(articleHeaderModel.getUnitMeasure());
  // Each model is built from its reference and shown through toString.
  tool_card.group.setText(articleHeaderModel.getGroupRef() == 0L ? null : new ToolGroupModel(articleHeaderModel.getGroupRef()).toString());
  tool_card.type.setText(articleHeaderModel.getTypeRef() == 0L ? null : new ToolTypeModel(articleHeaderModel.getTypeRef()).toString());
  tool_card.manufacturer.setText(articleHeaderModel.getManufacturerRef() == 0L ? null : new ToolManufacturerModel(articleHeaderModel.getManufacturerRef()).toString());
  tool_card.whsGroup.setText(articleHeaderModel.getWhsGroupRef() == 0L ? null : new WHSGroupModel(articleHeaderModel.getWhsGroupRef()).toString());
  tool_card.whsSize.setText(articleHeaderModel.getWhsSizeRef() == 0L ? null : new WHSSizeModel(articleHeaderModel.getWhsSizeRef()).toString());

  // Because && binds tighter than ||, each detail row is hidden either when a serial header is
  // shown in a serial list or when its own value is empty (review date -1, status 0).
  tool_card.barcodeLayout.setVisibility(articleHeaderModel.isSerial() && isSerialList || articleDetailsModel.getBarcode().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.rfidLayout.setVisibility(articleHeaderModel.isSerial() && isSerialList || articleDetailsModel.getUhfCode().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.serialNoLayout.setVisibility(articleHeaderModel.isSerial() && isSerialList || articleDetailsModel.getSerialNumber().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.inventoryIdLayout.setVisibility(articleHeaderModel.isSerial() && isSerialList || articleDetailsModel.getInventoryNumber().isEmpty() ? View.GONE : View.VISIBLE);
  tool_card.reviewDateLayout.setVisibility(articleHeaderModel.isSerial() && isSerialList || articleDetailsModel.getReviewDate() == -1L ? View.GONE : View.VISIBLE);
  tool_card.statusLayout.setVisibility(articleHeaderModel.isSerial() && isSerialList || articleDetailsModel.getStatusPwskRef() == 0L ? View.GONE : View.VISIBLE);

  String status = null;
  if (articleDetailsModel.getStatusPwskRef() != 0L) {
   final StatusModel statusModel = new StatusModel(articleDetailsModel.getStatusPwskRef());

   // Example: a blockading status gives "<status> (<blockade label>)". Other statuses show the
   // bare name.
   status = statusModel.toString() + (statusModel.isBlockade() ? " (" + context.getString(R.string.blockade_label) + ")" : "");
  }

  tool_card.serialNo.setText(articleDetailsModel.getSerialNumber());
  tool_card.inventoryId.setText(articleDetailsModel.getInventoryNumber());
  tool_card.barcode.setText(articleDetailsModel.getBarcode());
  tool_card.rfid.setText(articleDetailsModel.getUhfCode());
  tool_card.reviewDate.setText(articleDetailsModel.getReviewDate() == -1L ? null : PwskFunction.millisecondsToDateString(articleDetailsModel.getReviewDate()));
  tool_card.status.setText(status);

  // The totals sum every row of the item, while the "Model" sums only rows in the user's current
  // warehouse when that warehouse is also a working one.
  BigDecimal quantityInsideTotal = BigDecimal.ZERO;
  BigDecimal quantityOutsideTotal = BigDecimal.ZERO;
  BigDecimal quantityInsideModel = BigDecimal.ZERO;
  BigDecimal quantityOutsideModel = BigDecimal.ZERO;
  boolean isWarehouseWorking = false;
  //noinspection ConstantConditions
  try (final Cursor cursor = db.rawQuery("select * from quantities_warehouse where qw_card_item=?",
          new String[]{ContextArticle.getArticleDetails().getPwskRefString()})) {
   if (cursor != null && cursor.moveToFirst()) {
    final int warehouseIndex = cursor.getColumnIndex("qw_warehouse");

    do {
     if (UserContext.getWorkingWarehousesRefs().contains(cursor.getLong(warehouseIndex))) {
      isWarehouseWorking = true;
     }
    } while (cursor.moveToNext());
   }
  }

  // Empty string means no row seen yet, a name means exactly one row, and null means two or more
  // rows. The warehouse name is kept from the first row only.
  String locationInsideOk = "";
  String warehouseInsideOk = "";
  //noinspection ConstantConditions
  try (final Cursor cursor = db.rawQuery(
          "select * from quantities_warehouse left join quantities_inside on (qi_quantity_warehouse=qw_pwsk_ref) where (qw_card_item=?) and (qi_pwsk_ref is not null)",
          new String[]{ContextArticle.getArticleDetails().getPwskRefString()})) {
   if (cursor != null && cursor.moveToFirst()) {
    final int warehouseIndex = cursor.getColumnIndex("qw_warehouse");
    final int quantityInsideIndex = cursor.getColumnIndex("qi_quantity");
    final int locationInsideIndex = cursor.getColumnIndex("qi_location");

    do {
     // Quantities are read as strings and summed as BigDecimal, so decimal amounts add without
     // floating point rounding.
     final BigDecimal quantity = PwskFunction.toBigDecimal(cursor.getString(quantityInsideIndex));
     quantityInsideTotal = quantityInsideTotal.add(quantity);

     final long warehouseRef = cursor.getLong(warehouseIndex);
     if (UserContext.getWorkingWarehousesRefs().contains(warehouseRef) &&
             UserContext.getWarehouse().getPwskRef() == warehouseRef) {
      quantityInsideModel = quantityInsideModel.add(quantity);
     }

     if (locationInsideOk != null) {
      if (locationInsideOk.isEmpty()) {
       warehouseInsideOk = new WarehouseModel(warehouseRef).toString();
       locationInsideOk = new LocationModel(cursor.getLong(locationInsideIndex)).toString();
      } else {
       // Example: a second row arrives while the location is already set, so it becomes null and
       // later displays the multi-locations label.
       locationInsideOk = null;
      }
     }
    } while (cursor.moveToNext());
   }
  }

  // Uses the same empty / name / null tracking as the inside pass, for quantities handed out.
  String locationOutsideOk = "";
  String warehouseOutsideOk = "";
  //noinspection ConstantConditions
  try (final Cursor cursor = db.rawQuery(
          "select * from quantities_warehouse left join quantities_outside on (qo_quantity_warehouse=qw_pwsk_ref) where (qw_card_item=?) and (qo_pwsk_ref is not null)",
          new String[]{ContextArticle.getArticleDetails().getPwskRefString()})) {
   if (cursor != null && cursor.moveToFirst()) {
    final int warehouseIndex = cursor.getColumnIndex("qw_warehouse");
    final int quantityOutsideIndex = cursor.getColumnIndex("qo_quantity");
    final int locationOutsideIndex = cursor.getColumnIndex("qo_location");
    final int contractorRefIndex = cursor.getColumnIndex("qo_contractor");
    final int placeRefIndex = cursor.getColumnIndex("qo_place");
    final int orderRefIndex = cursor.getColumnIndex("qo_order");
    final int costCenterRefIndex = cursor.getColumnIndex("qo_cost_center");

    do {
     final BigDecimal quantity = PwskFunction.toBigDecimal(cursor.getString(quantityOutsideIndex));
     quantityOutsideTotal = quantityOutsideTotal.add(quantity);

     final long warehouseRef = cursor.getLong(warehouseIndex);
     if (UserContext.getWorkingWarehousesRefs().contains(warehouseRef) &&
             UserContext.getWarehouse().getPwskRef() == warehouseRef) {
      quantityOutsideModel = quantityOutsideModel.add(quantity);
     }

     if (locationOutsideOk != null) {
      if (locationOutsideOk.isEmpty()) {
       warehouseOutsideOk = new WarehouseModel(warehouseRef).toString();
       locationOutsideOk = new LocationModel(cursor.getLong(locationOutsideIndex)).toString();

       // For the single row kept, a second line adds the source name. It is built by
       // ToolCardModel.buildSourceName from contractor, place, order and cost center, joined with
       // "/".
       if (!cursor.isNull(cursor.getColumnIndexOrThrow("qo_pwsk_ref"))) {
        locationOutsideOk += System.lineSeparator() + ToolCardModel.buildSourceName(
                new long[]{
                        cursor.getLong(contractorRefIndex),
                        cursor.getLong(placeRefIndex),
                        cursor.getLong(orderRefIndex),
                        cursor.getLong(costCenterRefIndex)
                },
                "/",
                false
        );

        // A return date is appended only when it is positive; 0 or a negative value adds no line.
        final long returnDate = cursor.getLong(cursor.getColumnIndexOrThrow("qo_return_date"));
        if (returnDate > 0L) {
         locationOutsideOk += System.lineSeparator() +
                 context.getString(R.string.document_item_return_date_label) + ": " +
                 PwskFunction.millisecondsToDateString(returnDate);
        }
       }
      } else {
       locationOutsideOk = null;
      }
     }
    } while (cursor.moveToNext());
   }
  }

  // Example: 2 units in the current working warehouse and 3 elsewhere give "2/5:  " followed by
  // the location. For unique headers that count prefix is replaced by the single warehouse name,
  // or by nothing once several rows exist.
  if (isWarehouseWorking) {
   String warehouseInside = quantityInsideModel.toPlainString() + "/" + quantityInsideTotal.toPlainString() + ":  ";
   String warehouseOutside = quantityOutsideModel.toPlainString() + "/" + quantityOutsideTotal.toPlainString() + ":  ";
   if (articleHeaderModel.isUnique()) {
    warehouseInside = warehouseInsideOk.isEmpty() ? "" : warehouseInsideOk + ":  ";
    warehouseOutside = warehouseOutsideOk.isEmpty() ? "" : warehouseOutsideOk + ":  ";
   }
   warehouseInside += locationInsideOk == null ? context.getString(R.string.multi_locations_label) : locationInsideOk;
   warehouseOutside += locationOutsideOk == null ? context.getString(R.string.multi_locations_label) : locationOutsideOk;

   // A side whose total is zero or negative shows no text. Both layouts are hidden only when both
   // totals are zero or negative.
   tool_card.quantityInside.setText(quantityInsideTotal.compareTo(BigDecimal.ZERO) <= 0 ? null : warehouseInside);
   tool_card.quantityOutside.setText(quantityOutsideTotal.compareTo(BigDecimal.ZERO) <= 0 ? null : warehouseOutside);

   if (quantityInsideTotal.compareTo(BigDecimal.ZERO) <= 0 &&
           quantityOutsideTotal.compareTo(BigDecimal.ZERO) <= 0) {
    tool_card.quantityInsideLayout.setVisibility(View.GONE);
    tool_card.quantityOutsideLayout.setVisibility(View.GONE);
   }
  } else {
   if (quantityInsideTotal.compareTo(BigDecimal.ZERO) <= 0 &&
           quantityOutsideTotal.compareTo(BigDecimal.ZERO) <= 0) {
    tool_card.quantityInsideLayout.setVisibility(View.GONE);
   } else {
    tool_card.quantityInside.setText(R.string.action_tool_search_out_of_working_set);
   }

   tool_card.quantityOutsideLayout.setVisibility(View.GONE);
  }

  // Callers get the working-warehouse flag, not whether the card itself ended up visible.
  return isWarehouseWorking;
 }
}
