/*
 * Lists the items of the document held in DocumentContext in a RecyclerView, formatting each row
 * and highlighting the selected one. The constructor loads the rows on a single background thread
 * with one joined query, fills the list and counts items with zero or negative quantity. Meanwhile
 * it sends progress messages through the given handler: one per row built from text[0] and the
 * article name, then text[1] once loading ends. onBindViewHolder builds a row's texts, visibility,
 * colours and background from the item, the document type and the user's price permission. The
 * selected row index is stored in position, and setPosition rebinds the rows whose selection
 * changed.
 */
package pl.com.rennemex.android.pwsk.toolroom.document;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.BaseRunnable;
import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ExchangeReasonModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;
import pl.com.rennemex.android.pwsk.toolroom.model.QuantityOutsideModel;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolCardModel;

public class DocumentItemsListAdapter extends RecyclerView.Adapter<DocumentItemsListAdapter.DocumentItemsViewHolder> {
    public static class DocumentItemsViewHolder extends RecyclerView.ViewHolder {
        /**
         * The layout inflated for every row in onCreateViewHolder.
         */
        public static final int layoutID = pl.com.rennemex.android.pwsk.toolroom.R.layout.document_item_row;
        /**
         * Hides the base ViewHolder field of the same name. The row backgrounds are set on this
         * LinearLayout, which is found by id.
         */
        private final LinearLayout itemView;
        private final TextView docData;
        private final TextView itemName;
        private final TextView itemData;
        private final TextView paramsOptional;
        private final TextView params;
        private final TextView problemDescription;

        public DocumentItemsViewHolder(View view) {
            super(view);
            this.itemView = view.findViewById(pl.com.rennemex.android.pwsk.toolroom.R.id.item_row);
            this.docData = view.findViewById(pl.com.rennemex.android.pwsk.toolroom.R.id.item_doc_data);
            this.itemName = view.findViewById(pl.com.rennemex.android.pwsk.toolroom.R.id.item_name);
            this.itemData = view.findViewById(pl.com.rennemex.android.pwsk.toolroom.R.id.item_data);
            this.paramsOptional = view.findViewById(pl.com.rennemex.android.pwsk.toolroom.R.id.item_params_optional);
            this.params = view.findViewById(pl.com.rennemex.android.pwsk.toolroom.R.id.item_params);
            this.problemDescription = view.findViewById(pl.com.rennemex.android.pwsk.toolroom.R.id.item_problem);
        }
    }

    private final Context context;
    /**
     * Only the constructor's background task adds to this list; no method removes entries.
     */
    private final List<DocumentItemModel> list = new ArrayList<>();
    /**
     * Index of the selected row, or NO_POSITION when nothing is selected. It decides which
     * background variant a row gets.
     */
    private int position = RecyclerView.NO_POSITION;
    /**
     * Number of loaded rows whose di_quantity is zero or below; for quantities 2, 0 and -1 it is
     * 2. It is not updated after loading.
     */
    private int zeroQuantityCount = 0;

