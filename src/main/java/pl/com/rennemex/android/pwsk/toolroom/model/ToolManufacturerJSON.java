/*
 * Holds the JSON key names for tool manufacturer records; the mnemonic key reuses the pwsk ref
 * key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ToolManufacturerJSON {
    public static final String JSON_TABLE_NAME = "PRODUCENT";
    public static final String JSON_PWSK_REF = "PRODUCENT_PK";
    public static final String JSON_MNEMONIC = JSON_PWSK_REF;
    public static final String JSON_DESCRIPTION = "NAZWA";
}
