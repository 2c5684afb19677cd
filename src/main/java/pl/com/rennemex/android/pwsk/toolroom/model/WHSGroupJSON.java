/*
 * Key names in the server's JSON for WHS groups; the ref and the mnemonic use one shared key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class WHSGroupJSON {

    public static final String JSON_TABLE_NAME = "BHP_GRUPA";
    public static final String JSON_PWSK_REF = "BHP_GRUPA_PK";
    public static final String JSON_MNEMONIC = "BHP_GRUPA_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";
}