    /**
     * The text array must hold at least two entries: text[0] is used for each row and text[1] once
     * loading ends.
     */
    public DocumentItemsListAdapter(Context context, Handler handler, int[] text) {
        this.context = context;
        Executors.newSingleThreadExecutor().execute(new BaseRunnable(handler) {
            @Override
            public void run() {
                super.run();
                // Left joins go from the item to the warehouse quantity, then the card detail,
                // then the card header, so an item with no matching row is still returned. Only
                // the current document's items are read, newest _id first.
                try (Cursor cursor = Database.getInstance().getReadableDatabase().rawQuery(
                        "select * from document_items"
                                + " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)"
                                + " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)"
                                + " left join tool_card_headers on (tch_pwsk=tcd_card_master)"
                                + " where (di_document=?)"
                                + " order by _id desc",
                        new String[]{DocumentContext.getDocumentPwskRef()})) {
                    // With an empty result the loop is skipped, but the final text[1] message is
                    // still sent.
                    if ((cursor != null) && cursor.moveToFirst()) {
                        do {
                            final DocumentItemModel documentItemModel = new DocumentItemModel(cursor);
                            sendMessage(text[0], documentItemModel.getDocItemCardMaster().getName());
                            // ArrayList.add always returns true, so every loaded row is checked
                            // against zero.
                            if (list.add(documentItemModel)) {
                                // The zero check reads the raw di_quantity column rather than the
                                // model's quantity.
                                if (PwskFunction.toBigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("di_quantity"))).compareTo(BigDecimal.ZERO) <= 0) {
                                    zeroQuantityCount++;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    sendMessage(text[1]);
                }
            }
        });
    }

    @NonNull
    @Override
    public DocumentItemsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new DocumentItemsViewHolder(LayoutInflater.from(parent.getContext()).inflate(DocumentItemsViewHolder.layoutID, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentItemsViewHolder holder, int position) {
        final DocumentItemModel documentItemModel = list.get(position);
        if (documentItemModel != null) {
            final ArticleHeaderModel documentItemCardMaster = documentItemModel.getDocItemCardMaster();
            final ArticleDetailsModel documentItemCardItem = documentItemModel.getDocItemCardItem();

            holder.itemName.setText(documentItemCardMaster.getName());
            // Joins index, inventory number and serial number with '/'. For example "A1", "" and
            // "S9" give "A1//S9". The line is hidden only when all three parts are empty.
            holder.itemData.setText(documentItemCardMaster.getIndex() + '/'
                    + documentItemCardItem.getInventoryNumber() + '/'
                    + documentItemCardItem.getSerialNumber());
            holder.itemData.setVisibility((documentItemCardMaster.getIndex().isEmpty()
                    && documentItemCardItem.getInventoryNumber().isEmpty()
                    && documentItemCardItem.getSerialNumber().isEmpty()) ? View.GONE : View.VISIBLE);

            // Source details are shown only for ZWS, ZW and PRZ documents; other types hide this
            // line.
            if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZWS
                    || DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW
                    || DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_PRZ) {
                holder.docData.setVisibility(View.VISIBLE);

                // Looks up the item's outside-quantity record each time the row is bound.
                final QuantityOutsideModel quantityModel = new QuantityOutsideModel(
                        documentItemModel.getQuantityOutsideRef(Database.getInstance().getWritableDatabase()));

                // Joins the contractor, place, order and cost-center references with "/". The last
                // argument is true only for ZW documents.
                final String docData = ToolCardModel.buildSourceName(
                        new long[]{
                                quantityModel.getContractorRef(),
                                quantityModel.getPlaceRef(),
                                quantityModel.getOrderRef(),
                                quantityModel.getCostCenterRef()},
                        "/",
                        DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW);
                holder.docData.setText(docData);
            } else {
                holder.docData.setVisibility(View.GONE);
            }

            /* Quantity */
            final BigDecimal quantity = documentItemModel.getQuantity();

            // Unique articles show no quantity. Otherwise the quantity is written in plain form
            // with a comma, so 2.50 becomes "2,50".
            final String qString = documentItemCardMaster.isUnique() ? "" : quantity.toPlainString().replace(".", ",");

            /* Disposal or exchange */
            final String disposalOrExchange = documentItemModel.isLiquidate() ? "(L)" : "";

            /* Price */
            final String priceString;
            // The price appears only with the price-preview permission, with two decimals and a
            // comma, so 12.5 becomes "12,50". An editable price shows the item's own price;
            // otherwise the card item's price is shown.
            if (UserContext.getPermission().isPricePreview()) {
                final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                decimalFormatSymbols.setDecimalSeparator(',');
                final DecimalFormat decimalFormat = new DecimalFormat("#0.00", decimalFormatSymbols);
                priceString = decimalFormat.format(DocumentContext.isPriceEditable() ? documentItemModel.getPrice() : documentItemCardItem.getPrice());
            } else {
                priceString = "";
            }

            // A two-space gap follows the quantity and marker only if one of them is present. A
            // gap follows the price only if the price is present.
            final boolean isEmptyParam = (qString.isEmpty() && disposalOrExchange.isEmpty());
            final SpannableStringBuilder params = new SpannableStringBuilder();
            params.append(qString)
                    .append(disposalOrExchange)
                    .append(isEmptyParam ? "" : "  ")
                    .append(priceString)
                    .append(priceString.isEmpty() ? "" : "  ")
                    .append(new LocationModel(documentItemModel.getDestinationLocationRef()).toString());
            if (params.length() > 0) {
                // Bolds just the quantity and the "(L)" marker. For example "3(L)" bolds
                // characters 0 to 4; when both are empty, the span has zero length.
                params.setSpan(new StyleSpan(Typeface.BOLD), 0, qString.length() + disposalOrExchange.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.params.setText(params, TextView.BufferType.SPANNABLE);
            holder.params.setVisibility((params.length() > 0) ? View.VISIBLE : View.GONE);

            /* Parameters below */
            final String tempDateString;
            // Chooses in order: the return date if the article needs one, else the maturity date,
            // else the status for ZW and ZWS documents, else nothing. A stored -1 means no date,
            // which gives an empty string.
            if (DocumentContext.isReturnDateRequired(documentItemCardMaster)) {
                tempDateString = (documentItemModel.getReturnDate() != -1L) ? PwskFunction.millisecondsToDateString(documentItemModel.getReturnDate()) : "";
            } else if (DocumentContext.isMaturityDateRequired()) {
                tempDateString = (documentItemModel.getMaturityDate() != -1) ? PwskFunction.millisecondsToDateString(documentItemModel.getMaturityDate()) : "";
            } else if (DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZW || DocumentContext.getDocumentType() == ToolroomConstant.DOCUMENT_TYPE_ZWS) {
                tempDateString = new StatusModel(documentItemModel.getStatusRef()).toString();
            } else {
                tempDateString = "";
            }

            /* Disposal or Exchange reason */
            final String tempString = documentItemModel.isLiquidate() ? new ExchangeReasonModel(documentItemModel.getLiquidateReasonRef()).toString() : "";

            /* Set parameters below */
            final String paramsOptional = tempDateString + '/' + tempString;
            // The two parts are always joined with '/', so an empty date with a reason "R" shows
            // "/R". The line is hidden only when both parts are empty.
            holder.paramsOptional.setText(paramsOptional);
            holder.paramsOptional.setVisibility((tempDateString.isEmpty() && tempString.isEmpty()) ? View.GONE : View.VISIBLE);

            /* Problem description */
            holder.problemDescription.setVisibility(documentItemModel.isProblem() ? View.VISIBLE : View.GONE);
            // The problem text is always set; the line above decides whether it is visible.
            holder.problemDescription.setText(documentItemModel.getProblemDescription());

            /* Text color */
            holder.itemName.setTextColor(ContextCompat.getColor(context, (documentItemModel.isProblem())
                    ? R.color.pwsk_color_text_problem
                    : R.color.pwsk_color_text_default
            ));

            /* Document's item row select */
            holder.itemView.setBackgroundResource(position == getPosition()
                    ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_standard_selected
                    : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_standard_standard_default);
            // Always overwrites the background set just above. A positive quantity gets the
            // accepted style, and zero or a negative quantity gets the null style, each in a
            // selected variant for the selected row.
            if (quantity.compareTo(BigDecimal.ZERO) > 0) {
                holder.itemView.setBackgroundResource(position == getPosition()
                        ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_accepted_selected
                        : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_accepted);
            } else {
                holder.itemView.setBackgroundResource(position == getPosition()
                        ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null_selected
                        : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getZeroQuantityCount() {
        // Reflects only the rows counted when the constructor's load ran.
        return zeroQuantityCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Setting the same position does nothing. Otherwise the previously and newly selected rows
        // are rebound so their backgrounds are updated.
        if (getPosition() != position) {
            final int previousPosition = getPosition();
            this.position = position;
            if (previousPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(previousPosition);
            }
            notifyItemChanged(position);
        }
    }

    public DocumentItemModel getDocumentItem(int position) {
        // Returns null while no row is selected; otherwise it returns the item at the given index,
        // whichever row is selected.
        return getPosition() == RecyclerView.NO_POSITION ? null : list.get(position);
    }
}
