/*
 * Maps an exchange reason between server JSON, an exchange_reasons table row and this object,
 * carrying a pwsk ref, inner ref and description. Data enters through a constructor or setFields
 * and reaches the table through sync, which updates the row whose er_pwsk_ref matches or inserts
 * one when none does. Unlike the document type, location and order models, delete here runs its
 * statement whatever the record id is.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.ExchangeReasonTable;

public class ExchangeReasonModel extends BaseModel implements ExchangeReasonTable {

    private final String TAG = "ExchangeReasonModel";

    public ExchangeReasonModel(long pwskRef) {
        super("select * from exchange_reasons where er_pwsk_ref=?", new String[]{Long.toString(pwskRef)});
    }

    public ExchangeReasonModel(JSONObject jsonObject) {

        super(jsonObject);

    }

    public ExchangeReasonModel(Cursor cursor) {

        super(cursor);

    }

    /**
     * Passes any query and its selection args straight to the base constructor, for loading by
     * something other than the pwsk ref.
     */
    public ExchangeReasonModel(String sqliteQuery, String[] sqliteSelectionArgs) {

        super(sqliteQuery, sqliteSelectionArgs);

    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {

        // Keys come from ExchangeReasonJSON; a missing key yields 0 for the ref and an empty
        // description.
        super.setFields(jsonObject);

        if (jsonObject != null) {

            setPwskRef(jsonObject.optLong(ExchangeReasonJSON.JSON_PWSK_REF));
            setDescription(jsonObject.optString(ExchangeReasonJSON.JSON_DESCRIPTION));

        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {

        super.setFields(cursor);

        if (cursor != null) {

            // Fields are filled only when er_pwsk_ref is present and non-null; column 0 becomes
            // the record id, so the query's first column must be the row id.
            if (cursor.getColumnIndex("er_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("er_pwsk_ref"))) {
                setRecordId(cursor.getLong(0));
                setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("er_inner_ref")));
                setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("er_pwsk_ref")));
                setDescription(cursor.getString(cursor.getColumnIndexOrThrow("er_description")));

            }
        }

    }

    @Override
    public long sync(SQLiteDatabase db) {

        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from exchange_reasons where er_pwsk_ref=?", new String[]{getPwskRefString()})) {

            if (cursor.moveToFirst()) {
                // The existing row's _id goes into recordId for the caller; update locates the row
                // by pwsk ref, not by this id.
                setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));

                update(db, false);

            } else {
                insert(db, false);
            }
        }

        return super.sync(db);
    }

    public long init(SQLiteDatabase db) {
        return insert(db, false);
    }

    @Override
    public long insert(SQLiteDatabase db, boolean forceNoQueueAdd) {

        String SQL_INSERT = "insert into exchange_reasons (er_inner_ref,er_pwsk_ref,er_description) values (?,?,?)";

        try (SQLiteStatement statement = db.compileStatement(SQL_INSERT)) {

            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            // The description must be non-null, since bindString rejects null.
            statement.bindString(3, getDescription());

            setRecordId(statement.executeInsert());
        }

        // A failed insert gives -1 from executeInsert; success returns the pwsk ref, with the new
        // row id left in recordId.
        if (getRecordId() == -1L) {
            return -1L;
        } else {
            return getPwskRef();
        }

    }

    @Override
    public int update(SQLiteDatabase db, boolean forceNoQueueAdd) {

        // Only the description changes; a ref with no row updates nothing and returns 0.
        String SQL_UPDATE = "update exchange_reasons set er_description=? where er_pwsk_ref=?";

        try (SQLiteStatement statement = db.compileStatement(SQL_UPDATE)) {

            statement.bindString(1, getDescription());
            statement.bindLong(2, getPwskRef());

            return statement.executeUpdateDelete();
        }

    }

    @Override
    public int delete(SQLiteDatabase db) {

        String SQL_DELETE = "delete from exchange_reasons where er_pwsk_ref=?";

        // Returns the number of rows removed, 0 if no row has this pwsk ref.
        try (SQLiteStatement statement = db.compileStatement(SQL_DELETE)) {
            statement.bindLong(1, getPwskRef());

            return statement.executeUpdateDelete();
        }
    }

}
