/*
 * Maps a document type between a server JSON record, a document_types table row and this object.
 * Values arrive through setFields from JSON or from a cursor. sync then writes them to the local
 * table, keyed by the pwsk ref: it updates when a row with that ref exists and inserts otherwise,
 * then hands on to the base sync. insert, update and delete each compile and close their own
 * statement, so each can run alone against an open writable database.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.DocumentTypeTable;

public final class DocumentTypeModel extends BaseModel implements DocumentTypeTable {

    private static final String TAG = "DocumentTypeModel";

    /**
     * Default contractor reference, stored in dt_contractor and reset to 0 by clear.
     */
    private long contractorRef;

    public DocumentTypeModel(long pwskRef) {
        // Selection args are strings, so the ref is passed as its decimal text, e.g. 42 becomes
        // "42".
        super("select * from document_types where dt_pwsk_ref=?", new String[]{Long.toString(pwskRef)});
    }

    public DocumentTypeModel(JSONObject jsonObject) {

        super(jsonObject);

    }

    @Override
    public synchronized void clear() {

        super.clear();

        setContractorRef(0);

    }

    @Override
    public synchronized void setFields(JSONObject jsonObject) {

        // The base values are set first so that the keys read below override them; a missing key
        // gives 0 from optLong and an empty string from optString rather than an error.
        super.setFields(jsonObject);

        if (jsonObject != null) {

            setPwskRef(jsonObject.optLong("RODZAJ_DOK_PK"));
            setContractorRef(jsonObject.optLong("DOMYSLNY_KONT_PK"));
            setMnemonic(jsonObject.optString("CO"));
            setDescription(jsonObject.optString("OPIS"));

        }
    }

    @Override
    public synchronized void setFields(Cursor cursor) {

        super.setFields(cursor);

        if (cursor != null) {

            // Rows without the dt_pwsk_ref column, or with null there, leave the fields as the
            // base set them; column 0 is read as the record id, so the query's first column must
            // be the row id.
            if (cursor.getColumnIndex("dt_pwsk_ref") != -1 && !cursor.isNull(cursor.getColumnIndexOrThrow("dt_pwsk_ref"))) {
                setRecordId(cursor.getLong(0));
                setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("dt_inner_ref")));
                setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("dt_pwsk_ref")));
                setContractorRef(cursor.getLong(cursor.getColumnIndexOrThrow("dt_contractor")));
                setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("dt_mnemonic")));
                setDescription(cursor.getString(cursor.getColumnIndexOrThrow("dt_description")));

            }
        }

    }

    @Override
    public long sync(SQLiteDatabase db) {

        try (Cursor cursor = new SQLAccess(db).rawQuery(TAG, "select * from document_types where dt_pwsk_ref=?", new String[]{getPwskRefString()})) {

            if (cursor.moveToFirst()) {
                // recordId takes the existing row's _id, while update itself finds the row by pwsk
                // ref.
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

        // bindString rejects null, so mnemonic and description must be non-null before an insert.
        String SQL_INSERT = "insert into document_types (dt_inner_ref,dt_pwsk_ref,dt_mnemonic,dt_description,dt_contractor) values (?,?,?,?,?)";

        try (SQLiteStatement statement = db.compileStatement(SQL_INSERT)) {

            statement.bindLong(1, getInnerRef());
            statement.bindLong(2, getPwskRef());
            statement.bindString(3, getMnemonic());
            statement.bindString(4, getDescription());
            statement.bindLong(5, getContractorRef());

            setRecordId(statement.executeInsert());
        }

        // executeInsert returns -1 when the insert fails; on success the caller gets the pwsk ref,
        // not the new row id, which stays in recordId.
        if (getRecordId() == -1L) {
            return -1L;
        } else {
            return getPwskRef();
        }

    }

    @Override
    public int update(SQLiteDatabase db, boolean forceNoQueueAdd) {

        // Inner ref and pwsk ref are left unchanged; the pwsk ref only selects the row, so the
        // result is 0 when no row has it.
        String SQL_UPDATE = "update document_types set dt_mnemonic=?,dt_description=?,dt_contractor=? where dt_pwsk_ref=?";

        try (SQLiteStatement statement = db.compileStatement(SQL_UPDATE)) {

            statement.bindString(1, getMnemonic());
            statement.bindString(2, getDescription());
            statement.bindLong(3, getContractorRef());

            statement.bindLong(4, getPwskRef());

            return statement.executeUpdateDelete();
        }

    }

    @Override
    public int delete(SQLiteDatabase db) {

        String SQL_DELETE = "delete from document_types where dt_pwsk_ref=?";

        // A record id of -1 marks an object with no stored row, so nothing is deleted and 0 is
        // returned.
        if (getRecordId() == -1L) {
            return 0;
        }

        try (SQLiteStatement statement = db.compileStatement(SQL_DELETE)) {
            statement.bindLong(1, getPwskRef());

            return statement.executeUpdateDelete();
        }
    }

    public long getContractorRef() {
        return contractorRef;
    }

    public void setContractorRef(long contractorRef) {
        this.contractorRef = contractorRef;
    }
}
