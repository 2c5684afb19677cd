/*
 * CursorAdapter that starts with no cursor, inflates the popup-item row for each entry and also
 * acts as the list's item-click listener. Each click records the clicked position and row id for
 * callers to read later; both start at -1, meaning no click yet. setLastClickedId lets callers
 * reset or preset the id, while the position changes only through a click.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.databinding.PwskPopupItemBinding;

public class PwskViewBindingCursorAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {

    public PwskViewBindingCursorAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        PwskPopupItemBinding binding = PwskPopupItemBinding.inflate(LayoutInflater.from(context), parent, false);
        return binding.getRoot();
    }

    /**
     * Empty, so rows keep the layout's default content unless a subclass overrides it.
     */
    @Override
    public void bindView(@NonNull View view, Context context, Cursor cursor) {
    }

    private long lastClickedId = -1;
    private int lastClickedPosition = -1;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.lastClickedPosition    = position;
        this.lastClickedId          = id;
    }

    public long getLastClickedId() {
        return lastClickedId;
    }
    public void setLastClickedId(long lastClickedId) {
        this.lastClickedId = lastClickedId;
    }
    public int getLastClickedPosition() {
        return lastClickedPosition;
    }
}
