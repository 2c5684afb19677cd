/*
 * A filtering cursor adapter for choosing a location. It serves as its own FilterQueryProvider,
 * and each query goes to a LocationCursorProvider that the chosen constructor configures. The
 * first constructor searches the user's warehouse and excludes nothing. The second uses the
 * current document's target warehouse, or the user's warehouse when that is zero, and excludes one
 * location id. Both constructors start an initial filter with a null constraint to load the list.
 * Each row is shown as the LocationModel's toString.
 */
package pl.com.rennemex.android.pwsk.toolroom.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;

import pl.com.rennemex.android.pwsk.PwskViewBindingCursorAdapter;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.document.DocumentContext;
import pl.com.rennemex.android.pwsk.toolroom.model.LocationModel;

public class LocationCursorAdapter extends PwskViewBindingCursorAdapter implements FilterQueryProvider {

    private final LocationCursorProvider cursorProvider;

    /**
     * Location selection within the user's warehouse
     */
    public LocationCursorAdapter(Context context, boolean isLocationOfUserType) {
        super(context);
        // The exclude id "0" makes the provider use the query variant without an exclusion.
        cursorProvider = new LocationCursorProvider(UserContext.getWarehouse().getPwskRef(), "0", isLocationOfUserType);
        setFilterQueryProvider(this);
        // A null constraint reaches runQuery and the provider treats it as empty text, which loads
        // every location that matches.
        getFilter().filter(null);
    }


    /**
     * Location selection for the current document, excluding the given location
     */
    public LocationCursorAdapter(Context context, long _locId) {
        super(context);
        int type;
        // When the document's target warehouse is 0, the user's warehouse is used instead. The
        // user-type flag is true only for document types 1, 2, 5 and 23.
        cursorProvider = new LocationCursorProvider(DocumentContext.getDocument().getWarehouseToRef() == 0L ? UserContext.getWarehouse().getPwskRef() : DocumentContext.getDocument().getWarehouseToRef(),
                Long.toString(_locId),
                (type = DocumentContext.getDocumentType()) == 1 || type == 2 || type == 5 || type == 23);
        setFilterQueryProvider(this);
        getFilter().filter(null);
    }


    @Override
    public void bindView(@NonNull View view, @NonNull Context context, @NonNull Cursor cursor) {

        TextView tv = (TextView) view;
        // convertToString is reused here, so the displayed text and the text the filter inserts
        // are the same.
        tv.setText(convertToString(cursor));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        LocationModel model = new LocationModel(cursor);
        return model.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        return cursorProvider.runQuery(constraint);
    }


}
