/*
 * Builds an in-memory list of the current document's items on a background thread at construction
 * and shows them in a RecyclerView. Names with a problem are tinted, and each row's background
 * depends on its quantity and on whether it is the highlighted row. The worker also counts items
 * of zero or negative quantity and, when done, sends DOCUMENT_ITEMS_LIST_BUILT to the given
 * handler. The adapter itself calls no notify method after loading. The highlighted row changes
 * through setPosition, which redraws only the rows affected.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.toolroom.ToolroomConstant;
import pl.com.rennemex.android.pwsk.PwskHandlerRunnable;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentItemRowBinding;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentItemModel;

/**
 * Lists the current document's items newest first (by _id descending), loaded once on a worker
 * thread.
 */
public class DocumentItemsRecyclerViewAdapter
        extends RecyclerView.Adapter<DocumentItemViewHolder> {

    private static final String TAG = "DocumentItemsRecyclerViewAdapter";

    /**
     * Only the loading worker writes this list; onBindViewHolder and getItemCount read it. It is
     * never cleared, so one adapter holds one load.
     */
    private final List<DocumentItemModel> list = new ArrayList<>();
    private final Context context;
    /**
     * Index of the highlighted row. NO_POSITION means no row is highlighted.
     */
    private int position = RecyclerView.NO_POSITION; // zmienna dla przechowywania pozycji podświetlonej pozycji listy
    /**
     * Counts the loaded items whose quantity is zero or negative. It is filled during loading, so
     * its value is complete only after message 1410.
     */
    private int zeroQuantityCount = 0;

    public DocumentItemsRecyclerViewAdapter(Context context, Handler handler) {
        super();

        this.context = context; // zmienna PRZEKAZYWANA do wnętrza adaptera (jako pole) - używana w funkcji onBindViewHolder

        // 1410 is sent in finally, so the handler hears that loading ended even when the query
        // throws.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Each adapter gets a new single-thread executor that runs this one load task, and the
        // constructor returns before any item is read.
        executorService.execute(new PwskHandlerRunnable(handler) {

            @Override
            public void run() {
                super.run();

                // The left joins keep every item of the document even when its warehouse quantity,
                // card details or card header row is missing. The document reference from
                // DocumentContext is the only bound argument. Try-with-resources closes the cursor
                // before the finally block sends the message.
                try (Cursor cursor = new SQLAccess(Database.getReadable()).rawQuery(
                             TAG,
                             "select * from document_items left join quantities_warehouse on (qw_pwsk_ref=di_quantity_warehouse) left join tool_card_details on (tcd_pwsk_ref=qw_card_item) left join tool_card_headers on (tch_pwsk=tcd_card_master) where (di_document=?) order by _id desc",
                             new String[] { DocumentContext.getDocumentPwskRef() })) {
                    // An empty result skips the loop and leaves the list and the count at zero;
                    // the finished message is still sent.
                    if (cursor.moveToFirst()) {
                        do {
                            DocumentItemModel item = new DocumentItemModel(cursor);
                            // ArrayList.add always returns true, so every loaded item is checked.
                            if (list.add(item)) {
                                // The count parses the raw di_quantity column, not the model's
                                // quantity.
                                String sQuantity = cursor.getString(cursor.getColumnIndexOrThrow("di_quantity"));
                                // Values parsed as 0, -1 and 2 raise the count by two; only a
                                // strictly positive amount is skipped.
                                BigDecimal quantity = PwskUtils.toBigDecimal(sQuantity);
                                if (quantity.compareTo(BigDecimal.ZERO) <= 0) {
                                    zeroQuantityCount++;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    sendMessage(ToolroomConstant.DOCUMENT_ITEMS_LIST_BUILT);
                }
            }
        });
    }

    @NonNull
    @Override
    public DocumentItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DocumentItemViewHolder(
                DocumentItemRowBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentItemViewHolder holder, int position) {

        DocumentItemModel item = list.get(position);
        if (item == null) {
            return;
        }

        // The row is filled first, so the colour and background set below are applied last.
        holder.setViewData(context, item);

        // The name turns to the problem colour when a resolution is pending or a problem is
        // flagged.
        if (item.isResolutionPending() || item.isProblem()) {
            holder.getBinding().itemName.setTextColor(ContextCompat.getColor(context, R.color.pwsk_color_text_problem));
        } else {
            holder.getBinding().itemName.setTextColor(ContextCompat.getColor(context, R.color.pwsk_color_text_default));
        }

        // The next branch always overrides this background. A positive quantity gives the accepted
        // shape, and zero or negative gives the null shape. The highlighted row uses the selected
        // variants.
        holder.itemView.setBackgroundResource(position == getPosition() ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_standard_selected : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_standard_standard_default);
        // Example: with row 2 highlighted, an item at index 2 with quantity 0 gets
        // shape_item_null_selected, and the same item at index 3 gets shape_item_null.
        if (item.getQuantity().compareTo(BigDecimal.ZERO) > 0) {
            holder.itemView.setBackgroundResource(position == getPosition() ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_accepted_selected : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_accepted);
        } else {
            holder.itemView.setBackgroundResource(position == getPosition() ? pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null_selected : pl.com.rennemex.android.pwsk.toolroom.R.drawable.shape_item_null);
        }
    }

    @Override
    public int getItemCount() {
        // This is zero until the worker adds items, and it grows while the worker runs.
        return list.size();
    }

    public int getZeroQuantityCount() {
        return zeroQuantityCount;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Both the previously highlighted position and the new position are redrawn by this call.
     */
    public void setPosition(int position) {
        // Example: moving from 3 to 5 redraws rows 3 and 5. The first highlight, from NO_POSITION
        // to 0, redraws only row 0, and setting the current value again redraws nothing.
        if (getPosition() != position) {
            int previous = getPosition();
            this.position = position;
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Returns null while no row is highlighted. Otherwise it returns the item at the given index,
     * which need not be the highlighted one.
     */
    public DocumentItemModel getDocumentItem(int position) {
        if (getPosition() == RecyclerView.NO_POSITION) {
            return null;
        }

        return list.get(position);
    }
}
