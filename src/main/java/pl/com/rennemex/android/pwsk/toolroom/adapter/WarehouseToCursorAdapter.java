/*
 * Offers a filterable text list of target warehouses. Only warehouses whose wh_pwsk_ref appears in
 * the list built by UserContext are shown, optionally narrowed by a description substring. The
 * constructor makes the adapter its own query provider and filters with null, so the first cursor
 * holds every allowed warehouse. Row text and converted text both come from WarehouseModel's
 * toString.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import pl.com.rennemex.android.pwsk.CustomCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.Database;
import pl.com.rennemex.android.pwsk.toolroom.model.WarehouseModel;

public class WarehouseToCursorAdapter extends CustomCursorAdapter implements FilterQueryProvider {

    public WarehouseToCursorAdapter(Context context) {
        super(context);

        setFilterQueryProvider(this);
        getFilter().filter(null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return new WarehouseModel(cursor).toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {

        // Null and empty constraints both select the query without the description condition.
        final String text = (constraint == null ? "" : constraint.toString());

        final String query;
        final String[] args;
        if (text.isEmpty()) {
            // WAREHOUSE_TO_REFS is a text placeholder, not a bound argument; it is replaced before
            // the query runs.
            query = "select * from warehouses where (wh_pwsk_ref in (WAREHOUSE_TO_REFS)) order by wh_description";
            args = null;
        } else {
            query = "select * from warehouses where (wh_pwsk_ref in (WAREHOUSE_TO_REFS)) and (wh_description like ?) order by wh_description";
            args = new String[]{"%" + text + "%"};
        }

        // The reference list is rebuilt on every query and pasted into the SQL text, so its result
        // must be valid inside the in (...) parentheses. Only the description pattern is bound
        // through args.
        return Database.getInstance().getReadableDatabase().rawQuery(query.replace("WAREHOUSE_TO_REFS", UserContext.buildWarehousesToRefsList()), args);
    }
}
