/*
 * Lists ExchangeReasonModel rows as text: bindView and convertToString both build the model from
 * the cursor's current row and use its toString. The adapter serves as its own filter query
 * provider, so each constraint reaches runQuery, which asks a new ExchangeReasonCursorProvider for
 * the cursor.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.model.ExchangeReasonModel;

public class ExchangeReasonCursorAdapter extends PwskViewBindingCursorAdapter implements FilterQueryProvider {

    public ExchangeReasonCursorAdapter(Context context) {
        super(context);
        setFilterQueryProvider(this);
        // Runs the first query with a null constraint right after registration, so runQuery must
        // accept null.
        getFilter().filter(null);
    }

    @Override
    public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {

        TextView tv = (TextView) view;
        tv.setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        ExchangeReasonModel model = new ExchangeReasonModel(cursor);
        return model.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        ExchangeReasonCursorProvider provider = new ExchangeReasonCursorProvider();
        return provider.runQuery(constraint);
    }
}
