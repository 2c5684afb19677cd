/*
 * Holds the key names under which exchange reason records appear in server JSON.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ExchangeReasonJSON {

    public static final String JSON_TABLE_NAME = "POWOD_WYMIANY";
    public static final String JSON_PWSK_REF = "POWOD_WYMIANY_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";

}
