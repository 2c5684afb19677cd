/*
 * Cursor-backed adapter that inflates pwsk_popup_item rows and, when set as the list's item click
 * listener, remembers the last clicked row's position and id. Both stay -1 until a click. bindView
 * fills nothing, so rows show the layout exactly as inflated.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.cursoradapter.widget.CursorAdapter;

public class CustomCursorAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {

    private long id;
    private int position;

    public CustomCursorAdapter(Context context) {
        // Starts with no cursor and no flags, so it shows no rows until a cursor is supplied, for
        // example with swapCursor.
        super(context, null, 0);
        this.id = -1;
        this.position = -1;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.pwsk_popup_item, viewGroup, false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        setPosition(i);
        setId(l);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
