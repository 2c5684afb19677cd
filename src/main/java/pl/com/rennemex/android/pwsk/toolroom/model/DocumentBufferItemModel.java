/*
 * Converts one item of a buffer document between three forms: a JSON object keyed by
 * DocumentBufferItemJSON constants, a documents_buffer_items row read through a Cursor, and the
 * fields held here. DocumentBufferModel builds one item per entry of its item array, passes its
 * own pwsk reference as the link, and calls insert. Later, update rewrites the editable quantity,
 * target location and notes, and updateCodes stores scanned codes. Both match the row by pwsk
 * reference. Quantities are kept in SQLite as plain decimal strings and read back as BigDecimal.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.toolroom.database.DocumentBufferItemTable;

/**
 * Model representing item of toolroom buffer document
 */
public final class DocumentBufferItemModel extends BaseModel implements DocumentBufferItemTable {

  private static final String TAG = DocumentBufferItemModel.class.getSimpleName();

  /**
   * Konstruktor pozycji bufora dokumentu z obiektu JSONObject
   *
   * @param jsonObject obiekt JSON
   * @param docBufferRef identyfikator bufora dokumentu
   */
  public DocumentBufferItemModel(JSONObject jsonObject, long docBufferRef) {
    // The document reference is assigned after super(jsonObject) returns, so it replaces the 0
    // that setFields(JSONObject) writes to the same field whenever that method runs during
    // construction.
    super(jsonObject);
    setDocumentBufferPwskRef(docBufferRef);
  }

  /**
   * Konstruktor pozycji bufora dokumentu z obiektu Cursor
   *
   * @param cursor obiekt Cursor
   */
  public DocumentBufferItemModel(Cursor cursor) {
    super(cursor);
  }

  /**
   * Konstruktor pozycji bufora dokumentu na podstawie identyfikatora
   *
   * @param pwskRef identyfikator obiektu
   */
  public DocumentBufferItemModel(long pwskRef) {
    super("select * from documents_buffer_items where dbufi_pwsk_ref=?", new String[]{Long.toString(pwskRef)});
  }

