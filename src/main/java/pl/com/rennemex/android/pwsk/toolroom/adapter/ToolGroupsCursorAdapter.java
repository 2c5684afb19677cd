/*
 * Lists tool groups from the local database as plain text rows and filters them by a substring of
 * their description. The constructor registers the adapter as its own query provider and then runs
 * an empty filter, so the first cursor holds every group. Row text and the text a chosen entry
 * converts to both come from ToolGroupModel's toString, so the two always match.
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
import pl.com.rennemex.android.pwsk.toolroom.model.ToolGroupModel;

public class ToolGroupsCursorAdapter extends CustomCursorAdapter implements FilterQueryProvider {

    public ToolGroupsCursorAdapter(Context context) {
        super(context);

        setFilterQueryProvider(this);
        // A null constraint becomes an empty string in runQuery, which loads all groups sorted by
        // description.
        getFilter().filter(null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return new ToolGroupModel(cursor).toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        final SQLiteDatabase db = Database.getInstance().getReadableDatabase();
        final String text = (constraint == null ? "" : constraint.toString());

        // Typing "dri" binds "%dri%", which matches any description containing those letters.
        // SQLite LIKE ignores case for ASCII letters.
        return (text.isEmpty()
                ? db.rawQuery("select * from tool_groups order by tg_description", null)
                : db.rawQuery("select * from tool_groups where tg_description like ? order by tg_description", new String[]{"%" + text + "%"}));
    }
}
