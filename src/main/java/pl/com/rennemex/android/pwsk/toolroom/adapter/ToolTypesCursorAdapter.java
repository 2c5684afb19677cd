/*
 * Gives a filterable text list of tool types from the local database, sorted by description.
 * Calling setFilterQueryProvider(this) sends each filter request to runQuery, and filtering with
 * null at construction loads the unfiltered list. Both bindView and convertToString use
 * ToolTypeModel's toString, so a row shows the same text that a selection converts to.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import pl.com.rennemex.android.pwsk.CustomCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.ToolTypeModel;

public class ToolTypesCursorAdapter extends CustomCursorAdapter implements FilterQueryProvider {

    public ToolTypesCursorAdapter(Context context) {
        super(context);
        setFilterQueryProvider(this);
        // The initial filter passes null, which runQuery turns into an empty string and therefore
        // the full tool_types query.
        getFilter().filter(null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return new ToolTypeModel(cursor).toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        final SQLiteDatabase db = Database.getInstance().getReadableDatabase();
        final String text = (constraint == null ? "" : constraint.toString());

        // Text is bound as a parameter wrapped in % signs, so the filter matches anywhere in
        // tt_description; empty text skips the where clause.
        return (text.isEmpty()
                ? db.rawQuery("select * from tool_types order by tt_description", null)
                : db.rawQuery("select * from tool_types where tt_description like ? order by tt_description", new String[]{"%" + text + "%"}));
    }
}
