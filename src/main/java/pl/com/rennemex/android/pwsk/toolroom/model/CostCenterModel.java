package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.CostCenterTable;

/**
 * Model dla tabeli CostCenterModel
 */
public final class CostCenterModel extends BaseModel implements CostCenterTable {

  /**
   * Log tag passed to SQLAccess.rawQuery in sync().
   */
  private static final String TAG = CostCenterModel.class.getSimpleName();

  /**
   * Konstruktor centrum kosztów z obiektu JSONObject
   * @param jsonObject obiekt JSON
   */
  public CostCenterModel(JSONObject jsonObject) {
    super(jsonObject);
  }

  /**
   * Konstruktor centrum kosztów z obiektu Cursor
   * @param cursor obiekt Cursor
   */
  public CostCenterModel(Cursor cursor) {
    super(cursor);
  }

  /**
   * Konstruktor centrum kosztów z zapytania SQL
   * @param sql zapytanie SQL
   * @param selectionArgs argumenty zapytania SQL
   */
  public CostCenterModel(String sql, String[] selectionArgs) {
    super(sql, selectionArgs);
  }

  /**
   * Konstruktor centrum kosztów na podstawie identyfikatora
   * @param pwskRef identyfikator obiektu
   */
  public CostCenterModel(long pwskRef) {
    // Loads the row by the server key cc_pwsk_ref, not by the local _id.
    super("select * from cost_centers where cc_pwsk_ref=?", new String[]{Long.toString(pwskRef)});
  }

  /**
   * resetuje stan obiektu instancji
   */
  @Override
  public synchronized void clear() {
    // clear() leaves a cost center active. setFields(Cursor) never sets the flag, so instances
    // read from SQLite keep this value.
    super.clear();
    setActive(true);
  }

  /**
   * Ustawia pola obiektu na podstawie
   * @param jsonObject obiekt JSON
   */
  @Override
  public synchronized void setFields(JSONObject jsonObject) {
    super.setFields(jsonObject);
    if (jsonObject != null) {
      setPwskRef(jsonObject.optLong("MPK_PK"));
      setMnemonic(jsonObject.optString("MPK"));
      setDescription(jsonObject.optString("NAZWA"));
      // Only "t" in any case means active. A missing AKTYWNY gives an empty string, which makes
      // the record inactive.
      setActive(jsonObject.optString("AKTYWNY").equalsIgnoreCase("t"));
    }
  }

  /**
   * Ustawia pola obiektu na podstawie
   * @param cursor obiekt Cursor
   */
  @Override
  public synchronized void setFields(Cursor cursor) {
    super.setFields(cursor);
    // Cursors without a cc_pwsk_ref column, or with a null value in it, are ignored, and the
    // fields keep their earlier values.
    if (cursor != null && (cursor.getColumnIndex("cc_pwsk_ref") != -1)) {
      if (!cursor.isNull(cursor.getColumnIndexOrThrow("cc_pwsk_ref"))) {
        // Column 0 is read as the record id, so the query must return _id first.
        setRecordId(cursor.getLong(0));
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("cc_inner_ref")));
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("cc_pwsk_ref")));
        setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("cc_mnemonic")));
        setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("cc_barcode")));
        setDescription(cursor.getString(cursor.getColumnIndexOrThrow("cc_description")));
      }
    }
  }

  /**
   * Synchronizuje rekord z bazą danych SQLite
   * @param db obiekt bazy danych SQLiteDatabase
   * @return kod wykonania
   */
  @Override
  public long sync(SQLiteDatabase db) {
    SQLAccess sqlAccess = new SQLAccess(db);
    // Looks up the local row by server key. If it exists, an active record updates it and an
    // inactive one deletes it. If it is absent, init() inserts it only when active, so an inactive
    // server record is never created locally.
    try (Cursor cursor = sqlAccess.rawQuery(TAG, "select * from cost_centers where (cc_pwsk_ref=?)", new String[]{Long.toString(getPwskRef())})) {
      if (cursor.moveToFirst()) {
        // Taking the record id from the found row keeps delete() from returning early on -1.
        setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        if (isActive()) {
          update(db, false);
        } else {
          delete(db);
        }
      } else {
        init(db);
      }
    }
    // The parent sync runs after the local write, whichever branch was taken.
    return super.sync(db);
  }

  /**
   * Inicjalizuje rekord w bazie danych SQLite
   * @param db obiekt bazy danych SQLiteDatabase
   * @return kod wykonania
   */
  public long init(SQLiteDatabase db) {
    // Inactive cost centers are not stored. 0 means nothing was written.
    if (isActive()) {
      return insert(db, false);
    } else {
      return 0;
    }
  }

  /**
   * Zapisuje rekord w bazie danych SQLite
   * @param db obiekt bazy danych SQLiteDatabase
   * @param isSync informuje czy operacja synchronizacji z SQLite już trwa
   * @return kod wykonania
   */
  @Override
  public long insert(SQLiteDatabase db, boolean isSync) {

    // bindString rejects null, so mnemonic, barcode and description must be non-null here.
    try (SQLiteStatement ps = db.compileStatement("insert into cost_centers (cc_inner_ref," +
        "cc_pwsk_ref,cc_mnemonic,cc_barcode,cc_description) values (?,?,?,?,?)")) {
      ps.bindLong(1, getInnerRef());
      ps.bindLong(2, getPwskRef());
      ps.bindString(3, getMnemonic());
      ps.bindString(4, getBarcode());
      ps.bindString(5, getDescription());
      setRecordId(ps.executeInsert());
      // Returns the server key on success, for example 42 for pwskRef 42. Returns -1 when
      // executeInsert fails.
      return (getRecordId() != -1 ? getPwskRef() : -1);
    }

  }

  /**
   * Aktualizuje rekord w bazie danych SQLite
   * @param db - obiekt bazy danych SQLiteDatabase
   * @param isSync informuje czy operacja synchronizacji z SQLite już trwa
   * @return kod wykonania
   */
  @Override
  public int update(SQLiteDatabase db, boolean isSync) {
    // Only the text columns are rewritten and both keys stay as stored. Returns the number of rows
    // changed, which is 0 when no row has this key.
    try (SQLiteStatement ps = db.compileStatement("update cost_centers set cc_mnemonic=?,cc_barcode=?," +
        "cc_description=? where cc_pwsk_ref=?")) {
      ps.bindString(1, getMnemonic());
      ps.bindString(2, getBarcode());
      ps.bindString(3, getDescription());
      ps.bindLong(4, getPwskRef());
      return ps.executeUpdateDelete();
    }
  }

  /**
   * Usuwa rekord z bazy danych SQLite
   * @param db obiekt bazy danych SQLiteDatabase
   * @return kod wykonania
   */
  @Override
  public int delete(SQLiteDatabase db) {
    // -1 means no local row is known, so nothing is deleted and 0 is returned.
    if (getRecordId() == -1) {
      return 0;
    }
    // Deletes by server key, so every row with this cc_pwsk_ref goes.
    try (SQLiteStatement ps = db.compileStatement("delete from cost_centers where cc_pwsk_ref=?")) {
      ps.bindLong(1, getPwskRef());
      return ps.executeUpdateDelete();
    }
  }

  private boolean active;

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public String toString() {
    // For example mnemonic "A1" and description "Hall" give "A1 Hall". An empty mnemonic gives
    // just "Hall". The mnemonic must not be null.
    return (getMnemonic().isEmpty() ? "" : getMnemonic() + " ") + getDescription();
  }
}
