package pl.com.rennemex.android.pwsk.sqlite;

import android.database.Cursor;

/**
 * Cursor delivery interface. used for DatabaseCursorLoader
 */
public interface DatabaseCursorInterface {

    //------------------------------------
    // public methods
    //------------------------------------

    /********************************************************************/
    Cursor getCursor();
    /********************************************************************/

}
