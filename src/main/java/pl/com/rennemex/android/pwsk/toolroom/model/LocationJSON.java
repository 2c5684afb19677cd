/*
 * Holds the server JSON key names for location records; the mnemonic and the primary key share one
 * key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class LocationJSON {

    public static final String JSON_TABLE_NAME = "LOKALIZACJA";
    public static final String JSON_PWSK_REF = "LOKALIZACJA_PK";
    public static final String JSON_MNEMONIC = "LOKALIZACJA_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";
    public static final String JSON_WAREHOUSE_REF = "MAG_PK";

}
