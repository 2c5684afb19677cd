/*
 * Shows the rows of a document-buffer cursor in an approval list. newView inflates a
 * DocumentApprovalRowBinding and keeps it in the root view's tag, and bindView later reads it
 * back. For each row, bindView builds a DocumentBufferModel from the cursor and fills in the
 * source warehouse and a number/date/accepted line. It then runs a second query for that buffer's
 * items to show the item count and quantity totals, so every bind reads the database. The
 * background depends on the accepted flag and on whether the row's cursor position equals
 * getPosition() from the base adapter.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.math.BigDecimal;

import pl.com.rennemex.android.pwsk.PwskCursorAdapter;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.R;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.databinding.DocumentApprovalRowBinding;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferItemModel;
import pl.com.rennemex.android.pwsk.toolroom.model.DocumentBufferModel;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public final class DocumentsApprovalCursorAdapter extends PwskCursorAdapter {

    private static final String TAG = DocumentsApprovalCursorAdapter.class.getSimpleName();

    public DocumentsApprovalCursorAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View newView(@NonNull Context context, @NonNull Cursor cursor, @NonNull ViewGroup parent) {
        DocumentApprovalRowBinding view = DocumentApprovalRowBinding.inflate(LayoutInflater.from(context), parent, false);
        View root = view.getRoot();
        // The binding is kept in the tag so that recycled views skip the layout lookup. bindView
        // does nothing for a view whose tag is null.
        root.setTag(view);
        return root;
    }

    @Override
    public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {
        DocumentApprovalRowBinding viewHolder = (DocumentApprovalRowBinding) view.getTag();
        if (viewHolder != null) {
            DocumentBufferModel model = new DocumentBufferModel(cursor);

            WarehouseModel warehouse = new WarehouseModel(model.getSourceWarehouseRef());

            viewHolder.documentBufferSource.setText(warehouse.toString());

            // With number 12 and date D this gives "12/D  " plus the accepted label, and the label
            // appears only when the buffer is accepted. Otherwise the text ends with the two
            // spaces.
            String httext = String.valueOf(model.getNumber()) +
                    "/" +
                    model.getDate() +
                    "  " +
                    (model.isAccepted() ? context.getString(R.string.document_buffer_accepted) : "");

            viewHolder.documentBufferId.setText(httext);

            // The field is cleared first so a recycled row never keeps the previous row's totals
            // if the items query fails before the new text is set.
            viewHolder.documentBufferItems.setText(null);
            SQLAccess sqlAccess = new SQLAccess(Database.getReadable());
            // The items query is keyed by this buffer's reference string. Try-with-resources
            // closes the cursor at the end of each bind.
            try (Cursor itemsCursor = sqlAccess.rawQuery(TAG,"select * from documents_buffer_items where dbufi_document_ref=?",
                    new String[]{model.getPwskRefString()})) {
                int count = 0;
                // Two separate sums are kept: the original quantities and the current quantities.
                // An empty result leaves count 0 and both sums at zero, which shows as "0/0".
                BigDecimal qtyo = BigDecimal.ZERO;
                BigDecimal qty = BigDecimal.ZERO;
                if (itemsCursor.moveToFirst()) {
                    do {
                        // Each step builds a model from the same cursor row for each quantity. For
                        // example, items with origin 2 and 3 and current 1 and 3 give a count of 2
                        // and the text "5/4".
                        qtyo = qtyo.add(new DocumentBufferItemModel(itemsCursor).getQuantityOrigin());
                        qty = qty.add(new DocumentBufferItemModel(itemsCursor).getQuantity());
                        ++count;
                    } while (itemsCursor.moveToNext());
                }
                String html = context.getString(R.string.document_buffer_items) +
                        ": " +
                        count +
                        "  " +
                        context.getString(R.string.document_buffer_quantity) +
                        ": " +
                        qtyo.toPlainString() + "/" + qty.toPlainString();
                viewHolder.documentBufferItems.setText(html);
            }

            // The row counts as selected when its cursor position equals the adapter's stored
            // position. That choice and the accepted flag together pick one of four drawables.
            viewHolder.documentBufferView.setBackgroundResource(getPosition() == cursor.getPosition() ?
                    (model.isAccepted() ? R.drawable.shape_item_accepted_selected : R.drawable.shape_item_standard_selected) :
                    (model.isAccepted() ? R.drawable.shape_item_accepted : R.drawable.shape_item));
        }
    }
}
