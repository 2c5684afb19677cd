/*
 * Converts a buffer document header between a received JSON object, a documents_buffer row and an
 * outgoing JSON object. A document built from JSON also keeps its item array in memory. insert
 * writes each of those items through DocumentBufferItemModel, linked by this document's pwsk
 * reference, before it writes the header row. Documents loaded from a Cursor hold no items. update
 * records only the accepted flag, and toJSON stamps the outgoing header with the current time and
 * the user from UserContext.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.UserContext;
import pl.com.rennemex.android.pwsk.toolroom.database.DocumentBufferTable;

/**
 * Model representing toolroom buffer document
 */
public final class DocumentBufferModel extends BaseModel implements DocumentBufferTable {

  private static final String TAG = DocumentBufferModel.class.getSimpleName();

  /**
   * Konstruktor bufora dokumentu z obiektu JSONObject
   *
   * @param jsonObject obiekt JSON
   */
  public DocumentBufferModel(JSONObject jsonObject) {
    super(jsonObject);
  }

  /**
   * Konstruktor bufora dokumentu z obiektu Cursor
   *
   * @param cursor obiekt Cursor
   */
  public DocumentBufferModel(Cursor cursor) {
    super(cursor);
  }


  /**
   * resetuje stan obiektu instancji
   */
  @Override
  public synchronized void clear() {
    // Items drop to null and accepted to false. The date becomes "" rather than null, since
    // insert's bindString would reject null.
    super.clear();
    setNumber(0);
    setDate("");
    setSourceWarehouseRef(0);
    setTargetWarehouseRef(0);
    setItems(null);
    setAccepted(false);
  }

  /**
   * Ustawia pola obiektu na podstawie
   *
   * @param jsonObject obiekt JSON
   */
  @Override
  public synchronized void setFields(JSONObject jsonObject) {
    super.setFields(jsonObject);
    if (jsonObject != null) {
      // Missing keys give UID -1, pwsk reference 0, number 0, date "" and both warehouses -1.
      setRecordUID(jsonObject.optLong(DocumentBufferJSON.JSON_PWSK_UID, -1));
      setPwskRef(jsonObject.optLong(DocumentBufferJSON.JSON_PWSK_REF));
      setNumber(jsonObject.optInt(DocumentBufferJSON.JSON_NUMBER, 0));
      setDate(jsonObject.optString(DocumentBufferJSON.JSON_DATE));
      setSourceWarehouseRef(jsonObject.optLong(DocumentBufferJSON.JSON_WAREHOUSE_SOURCE, -1));
      setTargetWarehouseRef(jsonObject.optLong(DocumentBufferJSON.JSON_WAREHOUSE_TARGET, -1));
      // Items come from the nested array under the item table key WYDP. optJSONArray yields null
      // when that key is absent or does not hold an array, and insert then writes no items.
      setItems(jsonObject.optJSONArray(DocumentBufferItemJSON.JSON_TABLE_NAME));
      // A freshly received document always starts unaccepted.
      setAccepted(false);
    }
  }

  /**
   * Ustawia pola obiektu na podstawie
   * @param cursor obiekt Cursor
   */
  @Override
  public synchronized void setFields(Cursor cursor) {
    super.setFields(cursor);
    if (cursor != null && (cursor.getColumnIndex("dbuf_pwsk_ref") != -1)) {
      if (!cursor.isNull(cursor.getColumnIndexOrThrow("dbuf_pwsk_ref"))) {
        // Unlike the other columns, the record ID is read by position from column 0, so the
        // query's first column must be the row ID.
        setRecordId(cursor.getLong(0));
        setRecordUID(cursor.getLong(cursor.getColumnIndexOrThrow("dbuf_uid")));
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbuf_inner_ref")));
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbuf_pwsk_ref")));
        setNumber(cursor.getInt(cursor.getColumnIndexOrThrow("dbuf_number")));
        setDate(cursor.getString(cursor.getColumnIndexOrThrow("dbuf_date")));
        setSourceWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbuf_source_warehouse_ref")));
        setTargetWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbuf_target_warehouse_ref")));
        // Items are not stored in documents_buffer, so a document loaded from a Cursor holds none;
        // its items live in documents_buffer_items.
        setItems(null);
        // Only a stored 1 counts as accepted; any other value reads as false.
        setAccepted(cursor.getInt(cursor.getColumnIndexOrThrow("dbuf_accepted")) == 1);
      }
    }
  }

