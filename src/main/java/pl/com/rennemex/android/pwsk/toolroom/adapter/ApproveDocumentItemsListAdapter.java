/*
 * Shows the items of the document being approved in a RecyclerView, with one row that can be
 * highlighted. The constructor loads every documents_buffer_items row whose document reference
 * equals ApproveDocumentContext.getDocumentPwskRef(). It does this on a single-thread executor and
 * reports progress and completion through the given Handler. Binding then looks up each item's
 * warehouse quantity record, tool card detail and header on the binding thread to build the row
 * text. setPosition and getPosition keep the highlighted index, which picks the selected
 * background shapes and gates getDocumentBufferItem.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemRowBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.document.approval.ApproveDocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleDetailsModel;
import pl.com.rennemex.android.pwsk.toolroom.model.ArticleHeaderModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;

public class ApproveDocumentItemsListAdapter
        extends RecyclerView.Adapter<DocumentItemViewHolder> {

    private static final String TAG = "ApproveDocumentItemsListAdapter";

    private final Context context;
    /**
     * Filled only by the background load task in the constructor; nothing in this class removes
     * entries.
     */
    private final List<DocumentBufferItemModel> list = new ArrayList<>();
    /**
     * Index of the highlighted row, or NO_POSITION when none; onBindViewHolder compares it with
     * the bound position, and getDocumentBufferItem checks it.
     */
    private int position = RecyclerView.NO_POSITION;

    public ApproveDocumentItemsListAdapter(Context context, Handler handler) {
        super();

        this.context = context;

        // The constructor returns before any row is read, so getItemCount stays 0 until the task
        // has added the rows; the adapter itself issues no notify call after loading.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new PwskHandlerRunnable(handler) {

            @Override
            public void run() {
                super.run();

                // Sent before the query starts; DOCUMENTS_APPROVE_LIST_BUILT follows once the last
                // row has been added.
                sendMessage(ToolroomConstant.DOCUMENTS_APPROVE_LIST_PROGRESS);

                String[] selectionArgs = new String[] { Long.toString(ApproveDocumentContext.getDocumentPwskRef()) };

                // try-with-resources closes the cursor; if the query throws, the built message is
                // never sent.
                try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(TAG, "select * from documents_buffer_items where dbufi_document_ref=?", selectionArgs)) {
                    // moveToFirst is false on an empty result, so the list stays empty but the
                    // built message is still sent.
                    if (cursor.moveToFirst()) {
                        do {
                            list.add(new DocumentBufferItemModel(cursor));
                        } while (cursor.moveToNext());
                    }

                    sendMessage(ToolroomConstant.DOCUMENTS_APPROVE_LIST_BUILT);
                }
            }
        });
    }

    @NonNull
    @Override
    public DocumentItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocumentItemViewHolder(DocumentItemRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentItemViewHolder holder, int position) {
        // list.get throws for an out-of-range index; a null entry leaves the row unbound.
        DocumentBufferItemModel item = list.get(position);
        if (item == null) {
            return;
        }

        ArticleHeaderModel warehouseMaster = null;
        ArticleDetailsModel warehouseItem = null;

        // Runs one query per bind on the binding thread. The left joins still return a quantity
        // row that has no matching card detail or header, with those columns null. Only the first
        // row is used.
        try (
                Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(
                TAG,
                "select * from quantities_warehouse left join tool_card_details on (tcd_pwsk_ref=qw_card_item) left join tool_card_headers on (tch_pwsk=tcd_card_master) where qw_pwsk_ref=?",
                new String[]{Long.toString(item.getQuantityWarehouseRef())}
        )) {
            if (cursor.moveToFirst()) {
                warehouseMaster = new ArticleHeaderModel(cursor);
                warehouseItem = new ArticleDetailsModel(cursor);
            }
        }

        // When no quantity row matches, the method returns here and leaves the row's views as they
        // were.
        if (warehouseMaster == null) {
            return;
        }

        holder.getBinding().itemName.setText(warehouseMaster.getName());

        // Joined as index/inventory/serial and hidden only when all three are empty, so index A1
        // with the other two empty still shows "A1//".
        String itemData = warehouseMaster.getIndex() + "/" + warehouseItem.getInventoryNumber() + "/" + warehouseItem.getSerialNumber();
        holder.getBinding().itemData.setText(itemData);
        holder.getBinding().itemData.setVisibility((warehouseMaster.getIndex().isEmpty() && warehouseItem.getInventoryNumber().isEmpty() && warehouseItem.getSerialNumber().isEmpty()) ? View.GONE : View.VISIBLE);

        // Document source data, the optional parameters and the problem field are unused for
        // approval rows, so they are hidden and cleared on each bind.
        holder.getBinding().itemDocData.setVisibility(View.GONE);

        holder.getBinding().itemLocation.setVisibility(DocumentContext.isModuleLocationInstalled() ? View.VISIBLE : View.GONE);
        // The text is set even when the location view is hidden.
        holder.getBinding().itemLocation.setText(new LocationModel(item.getSourceLocationRef()).toString());

        // Decimal points become commas for display; an origin of 3 and a quantity of 2.5 give
        // "3/2,5".
        String quantityOrigin = item.getQuantityOrigin().toPlainString().replace(".", ",");
        String quantity = item.getQuantity().toPlainString().replace(".", ",");
        // Length of the "origin/quantity" prefix, so only that part is bold: for "3/2,5" it is 1 +
        // 1 + 3 = 5, and the target location appended after it stays normal weight.
        int quantitySectionSize = quantityOrigin.length() + 1 + quantity.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(quantityOrigin).append("/").append(quantity);
        if (DocumentContext.isModuleLocationInstalled()) {
            ssb.append("  ").append(new LocationModel(item.getTargetLocationRef()).toString());
        }
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, quantitySectionSize, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.getBinding().itemParams.setText(ssb, TextView.BufferType.SPANNABLE);
        holder.getBinding().itemParams.setVisibility(View.VISIBLE);

        holder.getBinding().itemParamsOptional.setText(null);
        holder.getBinding().itemParamsOptional.setVisibility(View.GONE);

        holder.getBinding().itemProblem.setText(null);
        holder.getBinding().itemProblem.setVisibility(View.GONE);

        holder.getBinding().itemName.setTextColor(ContextCompat.getColor(context, R.color.pwsk_color_text_default));
        // The accepted shape is applied first and replaced by the null shape when the original and
        // current quantities differ. compareTo treats 2.0 and 2.00 as equal, unlike equals. Each
        // shape has a selected variant for the highlighted row.
        holder.itemView.setBackgroundResource(position == getPosition() ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_accepted_selected : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_accepted);
        if (item.getQuantityOrigin().compareTo(item.getQuantity()) != 0) {
            holder.itemView.setBackgroundResource(position == getPosition() ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null_selected : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Both the previously highlighted position and the new position are redrawn by this call.
     */
    public void setPosition(int position) {
        // Passing the index that is already highlighted does nothing, so no redraw happens.
        if (getPosition() != position) {
            int previous = getPosition();
            this.position = position;
            // With no earlier highlight there is no old row to redraw.
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Returns null while no row is highlighted. Otherwise it returns the item at the given index,
     * which need not be the highlighted one; list.get throws if that index is out of range.
     */
    public DocumentBufferItemModel getDocumentBufferItem(int position) {
        if (getPosition() == RecyclerView.NO_POSITION) {
            return null;
        }

        return list.get(position);
    }
}
