/*
 * Holds the JSON key names for tool type records; the mnemonic key is the same string as the pwsk
 * ref key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ToolTypeJSON {
    public static final String JSON_TABLE_NAME = "RODZAJ";
    public static final String JSON_PWSK_REF = "RODZAJ_PK";
    public static final String JSON_MNEMONIC = JSON_PWSK_REF;
    public static final String JSON_DESCRIPTION = "NAZWA";
}
