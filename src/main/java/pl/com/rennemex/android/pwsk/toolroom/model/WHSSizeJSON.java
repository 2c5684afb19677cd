/*
 * Key names in the server's JSON for WHS sizes; the ref and the mnemonic use one shared key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class WHSSizeJSON {

    public static final String JSON_TABLE_NAME = "BHP_ROZMIAR";
    public static final String JSON_PWSK_REF = "BHP_ROZMIAR_PK";
    public static final String JSON_MNEMONIC = "BHP_ROZMIAR_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";
}
