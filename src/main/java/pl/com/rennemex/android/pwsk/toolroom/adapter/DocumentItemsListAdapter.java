/*
 * Loads the rows of the current document from the local database on a background thread and shows
 * them in a RecyclerView, one colored row per item. The constructor starts the query and returns
 * at once. The list and the zero-quantity counter fill later, and message 3108 goes out through
 * the handler-backed runnable when loading ends. After that the caller can rely on getItemCount
 * and getZeroQuantityCount. Rows are styled by quantity and by the single selected position, which
 * setPosition changes and getDocumentItem reads.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.BaseRunnable;
import pl.com.rennemex.android.pwsk.PwskFunction;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemRowBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;

public class DocumentItemsListAdapter extends RecyclerView.Adapter<DocumentItemViewHolder> {

    /**
     * Used when binding rows, for text colors and passed on to each holder.
     */
    private final Context context;
    private final List<DocumentItemModel> list = new ArrayList<>();
    /**
     * Index of the selected row, or NO_POSITION when nothing is selected; onBindViewHolder
     * compares every bound row against it.
     */
    private int position = RecyclerView.NO_POSITION;
    /**
     * Number of loaded rows whose di_quantity is zero or negative; for quantities 2, 0 and -1 it
     * ends at 2.
     */
    private int zeroQuantityCount = 0;

    public DocumentItemsListAdapter(final Context context, final Handler handler) {
        this.context = context;

        // The query runs on its own single-thread executor so the database read stays off the UI
        // thread; until the message is sent the list may be empty or partly filled.
        Executors.newSingleThreadExecutor().execute(new BaseRunnable(handler) {
            @Override
            public void run() {
                super.run();

                // The left joins link each item to its warehouse quantity, then the tool card
                // detail, then the card header, and keep items whose links are missing; only items
                // of the document from DocumentContext are read, highest _id first, and
                // try-with-resources closes the cursor.
                try (Cursor cursor = Database.getInstance().getReadableDatabase().rawQuery(
                        "select *" +
                                " from document_items" +
                                " left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse)" +
                                " left join tool_card_details on (tcd_pwsk_ref=qw_card_item)" +
                                " left join tool_card_headers on (tch_pwsk=tcd_card_master)" +
                                " where (di_document=?)" +
                                " order by _id desc",
                        new String[]{DocumentContext.getDocumentPwskRef()})) {

                    // moveToFirst is false for an empty result, so no rows are added, but the
                    // ready message below is still sent.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            final DocumentItemModel model = new DocumentItemModel(cursor);

                            if (list.add(model)) {
                                // Reads the raw di_quantity column rather than the model, so a
                                // value of 0 or below counts as zero quantity.
                                if (PwskFunction.toBigDecimal(cursor.getString(cursor.getColumnIndexOrThrow("di_quantity"))).compareTo(BigDecimal.ZERO) <= 0) {
                                    zeroQuantityCount++;
                                }
                            }
                        }
                        while (cursor.moveToNext());
                    }

                    // list ready
                    sendMessage(3108);
                }
            }
        });
    }

    @NonNull
    @Override
    public DocumentItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        return new DocumentItemViewHolder(DocumentItemRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentItemViewHolder holder, final int position) {

        final DocumentItemModel model = list.get(position);

        if (model != null) {
            holder.setViewData(context, model);

            // Items the model marks as a problem get the problem text color; all others get the
            // default color.
            holder.getBinding().itemName.setTextColor(ContextCompat.getColor(context, model.isProblem()
                    ? R.color.pwsk_color_text_problem
                    : R.color.pwsk_color_text_default));

            holder.itemView.setBackgroundResource(position == getPosition()
                    ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_standard_selected
                    : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_standard_standard_default);

            // A positive quantity gets the accepted background and zero or negative gets the null
            // one, each in a selected variant when this row is the current position.
            if (model.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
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
        return zeroQuantityCount;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Setting the current position again does nothing. Otherwise the rows at the previous and the
     * new position are rebound.
     */
    public void setPosition(int position) {
        if (getPosition() != position) {
            final int previous = getPosition();
            this.position = position;
            // NO_POSITION is not a row index, so there is no previous row to rebind when nothing
            // was selected before.
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
        }
    }

    public DocumentItemModel getDocumentItem(int position) {
        // Returns null while no row is selected; otherwise it returns the item at the index passed
        // in.
        return getPosition() == RecyclerView.NO_POSITION ? null : list.get(position);
    }
}
