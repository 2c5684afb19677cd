/*
 * Carries the workplace extension of a PWSK record (group reference, frequency and quantity) and
 * moves it between JSON, cursor rows and the whs_workplaces table. setFields fills the fields from
 * JSON keys or from cursor columns. sync looks the row up by whsw_pwsk_ref, then updates it if
 * found or inserts it if not, and finally returns the base class's sync result. Insert, update and
 * delete all match rows by the PWSK reference rather than by _id.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.math.BigDecimal;

import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.WHSWorkplaceTable;

/**
 * Model danych dodatkowych dla PWSK. Rozszerza o wlasciwosci specjalne dla posterunkow.
 */
public final class WHSWorkplaceModel extends BaseModel implements WHSWorkplaceTable {
  private final String TAG = "WHSWorkplaceModel";

  private long groupRef;
  private int frequency;
  private BigDecimal quantity;

  // Konstruktor standardowy
  public WHSWorkplaceModel (long innerRef) {
    // The inner reference is bound as text into a lookup on whsw_pwsk_ref, so it is used as the
    // PWSK reference here.
    super("select * from whs_workplaces where whsw_pwsk_ref=?",new String[]{Long.toString(innerRef)});
  }

  @Override
  public synchronized void clear() {
    // The defaults are frequency 1, matching the lower bound its setter enforces, and quantity
    // zero, so a cleared model binds "0" as its quantity.
    super.clear();
    setGroupRef(0);
    setFrequency(1);
    setQuantity(BigDecimal.ZERO);
  }

  public WHSWorkplaceModel (Cursor cursor) {
    super(cursor);
  }

  public WHSWorkplaceModel (String sql, String[] bindArgs) {
    super(sql,bindArgs);
  }

  public WHSWorkplaceModel (JSONObject json) {
    super(json);
  }

  @Override
  public synchronized void setFields(JSONObject json) {
    super.setFields(json);

    if(json != null) {
      setPwskRef(json.optLong("STANOWISKOROB_PK"));
      setMnemonic(json.optString("STANOWISKOROB_PK"));
      setGroupRef(json.optLong("BHP_GRUPA_PK"));
      // A missing CZESTOTLIWOSC gives 1, and the setter also raises 0 or negative values to 1.
      setFrequency(json.optInt("CZESTOTLIWOSC",1));
      setQuantity(json.optString("ILOSC"));
    }
  }

  @Override
  public synchronized void setFields(Cursor cursor) {
    super.setFields(cursor);

    // Fields are only filled when the cursor has a non-null whsw_pwsk_ref column. Rows from other
    // queries keep what the base setFields assigned.
    if(cursor != null && cursor.getColumnIndex("whsw_pwsk_ref") != -1
            && !cursor.isNull(cursor.getColumnIndexOrThrow("whsw_pwsk_ref"))) {
      setRecordId(cursor.getLong(0));
      setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("whsw_inner_ref")));
      setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("whsw_pwsk_ref")));
      setMnemonic(cursor.getString(cursor.getColumnIndexOrThrow("whsw_mnemonic")));
      setGroupRef(cursor.getLong(cursor.getColumnIndexOrThrow("whsw_group_ref")));
      setFrequency(cursor.getInt(cursor.getColumnIndexOrThrow("whsw_frequency")));
      setQuantity(cursor.getString(cursor.getColumnIndexOrThrow("whsw_quantity")));
    }
  }

  @Override
  public long sync(SQLiteDatabase dbw) {

    // The row's _id is copied in before updating, so the model knows its record id even when it
    // was built from JSON.
    try (Cursor cursor = new SQLAccess(dbw).rawQuery(TAG,"select * from whs_workplaces where (whsw_pwsk_ref=?)",new String[]{getPwskRefString()})) {
      if (cursor.moveToFirst()) {
        setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        update(dbw,false);
      }
      else {
        insert(dbw,false);
      }
    }
    // The value returned is the base sync's, not the count or id from the update or insert above.
    return super.sync(dbw);
  }

  public long init(SQLiteDatabase dbw) {
    // This inserts directly, skipping the existence check that sync makes.
    return insert(dbw,false);
  }

  @Override
  public long insert(SQLiteDatabase dbw, boolean all) {
    String query = "insert into whs_workplaces ("+
            "whsw_inner_ref,"+
            "whsw_pwsk_ref,"+
            "whsw_mnemonic,"+
            "whsw_group_ref,"+
            "whsw_frequency,"+
            "whsw_quantity"+
            ") values (?,?,?,?,?,?)";

    try (SQLiteStatement statement = dbw.compileStatement(query)) {
      statement.bindLong(1,getInnerRef());
      statement.bindLong(2,getPwskRef());
      statement.bindString(3,getMnemonic());
      statement.bindLong(4,getGroupRef());
      statement.bindLong(5,getFrequency());
      statement.bindString(6,getQuantity().toPlainString());
      // executeInsert gives -1 on failure. On success the PWSK reference is returned, not the new
      // row id; for example, reference 42 returns 42.
      setRecordId(statement.executeInsert());
      return getRecordId() != -1 ? getPwskRef() : -1;
    }
  }

  @Override
  public int update(SQLiteDatabase dbw, boolean all) {
    String query = "update whs_workplaces set "+
            "whsw_mnemonic=?,"+
            "whsw_group_ref=?,"+
            "whsw_frequency=?,"+
            "whsw_quantity=?"+
            " where whsw_pwsk_ref=?";

    try (SQLiteStatement statement = dbw.compileStatement(query)) {
      statement.bindString(1,getMnemonic());
      statement.bindLong(2,getGroupRef());
      statement.bindLong(3,getFrequency());
      statement.bindString(4,getQuantity().toPlainString());
      statement.bindLong(5,getPwskRef());
      // Returns the number of rows changed, which is 0 when no row has this PWSK reference.
      return statement.executeUpdateDelete();
    }
  }

  @Override
  public int delete(SQLiteDatabase dbw) {
    // A record id of -1 means no known row, so 0 is returned without touching the table.
    if(getRecordId() == -1) return 0;

    String query = "delete from whs_workplaces where whsw_pwsk_ref=?";

    try (SQLiteStatement  statement = dbw.compileStatement(query)) {
      statement.bindLong(1,getPwskRef());
      return statement.executeUpdateDelete();
    }
  }

  public long getGroupRef() {
    return groupRef;
  }

  public void setGroupRef(long groupRef) {
    this.groupRef = groupRef;
  }

  public int getFrequency() {
    return frequency;
  }

  public void setFrequency(int frequency) {
    // Values below 1 are clamped to 1: 0 becomes 1, while 5 stays 5.
    this.frequency = Math.max(frequency,1);
  }

  public BigDecimal getQuantity() {
    return quantity;
  }

  public void setQuantity(BigDecimal quantity) {
    this.quantity = quantity;
  }

  public void setQuantity(String quantity) {
    // Parsing of the text is left to PwskUtils.toBigDecimal.
    this.quantity = PwskUtils.toBigDecimal(quantity);
  }
}
