/*
 * Key names of a status record in server JSON, read by StatusModel.setFields; the pwsk ref and the
 * mnemonic share one key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class StatusJSON {
    public static final String JSON_TABLE_NAME = "STATUS";
    public static final String JSON_UUID_REF = "UUID";
    public static final String JSON_PWSK_REF = "STATUS_PK";
    public static final String JSON_MNEMONIC = "STATUS_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";
    public static final String JSON_BLOCKADE = "BLOKADA";
}
