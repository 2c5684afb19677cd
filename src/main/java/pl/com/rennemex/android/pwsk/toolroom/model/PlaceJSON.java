/*
 * Holds the server JSON key names for place records; as for locations, the primary key and
 * mnemonic share one key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class PlaceJSON {

    public static final String JSON_TABLE_NAME = "MIEJSCE";
    public static final String JSON_PWSK_REF = "MIEJSCE_PK";
    public static final String JSON_MNEMONIC = "MIEJSCE_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";
    public static final String JSON_ACTIVE = "AKTYWNY";

}
