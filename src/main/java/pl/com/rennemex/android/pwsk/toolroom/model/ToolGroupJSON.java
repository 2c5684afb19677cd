/*
 * Holds the JSON key names for tool group records; the mnemonic key reuses the pwsk ref key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ToolGroupJSON {
    public static final String JSON_TABLE_NAME = "GRUPA";
    public static final String JSON_PWSK_REF = "GRUPA_PK";
    public static final String JSON_MNEMONIC = JSON_PWSK_REF;
    public static final String JSON_DESCRIPTION = "NAZWA";
}
