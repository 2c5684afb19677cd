/*
 * Contract for a record that loads its fields from a database cursor or a JSON object and can turn
 * itself back into JSON.
 */
package pl.com.rennemex.android.pwsk.database;

import android.database.Cursor;

import org.json.JSONObject;

public interface DatabaseRecord {

    void setFields(Cursor cursor);
    void setFields(JSONObject jsonObject);
    JSONObject toJSON(String comment);
    boolean isNullPwskRef();
    void clear();
    void copyFields(Object rec);

}
