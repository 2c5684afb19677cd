/*
 * Holds the JSON key names for buffer document headers. DocumentBufferModel uses them both when it
 * parses a received document in setFields and when it builds the outgoing object in toJSON.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

/**
 * Constants class for buffer documents
 */
public final class DocumentBufferJSON {

  public static final String JSON_TABLE_NAME = "BUFOR_MM";
  public static final String JSON_PWSK_UID = "WYD_ID";
  public static final String JSON_PWSK_REF = "WYD_PK";
  public static final String JSON_NUMBER = "DOKUMENT_MM_MINUS";
  public static final String JSON_DATE = "DATA";
  public static final String JSON_WAREHOUSE_SOURCE = "ZRODLOWY_MAG_PK";
  public static final String JSON_WAREHOUSE_TARGET = "DOCELOWY_MAG_PK";

}
