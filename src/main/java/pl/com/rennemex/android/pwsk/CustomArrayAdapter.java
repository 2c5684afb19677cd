/*
 * ArrayAdapter that shows each list value in the pwsk_popup_item row layout, with binding left to
 * the base class.
 */
package pl.com.rennemex.android.pwsk;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

    public CustomArrayAdapter(Context context, List<T> values) {
        super(context, R.layout.pwsk_popup_item, values);
    }
}
