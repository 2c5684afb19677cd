/*
 * Displays WHSGroupModel rows as text, one TextView per cursor row, filled from the model's
 * toString. With itself set as filter query provider, the adapter routes each constraint to
 * runQuery, where a new WHSGroupCursorProvider returns the cursor.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.model.WHSGroupModel;

public class WHSGroupCursorAdapter extends PwskViewBindingCursorAdapter implements FilterQueryProvider {

    public WHSGroupCursorAdapter(Context context) {
        super(context);
        setFilterQueryProvider(this);
        // Loads the first cursor with a null constraint; the provider must be set first for this
        // call to reach runQuery.
        getFilter().filter(null);
    }

    @Override
    public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {

        TextView tv = (TextView) view;
        tv.setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        WHSGroupModel model = new WHSGroupModel(cursor);
        return model.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        WHSGroupCursorProvider provider = new WHSGroupCursorProvider();
        return provider.runQuery(constraint);
    }
}
