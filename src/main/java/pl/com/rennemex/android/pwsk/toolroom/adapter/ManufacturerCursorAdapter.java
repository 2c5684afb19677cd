/*
 * Shows manufacturer rows as text: each row of the cursor becomes a ToolManufacturerModel whose
 * toString goes into the row's TextView. Acting as its own filter query provider, the adapter
 * sends every filter constraint to runQuery, which builds a ManufacturerCursorProvider for the
 * result cursor.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolManufacturerModel;

public class ManufacturerCursorAdapter extends PwskViewBindingCursorAdapter implements FilterQueryProvider {

    public ManufacturerCursorAdapter(Context context) {
        super(context);
        // Must come before the filter call below.
        setFilterQueryProvider(this);
        getFilter().filter(null);
    }

    @Override
    public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {

        // Rows must be TextViews, or this cast throws ClassCastException.
        TextView tv = (TextView) view;
        tv.setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        ToolManufacturerModel model = new ToolManufacturerModel(cursor);
        return model.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        ManufacturerCursorProvider provider = new ManufacturerCursorProvider();
        return provider.runQuery(constraint);
    }
}
