/*
 * Holds the server JSON key names for order records, including the key of the active flag.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class OrderJSON {

    public static final String JSON_TABLE_NAME = "ZLECENIE";
    public static final String JSON_PWSK_REF = "ZLECENIE_PK";
    public static final String JSON_MNEMONIC = "ZLECENIE";
    public static final String JSON_DESCRIPTION = "NAZWA";
    public static final String JSON_ACTIVE = "AKTYWNY";

}
