/*
 * A filtering cursor adapter for statuses that serves as its own FilterQueryProvider. The
 * constructor runs a filter with a null constraint to load the first list. Each query is handed to
 * a new StatusCursorProvider. Rows show the StatusModel's toString, and statuses marked as
 * blockade are shown in italic.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.model.StatusModel;

public class StatusCursorAdapter extends PwskViewBindingCursorAdapter implements FilterQueryProvider {

    public StatusCursorAdapter(Context context) {
        super(context);
        setFilterQueryProvider(this);
        getFilter().filter(null);
    }

    @Override
    public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {

        TextView tv = (TextView) view;
        tv.setText(convertToString(cursor));
        // The style is set on every bind, NORMAL or ITALIC, so a recycled view never keeps the
        // italic style of an earlier row.
        int style = new StatusModel(cursor).isBlockade() ? Typeface.ITALIC : Typeface.NORMAL;
        // The new typeface is derived from the view's current one with the chosen style, and the
        // same style is also passed to setTypeface.
        tv.setTypeface(Typeface.create(tv.getTypeface(), style), style);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        StatusModel model = new StatusModel(cursor);
        return model.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // A new provider is created for each query, so none is stored in the adapter.
        StatusCursorProvider provider = new StatusCursorProvider();
        return provider.runQuery(constraint);
    }
}
