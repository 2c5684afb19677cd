/*
 * Holds the JSON key names used for buffer document items: DocumentBufferItemModel reads and
 * writes item values under these keys, and DocumentBufferModel reads its nested item array under
 * JSON_TABLE_NAME.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

/**
 * Constants class for buffer document items
 */
public final class DocumentBufferItemJSON {

  public static final String JSON_TABLE_NAME = "WYDP";
  public static final String JSON_PWSK_UID = "WYDP_ID";
  public static final String JSON_PWSK_REF = "WYDP_PK";
  public static final String JSON_QUANTITY_WAREHOUSE_REF = "NARZ_PK";
  public static final String JSON_QUANTITY = "ILOSC";
  public static final String JSON_TOOL_KIT_REF = "KOMPLET_PK";
  public static final String JSON_LOCATION_SOURCE = "LOKALIZACJA_ROZCH_PK";
  public static final String JSON_LOCATION_TARGET = "LOKALIZACJA_PRZYCH_PK";
  public static final String JSON_NOTES = "UWAGI";

}
