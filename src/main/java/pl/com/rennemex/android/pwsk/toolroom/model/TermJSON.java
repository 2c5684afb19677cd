/*
 * Key names of a term record in server JSON, plus three integer codes, named free, warning and
 * block, for the value under the JSON_UI_TYPE key.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class TermJSON {
    public static final String JSON_TABLE_NAME = "TERMIN";
    public static final String JSON_UUID_REF = "UUID";
    public static final String JSON_PWSK_REF = "TERMIN_PK";
    public static final String JSON_DESCRIPTION = "NAZWA";
    public static final String JSON_IS_GLOBAL = "CZY_GLOBALNY";
    public static final String JSON_IS_UNIT_DATE = "CZY_DATA";
    public static final String JSON_UNITS = "KONTROLA_DNI";
    public static final String JSON_UI_TYPE = "KONTROLA";
    public static final int JSON_UI_TYPE_FREE = 0;
    public static final int JSON_UI_TYPE_WARNING = 1;
    public static final int JSON_UI_TYPE_BLOCK = 2;
}
