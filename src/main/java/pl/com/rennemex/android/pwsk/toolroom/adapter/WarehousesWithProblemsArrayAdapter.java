/*
 * Builds, once in the constructor, a popup list with one line per warehouse, "description:
 * documents/items", covering documents flagged as problems or having problem items. The query
 * yields one row per such document ordered by warehouse, and the loop sums rows until the
 * warehouse ref changes, then emits that warehouse's line. bindView only copies the prepared span
 * into the popup item.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.ArrayList;

import pl.com.rennemex.android.pwsk.PwskViewBindingArrayAdapter;
import pl.com.rennemex.android.pwsk.R;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.databinding.PwskPopupItemBinding;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;

public class WarehousesWithProblemsArrayAdapter extends PwskViewBindingArrayAdapter<SpannableStringBuilder> {
    private final String TAG = WarehousesWithProblemsArrayAdapter.class.getSimpleName();

    public WarehousesWithProblemsArrayAdapter(final Context context) {
        super(context, new ArrayList<>());

        SQLAccess sqlAccess = new SQLAccess(Database.getReadable());

        // The WHERE clause runs before grouping, so count(di_pwsk_ref) counts every item of a
        // document that is itself flagged, but only the flagged items of an unflagged one; a
        // flagged document with no items gives one row with count 0.
        try (Cursor cursor = sqlAccess.rawQuery(TAG, "select wh_description,doc_warehouse,doc_pwsk_ref,count(di_pwsk_ref) from documents left join document_items on (doc_pwsk_ref=di_document) left join warehouses on (wh_pwsk_ref=doc_warehouse) where (doc_problem=1) or (di_problem=1) group by doc_pwsk_ref order by doc_warehouse",
                                                null)) {
            if (cursor.moveToFirst()) {
                // One entry per warehouse: documents with problems / their items
                int problemsCnt = 0;
                int totalCnt = 0;
                long warehouseRef = 0;
                String previousDescription = "";
                do {
                    String warehouseDescription = cursor.getString(cursor.getColumnIndexOrThrow("wh_description"));

                    long warehouseReference = cursor.getLong(cursor.getColumnIndexOrThrow("doc_warehouse"));
                    // A line is emitted when the warehouse ref changes; the rows come ordered by
                    // warehouse. The first row, with ref still 0, emits nothing.
                    if ((warehouseRef != 0) && (warehouseRef != warehouseReference)) {
                        // Uses the previous row's description, since the current row already
                        // belongs to the next warehouse and is counted after the reset.
                        SpannableStringBuilder item = new SpannableStringBuilder().append(previousDescription).append(": ").append(Integer.toString(problemsCnt)).append("/").append(Integer.toString(totalCnt));
                        item.setSpan(new StyleSpan(Typeface.BOLD), 0, previousDescription.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        add(item);

                        problemsCnt = 0;
                        totalCnt = 0;
                    }

                    // Each row is one document: rows (warehouse A, doc1, 2), (A, doc2, 0), (B,
                    // doc3, 1) produce "A: 2/2" and then "B: 1/1".
                    problemsCnt++;
                    totalCnt += cursor.getLong(3);

                    warehouseRef = warehouseReference;
                    previousDescription = warehouseDescription;
                    // The loop ends only here, after flushing the last warehouse's totals with the
                    // current row's description.
                    if (!cursor.moveToNext()) {
                        SpannableStringBuilder item = new SpannableStringBuilder().append(warehouseDescription).append(": ").append(Integer.toString(problemsCnt)).append("/").append(Integer.toString(totalCnt));
                        item.setSpan(new StyleSpan(Typeface.BOLD), 0, warehouseDescription.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        add(item);
                        break;
                    }
                } while (true);
            } else {
                // With no problem rows the list holds a single entry taken from the
                // pwsk_empty_list string.
                String description = context.getString(R.string.pwsk_empty_list);
                SpannableStringBuilder item = new SpannableStringBuilder().append(description);
                item.setSpan(new StyleSpan(Typeface.BOLD), 0, description.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                add(item);
            }
        }
    }

    @Override
    public void bindView(PwskPopupItemBinding view, SpannableStringBuilder source) {
        // A null item leaves the binding's current text untouched.
        if (source != null) {
            view.popupItem.setText(source, TextView.BufferType.SPANNABLE);
        }
    }
}
