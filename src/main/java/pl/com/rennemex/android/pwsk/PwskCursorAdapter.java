/*
 * A bare CursorAdapter that draws nothing itself and only keeps a selected position; setPosition
 * redraws the attached list when that position really changes.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public class PwskCursorAdapter extends CursorAdapter {

    /**
     * This is the selected row index, -1 until one is chosen. Only setPosition changes it, and
     * nothing here checks it against the cursor's row count.
     */
    private int position;

    public PwskCursorAdapter(Context context) {
        super(context, null, 0);
        // The cursor passed to super is null, so this starts at -1.
        position = getCursor() == null ? -1 : 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return null;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Notifies only on a real change, so setting the same position twice causes no redraw.
     */
    public void setPosition(int position) {
        if (getPosition() != position) {
            this.position = position;
            notifyDataSetChanged();
        }
    }
}