  /**
   * Zwraca bufor dokumentu jako obiekt JSON
   * @param data nieużywany
   * @return obiekt JSON bufora dokumentu
   */
  @Override
  public JSONObject toJSON(String data) {
    // The data argument is not read, and neither items nor the accepted flag are included.
    // DATA_CZAS is formatted from the current clock. OPER_PK and KARTA_MAGN come from
    // UserContext.getUser(), so a user must be present when this runs.
    try {
      JSONObject jsonObject = new JSONObject()
          .put(DocumentBufferJSON.JSON_PWSK_UID, getRecordUID())
          .put(DocumentBufferJSON.JSON_PWSK_REF, getPwskRef())
          .put(DocumentBufferJSON.JSON_NUMBER, getNumber())
          .put(DocumentBufferJSON.JSON_DATE, getDate())
          .put(DocumentBufferJSON.JSON_WAREHOUSE_SOURCE, getSourceWarehouseRef())
          .put(DocumentBufferJSON.JSON_WAREHOUSE_TARGET, getTargetWarehouseRef())
          .put("DATA_CZAS", PwskUtils.millisecondsToDateTimeString(Calendar.getInstance().getTimeInMillis()))
          .put("OPER_PK", UserContext.getUser().getPwskRef())
          .put("KARTA_MAGN", UserContext.getUser().getUhfCode());
      return jsonObject;
    } catch (JSONException e) {
      // A JSONException is logged and null is returned instead of a partial object.
      PwskTracer.logDebug(TAG, e.toString());
      return null;
    }
  }

  /**
   * Zapisuje nowy bufor dokumentu wraz z jego pozycjami
   * @param db obiekt bazy danych SQLiteDatabase
   * @return kod wykonania
   */
  public long init(SQLiteDatabase db) throws JSONException {
    // Only delegates to insert with isSync set to false.
    return insert(db, false);
  }

  /**
   * Zapisuje rekord w bazie danych SQLite
   * @param db obiekt bazy danych SQLiteDatabase
   * @return kod wykonania
   */
  @Override
  public long insert(SQLiteDatabase db, boolean isSync) {
    // The header statement is compiled and bound first but executed only after the item loop, so
    // item rows are written before the header row. No transaction is opened here, so item and
    // header rows commit together only inside a transaction the caller holds on db. The item
    // insert results are not checked.
    try (SQLiteStatement ps = db.compileStatement("insert into documents_buffer " +
        "(dbuf_pwsk_ref,dbuf_number,dbuf_date,dbuf_source_warehouse_ref," +
        "dbuf_target_warehouse_ref,dbuf_uid) " +
        "values (?,?,?,?,?,?)")) {
      ps.bindLong(1, getPwskRef());
      ps.bindLong(2, getNumber());
      // bindString rejects null, so the date must be set. setFields(JSONObject) and clear leave ""
      // rather than null.
      ps.bindString(3, getDate());
      ps.bindLong(4, getSourceWarehouseRef());
      ps.bindLong(5, getTargetWarehouseRef());
      // The dbuf_uid column receives the insert time in milliseconds, not getRecordUID().
      ps.bindLong(6, Calendar.getInstance().getTimeInMillis());

      if (getItems() != null) {
        for (int i = 0, iMax = getItems().length(); i < iMax; i++) {
          // Each entry becomes an item linked to this document's pwsk reference through
          // dbufi_document_ref. For example, a document with pwsk reference 7 and three entries
          // yields three item rows, each with document reference 7.
          new DocumentBufferItemModel(getItems().optJSONObject(i), getPwskRef()).insert(db, false);
        }
      }

      // Returns the header row ID, or -1 if that insert failed.
      return ps.executeInsert();
    }
  }

  /**
   * Aktualizuje rekord w bazie danych SQLite
   * @param db obiekt bazy danych SQLiteDatabase
   * @return kod wykonania
   */
  @Override
  public int update(SQLiteDatabase db, boolean isSync) {
    // Only the accepted flag is written, as the integer that PwskUtils.toInteger returns, and the
    // row is matched by pwsk reference. Returns the number of rows changed.
    try (SQLiteStatement ps = db.compileStatement("update documents_buffer set dbuf_accepted=? where dbuf_pwsk_ref=?")) {
      ps.bindLong(1, PwskUtils.toInteger(isAccepted()));
      ps.bindLong(2, getPwskRef());
      return ps.executeUpdateDelete();
    }
  }

  private int number;
  private String date;
  private long sourceWarehouseRef;
  private long targetWarehouseRef;
  private boolean accepted;
  /**
   * Item array held only in memory: it is set from the JSON and is null after a Cursor load or
   * clear.
   */
  private JSONArray items;

  public int getNumber() {
    return number;
  }

  public void setNumber(int value) {
    this.number = value;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String value) {
    this.date = value;
  }

  public long getSourceWarehouseRef() {
    return sourceWarehouseRef;
  }

  public void setSourceWarehouseRef(long value) {
    this.sourceWarehouseRef = value;
  }

  public long getTargetWarehouseRef() {
    return targetWarehouseRef;
  }

  public void setTargetWarehouseRef(long value) {
    this.targetWarehouseRef = value;
  }

  public boolean isAccepted() {
    return accepted;
  }

  public void setAccepted(boolean value) {
    this.accepted = value;
  }

  public JSONArray getItems() {
    return items;
  }

  public void setItems(JSONArray value) {
    this.items = value;
  }

}
