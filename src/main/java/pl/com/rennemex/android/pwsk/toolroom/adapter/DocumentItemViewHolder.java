/*
 * Holds one document item row binding and fills it from a DocumentItemModel plus settings read
 * from DocumentContext, UserContext and QuantityContext. setViewData fills the views in order: the
 * blockade or term message, kit name, article name and codes, and source data for some document
 * types. It then sets the source location, a bold quantity and liquidation prefix followed by
 * price and target location, a date or status line, and the problem text.
 * ApproveDocumentItemsListAdapter fills the same binding itself through getBinding.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.QuantityContext;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.article.ArticleContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemRowBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleCardModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ExchangeReasonModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityOutsideModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;

public final class DocumentItemViewHolder extends RecyclerView.ViewHolder {

    private DocumentItemRowBinding binding;

    public DocumentItemViewHolder(@NonNull DocumentItemRowBinding binding) {
        super(binding.getRoot());

        this.binding = binding;
    }

    public DocumentItemRowBinding getBinding() {
        return binding;
    }

    /**
     * A null item leaves the row untouched. Otherwise every view here except the name gets its
     * visibility set on each call, so a recycled row does not keep the previous item's layout.
     */
    public void setViewData(Context context, DocumentItemModel item) {
        if (item == null) {
            return;
        }

        String message;

        ArticleHeaderModel warehouseMaster = item.getDocItemCardMaster();
        ArticleDetailsModel warehouseItem = item.getDocItemCardItem();

        BigDecimal itemQuantity = item.getQuantity();

        // Visibility depends only on isResolutionPending. The text comes from the first true check
        // in this order: status blockade, access denied, term blockade, term warning.
        binding.itemTermOverrun.setVisibility(item.isResolutionPending() ? View.VISIBLE : View.GONE);
        if (item.isStatusBlockade()) {
            message = item.getStatusBlockadeDescription();
        } else if (item.isAccessDenied()) {
            String[] lines = item.getAccessDeniedDescription().split(System.lineSeparator());
            message = context.getString(R.string.access_denied_label);
        } else if (item.isTermBlockade()) {
            String[] lines = item.getTermBlockadeDescription().split(System.lineSeparator());
            // A one-line description is shown as it is; a multi-line one is replaced by the
            // generic term overrun title.
            message = context.getString(R.string.term_blockade_title) + ": " + (lines.length == 1 ? lines[0] : context.getString(R.string.term_overrun_warning_title));
        } else if (item.isTermWarning()) {
            String[] lines = item.getTermWarningDescription().split(System.lineSeparator());
            message = (lines.length == 1 ? lines[0] : context.getString(R.string.term_overrun_warning_title));
        } else {
            message = null;
        }
        binding.itemTermOverrun.setText(message);

        binding.itemKitName.setVisibility(View.GONE);
        // A kit bag reference of 0 keeps the kit name hidden.
        if (item.getKitBagRef() != 0) {
            binding.itemKitName.setVisibility(View.VISIBLE);
            message = ArticleContext.getKitName(item.getKitBagRef());
            binding.itemKitName.setText(message);
        }

        binding.itemName.setText(warehouseMaster.getName());

        String itemData = warehouseMaster.getIndex() + "/" + warehouseMaster.getCatalog() + "/" + warehouseItem.getInventoryNumber() + "/" + warehouseItem.getSerialNumber();
        binding.itemData.setText(itemData);
        binding.itemData.setVisibility((warehouseMaster.getIndex().isEmpty() && warehouseMaster.getCatalog().isEmpty() && warehouseItem.getInventoryNumber().isEmpty() && warehouseItem.getSerialNumber().isEmpty()) ? View.GONE : View.VISIBLE);

        // Only ZWS, ZW and PRZ documents show the source built from the outside quantity's
        // contractor, place, order and cost center references. The last argument is true only for
        // ZW.
        if ((DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZWS) || (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW) || (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_PRZ)) {
            binding.itemDocData.setVisibility(View.VISIBLE);

            QuantityOutsideModel qo = new QuantityOutsideModel(item.getQuantityOutsideRef(Database.getWritable()));
            String source = ArticleCardModel.buildSourceName(
                    new long[] { qo.getContractorRef(), qo.getPlaceRef(), qo.getOrderRef(), qo.getCostCenterRef() },
                    "/",
                    DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW
            );
            binding.itemDocData.setText(source);
        } else {
            binding.itemDocData.setVisibility(View.GONE);
        }


        binding.itemLocation.setVisibility((DocumentContext.isModuleLocationInstalled() || DocumentContext.isSourceLocationVisible()) ? View.VISIBLE : View.GONE);
        binding.itemLocation.setText(new LocationModel(item.getSourceLocationRef()).toString());

        // Unique articles show no quantity. Non-unique kit items append the kit element's maximum,
        // so a quantity of 2 with a maximum of 5 gives "2/5".
        String sQuantity = warehouseMaster.isUnique() ? "" : itemQuantity.toPlainString().replace(".", ",");
        if (!warehouseMaster.isUnique() && (item.getKitBagRef() != 0)) {
            sQuantity += "/" + QuantityContext.getDocumentItemKitElement(item).getMaxQuantity().toPlainString().replace(".", ",");
        }

        String liquidate = item.isLiquidate() ? "(L) " : "";

        String price = "";
        if (UserContext.getPermission().isPricePreview()) {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator(',');
            // Two decimals with a comma separator, so 3.5 becomes "3,50". The item's own price is
            // shown when prices are editable; otherwise the card detail price is shown.
            DecimalFormat df = new DecimalFormat("#0.00", dfs);
            price = df.format(DocumentContext.isPriceEditable() ? item.getPrice() : warehouseItem.getPrice());
        }

        // The spacer after the quantity part is added only when quantity or liquidation text
        // exists, so a row with only a price starts with the price.
        boolean isQuantityEmpty = sQuantity.isEmpty() && liquidate.isEmpty();

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(sQuantity).
                append(liquidate).
                append((isQuantityEmpty ? "" : "  ")).
                append(price).
                append((price.isEmpty() ? "" : "  "));
        if (DocumentContext.isModuleLocationInstalled()) {
            message = new LocationModel(item.getDestinationLocationRef()).toString();
            // An ML document with no destination location shows the DocumentContext placeholder in
            // opaque red instead of an empty string.
            if ((DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ML) && message.isEmpty()) {
                int startIndex = ssb.length();
                ssb.append(DocumentContext.destinationLocationUnknown);
                ssb.setSpan(new ForegroundColorSpan(0xFFFF0000), startIndex, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append(message);
            }
        }
        // Bold covers only the quantity and liquidation text, so "2/5" followed by "(L) " gives a
        // span from 0 to 7. When nothing was appended, the view is hidden instead.
        if (ssb.length() > 0) {
            ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, sQuantity.length() + liquidate.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        binding.itemParams.setText(ssb, TextView.BufferType.SPANNABLE);
        binding.itemParams.setVisibility(ssb.length() > 0 ? View.VISIBLE : View.GONE);

        String date;
        // The first matching rule wins: return date, then maturity date, then status for ZW and
        // ZWS. A stored date of -1 is shown as empty.
        if (DocumentContext.isReturnDateRequired(item.getDocItemCardMaster())) {
            // return date
            date = item.getReturnDate() != -1L ? PwskUtils.millisecondsToDateString(item.getReturnDate()) : "";
        } else if (DocumentContext.isMaturityDateRequired()) {
            // maturity date
            date = item.getMaturityDate() != -1L ? PwskUtils.millisecondsToDateString(item.getMaturityDate()) : "";
        } else if ((DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW) || (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZWS)) {
            // status
            date = new StatusModel(item.getStatusRef()).toString();
        } else {
            date = "";
        }
        // The scrapping reason is filled only for liquidated items. The line shows as
        // "date/reason" and is hidden only when both parts are empty.
        String scrapping = item.isLiquidate() ? new ExchangeReasonModel(item.getLiquidateReasonRef()).toString() : "";
        message = date + "/" + scrapping;
        binding.itemParamsOptional.setText(message);
        binding.itemParamsOptional.setVisibility((date.isEmpty() && scrapping.isEmpty()) ? View.GONE : View.VISIBLE);

        // The problem text is set even when the view is hidden.
        binding.itemProblem.setVisibility(item.isProblem() ? View.VISIBLE : View.GONE);
        binding.itemProblem.setText(item.getProblemDescription());
    }
}
