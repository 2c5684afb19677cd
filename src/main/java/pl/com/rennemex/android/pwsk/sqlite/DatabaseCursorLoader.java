/*
 * Loads a cursor for a CursorAdapter on the loader's background thread, taking it from a supplied
 * DatabaseCursorInterface instead of a content-provider query. getInstance creates the loader and
 * stores the interface. loadInBackground then fetches the cursor, forces the query to run, and
 * registers a ForceLoadContentObserver, so a change notification on the cursor starts a reload.
 */
package pl.com.rennemex.android.pwsk.sqlite;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Cursor preloader for CursorAdapter
 */
public class DatabaseCursorLoader extends CursorLoader {

    //------------------------------------
    // member fields
    //------------------------------------

    private final Loader<Cursor>.ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();
    /**
     * Set only by getInstance; while it is null, loadInBackground returns null.
     */
    private DatabaseCursorInterface cursorInterface = null;

    //------------------------------------
    // private constructors
    //------------------------------------

    /********************************************************************/
    private DatabaseCursorLoader(Context context) {
        // Private, so callers have to use getInstance, which pairs the loader with its cursor
        // source.
        super(context);
    }
    /********************************************************************/

    //------------------------------------
    // public methods
    //------------------------------------

    /********************************************************************/
    public static DatabaseCursorLoader getInstance(Context context, DatabaseCursorInterface cursorInterface) {
        DatabaseCursorLoader loader = new DatabaseCursorLoader(context);
        loader.cursorInterface = cursorInterface;
        return loader;
    }
    /********************************************************************/
    @Override
    @SuppressWarnings("ConstantConditions")
    public Cursor loadInBackground() {
        Cursor cursor = (cursorInterface == null) ? null : cursorInterface.getCursor();
        // force the query to run (errors are ignored), then register the observer
        if (cursor != null) {
            // getCount makes the query fill its window here on the background thread instead of
            // later on the UI thread when the adapter first reads it.
            try { cursor.getCount(); } catch (Exception e) { /* ignore */ }
            // When the observer is notified, the loader reloads through its content-changed path.
            cursor.registerContentObserver(contentObserver);
        }
        return cursor;
    }
    /********************************************************************/

}