  /**
   * resetuje stan obiektu instancji
   */
  @Override
  public synchronized void clear() {
    // After the base reset, every item field goes back to a neutral value. setNotes(null) leaves
    // notes as "" because the setter maps null to an empty string, and that keeps the later
    // bindString calls from receiving null.
    super.clear();
    setDocumentBufferPwskRef(0);
    setQuantityWarehouseRef(0);
    setToolKitRef(0);
    setQuantityOrigin(BigDecimal.ZERO);
    setQuantity(BigDecimal.ZERO);
    setSourceLocationRef(0);
    setTargetLocationRef(0);
    setNotes(null);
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
      // Missing keys fall back to defaults: UID -1, pwsk reference 0, warehouse and kit references
      // 0, quantity "0.0", both locations -1 and notes "".
      setRecordUID(jsonObject.optLong(DocumentBufferItemJSON.JSON_PWSK_UID, -1));
      setPwskRef(jsonObject.optLong(DocumentBufferItemJSON.JSON_PWSK_REF));
      // The item JSON carries no parent link, so the document reference is zeroed here and
      // supplied by the constructor.
      setDocumentBufferPwskRef(0);
      setQuantityWarehouseRef(jsonObject.optLong(DocumentBufferItemJSON.JSON_QUANTITY_WAREHOUSE_REF, 0));
      // Quantity is read as text and parsed, then copied into quantity, so a freshly parsed item
      // starts with both values equal. For example, ILOSC "3.5" gives 3.5 for both, and a negative
      // parse result is clamped to 0 in both.
      setQuantityOrigin(PwskUtils.toBigDecimal(jsonObject.optString(DocumentBufferItemJSON.JSON_QUANTITY, "0.0")));
      setQuantity(getQuantityOrigin());
      setToolKitRef(jsonObject.optLong(DocumentBufferItemJSON.JSON_TOOL_KIT_REF, 0));
      setSourceLocationRef(jsonObject.optLong(DocumentBufferItemJSON.JSON_LOCATION_SOURCE, -1));
      setTargetLocationRef(jsonObject.optLong(DocumentBufferItemJSON.JSON_LOCATION_TARGET, -1));
      setNotes(jsonObject.optString(DocumentBufferItemJSON.JSON_NOTES));
    }
  }

  /**
   * Ustawia pola obiektu na podstawie
   *
   * @param cursor obiekt Cursor
   */
  @Override
  public synchronized void setFields(Cursor cursor) {
    super.setFields(cursor);
    // If the dbufi_pwsk_ref column is missing, or is null in this row, the fields stay as the base
    // class set them. When that column exists, every other column read below must exist too,
    // because getColumnIndexOrThrow throws IllegalArgumentException otherwise.
    if (cursor != null && (cursor.getColumnIndex("dbufi_pwsk_ref") != -1)) {
      if (!cursor.isNull(cursor.getColumnIndexOrThrow("dbufi_pwsk_ref"))) {
        setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        setRecordUID(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_uid")));
        setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_inner_ref")));
        setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_pwsk_ref")));
        setDocumentBufferPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_document_ref")));
        setQuantityWarehouseRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_quantity_warehouse_ref")));
        // Stored quantities go through the String setters, which parse the text without the zero
        // clamp that the BigDecimal setters apply.
        setQuantityOrigin(cursor.getString(cursor.getColumnIndexOrThrow("dbufi_quantity_origin")));
        setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("dbufi_quantity")));
        setToolKitRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_tool_kit_ref")));
        setSourceLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_source_location_ref")));
        setTargetLocationRef(cursor.getLong(cursor.getColumnIndexOrThrow("dbufi_target_location_ref")));
        setNotes(cursor.getString(cursor.getColumnIndexOrThrow("dbufi_notes")));
        setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("dbufi_barcode")));
        setUhfCode(cursor.getString(cursor.getColumnIndexOrThrow("dbufi_uhf")));
        // The dbufi_nfc column is loaded into the RFID code, and updateCodes writes the RFID code
        // back to that same column.
        setRfidCode(cursor.getString(cursor.getColumnIndexOrThrow("dbufi_nfc")));
      }
    }
  }

  /**
   * Zwraca pozycję bufora dokumentu jako obiekt JSON
   *
   * @param data nieużywany
   * @return obiekt JSON pozycji bufora dokumentu
   */
  @Override
  public JSONObject toJSON(String data) {
    // The data argument is not read. The quantity is put as the BigDecimal itself, and the parent
    // document reference and origin quantity are left out of the object.
    try {
      JSONObject jsonObject = new JSONObject()
          .put(DocumentBufferItemJSON.JSON_PWSK_UID, getRecordUID())
          .put(DocumentBufferItemJSON.JSON_PWSK_REF, getPwskRef())
          .put(DocumentBufferItemJSON.JSON_QUANTITY_WAREHOUSE_REF, getQuantityWarehouseRef())
          .put(DocumentBufferItemJSON.JSON_QUANTITY, getQuantity())
          .put(DocumentBufferItemJSON.JSON_TOOL_KIT_REF, getToolKitRef())
          .put(DocumentBufferItemJSON.JSON_LOCATION_SOURCE, getSourceLocationRef())
          .put(DocumentBufferItemJSON.JSON_LOCATION_TARGET, getTargetLocationRef())
          .put(DocumentBufferItemJSON.JSON_NOTES, getNotes());
      return jsonObject;
    } catch (JSONException e) {
      // A JSONException is only logged at debug level and null is returned, so callers must check
      // for null before using the result.
      PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
      return null;
    }
  }

  /**
   * Zapisuje rekord w bazie danych SQLite
   *
   * @param db - database persistence interface
   * @return execution result
   */
  @Override
  public long insert(SQLiteDatabase db, boolean isSync) {
    // The dbufi_uid column receives the current time in milliseconds at insert, not
    // getRecordUID(), whereas toJSON emits getRecordUID().
    try (SQLiteStatement ps = db.compileStatement("insert into documents_buffer_items " +
        "(dbufi_pwsk_ref,dbufi_document_ref,dbufi_quantity_warehouse_ref,dbufi_quantity_origin,dbufi_quantity," +
        "dbufi_tool_kit_ref,dbufi_source_location_ref,dbufi_target_location_ref,dbufi_notes,dbufi_uid) " +
        "values (?,?,?,?,?,?,?,?,?,?)")) {
      ps.bindLong(1, getPwskRef());
      ps.bindLong(2, getDocumentBufferPwskRef());
      ps.bindLong(3, getQuantityWarehouseRef());
      // Quantities are bound as plain strings, so 1E+1 is stored as "10", and setFields(Cursor)
      // parses that text back.
      ps.bindString(4, getQuantityOrigin().toPlainString());
      ps.bindString(5, getQuantity().toPlainString());
      ps.bindLong(6, getToolKitRef());
      ps.bindLong(7, getSourceLocationRef());
      ps.bindLong(8, getTargetLocationRef());
      // Android's bindString rejects null, so notes must be non-null here; setNotes ensures that
      // by storing "" for null.
      ps.bindString(9, getNotes());
      ps.bindLong(10, Calendar.getInstance().getTimeInMillis());
      // Returns the new row ID, or -1 if the insert failed.
      return ps.executeInsert();
    }
  }

  /**
   * Aktualizuje rekord w bazie danych SQLite
   *
   * @param db - database persistence interface
   * @return execution result
   */
  @Override
  public int update(SQLiteDatabase db, boolean isSync) {
    // Only quantity, target location and notes are rewritten; the origin quantity, source location
    // and references keep their inserted values. Returns the number of rows changed, which is 0
    // when no row has this pwsk reference.
    try (SQLiteStatement ps = db.compileStatement("update documents_buffer_items " +
        "set dbufi_quantity=?,dbufi_target_location_ref=?,dbufi_notes=? " +
        "where dbufi_pwsk_ref= ? ")) {
      ps.bindString(1, getQuantity().toPlainString());
      ps.bindLong(2, getTargetLocationRef());
      ps.bindString(3, getNotes());
      ps.bindLong(4, getPwskRef());
      return ps.executeUpdateDelete();
    }
  }

  /**
   * Aktualizuje rekord w bazie danych SQLite
   *
   * @param db - database persistence interface
   * @return execution result
   */
  public int updateCodes(SQLiteDatabase db) {
    // Scanned codes are written separately from update and matched by pwsk reference. Each code
    // must be non-null, because bindString rejects null.
    try (SQLiteStatement ps = db.compileStatement("update documents_buffer_items " +
        "set dbufi_barcode=?,dbufi_nfc=?,dbufi_uhf=? " +
        "where dbufi_pwsk_ref= ? ")) {
      ps.bindString(1, getBarcode());
      ps.bindString(2, getRfidCode());
      ps.bindString(3, getUhfCode());
      ps.bindLong(4, getPwskRef());
      return ps.executeUpdateDelete();
    }
  }

  /**
   * Pwsk reference of the parent buffer document, stored in dbufi_document_ref. It is 0 after
   * clear or JSON parsing until the constructor sets it.
   */
  private long documentBufferPwskRef;
  private long quantityWarehouseRef;
  private long toolKitRef;
  /**
   * Quantity as first received, kept next to the editable quantity; update never changes its
   * stored column.
   */
  private BigDecimal quantityOrigin;
  private BigDecimal quantity;
  /**
   * Location references are -1 when the JSON lacks them.
   */
  private long sourceLocationRef;
  private long targetLocationRef;
  private String notes;

  public long getDocumentBufferPwskRef() {
    return documentBufferPwskRef;
  }

  public void setDocumentBufferPwskRef(long value) {
    this.documentBufferPwskRef = value;
  }

  public long getQuantityWarehouseRef() {
    return quantityWarehouseRef;
  }

  public void setQuantityWarehouseRef(long value) {
    this.quantityWarehouseRef = value;
  }

  public long getToolKitRef() {
    return toolKitRef;
  }

  public void setToolKitRef(long value) {
    this.toolKitRef = value;
  }

  public BigDecimal getQuantityOrigin() {
    return quantityOrigin;
  }

  public void setQuantityOrigin(BigDecimal value) {
    // Negative values are clamped to zero, so -2 is stored as 0 and 3.25 is kept unchanged. A null
    // argument throws NullPointerException.
    this.quantityOrigin = (value.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : value);
  }

  public void setQuantityOrigin(String value) {
    // Stores the parsed value as it is, without the zero clamp.
    this.quantityOrigin = PwskUtils.toBigDecimal(value);
  }

  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal value) {
    // Same clamp as setQuantityOrigin: -0.5 becomes 0. A null argument throws
    // NullPointerException.
    this.quantity = (value.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : value);
  }

  public void setQuantity(String value) {
    // Stores the parsed value as it is, without the zero clamp.
    this.quantity = PwskUtils.toBigDecimal(value);
  }

  public long getSourceLocationRef() {
    return sourceLocationRef;
  }

  public void setSourceLocationRef(long value) {
    this.sourceLocationRef = value;
  }

  public long getTargetLocationRef() {
    return targetLocationRef;
  }

  public void setTargetLocationRef(long value) {
    this.targetLocationRef = value;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String value) {
    // Null becomes "", so getNotes never returns null and the bindString calls in insert and
    // update always receive a string.
    this.notes = (value == null ? "" : value);
  }

}
