/*
 * Holds, as string constants, the key names of a warehouse object in the JSON data, together with
 * the table key MAG and the BHP key. The class is final and has only static fields, so it serves
 * purely as a namespace of names.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class WarehouseJSON {
  public static final String JSON_TABLE_NAME = "MAG";

  public static final String JSON_MNEMONIC = "MAG_PK";
  public static final String JSON_DESCRIPTION = "NAZWA";
  public static final String JSON_AUTHORIZATION_REQUIRED = "AUTORYZACJA";
  public static final String JSON_COST_CENTER_DEFAULT_REF = "MPK_PK";
  public static final String JSON_COST_CENTER_DEFAULT_FROM_CUSTOMER = "PODPOWIADAJ_MPK";
  public static final String JSON_COST_CENTER_REQUIRED = "WYPELNIONE_MPK";
  public static final String JSON_PLACE_DEFAULT_REF = "MIEJSCE_PK";
  public static final String JSON_PLACE_REQUIRED = "WYPELNIONE_MIEJSCE";
  public static final String JSON_ORDER_DEFAULT_REF = "ZLECENIE_PK";
  public static final String JSON_ORDER_REQUIRED = "WYPELNIONE_ZLECENIE";
  public static final String JSON_DOCUMENT_EXTRA_DATA_TIME = "DODATKOWA_DATA_CZAS";
  public static final String JSON_WHOLE_SET_RETURN = "ZWROT_CALY_KOMPLET";
  public static final String JSON_STATUS_ON_RELEASE_REF = "WYDANIE_STATUS_PK";
  public static final String JSON_STATUS_ON_RETURN_REF = "ZWROT_STATUS_PK";
  public static final String JSON_DISPOSAL_REASON_DEFAULT_REF = "POWOD_LIKWIDACJI_PK";
  public static final String JSON_ANOTHER_WAREHOUSE_RETURN = "ZWROT_MAG_PK";

  /**
   * This is the same key as JSON_MNEMONIC, so both constants read one value.
   */
  public static final String JSON_PWSK_REF = "MAG_PK";

  public static final String JSON_WHS = "BHP";
}
