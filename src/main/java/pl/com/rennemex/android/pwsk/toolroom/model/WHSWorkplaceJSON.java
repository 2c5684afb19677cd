/*
 * Key names in the server's JSON for WHS workplaces; the ref and the mnemonic share one key, and
 * the group key equals the WHS group reference key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class WHSWorkplaceJSON {

    public final static String JSON_TABLE_NAME = "BHP_STANOWISKO";
    public final static String JSON_PWSK_REF = "STANOWISKOROB_PK";
    public final static String JSON_MNEMONIC = "STANOWISKOROB_PK";
    public final static String JSON_FREQUENCY = "CZESTOTLIWOSC";
    public final static String JSON_QUANTITY = "ILOSC";
    public final static String JSON_BHP_GROUP_REF = "BHP_GRUPA_PK";
}
