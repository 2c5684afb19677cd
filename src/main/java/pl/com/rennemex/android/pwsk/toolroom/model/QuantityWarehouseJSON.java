/*
 * Constants with the key names used in JSON objects for warehouse quantities: the table name, its
 * refs, the warehouse and kit quantities, and the keys for the by-location and by-contractor
 * entries.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

final public class QuantityWarehouseJSON {

    public static final String JSON_TABLE_NAME   = "NARZ";
    public static final String JSON_PWSK_REF     = "NARZ_PK";
    public static final String JSON_ARTICLE_ITEM_REF = "NARZPRZ_PK";
    public static final String JSON_WAREHOUSE_REF = "MAG_PK";
    public static final String JSON_QUANTITY      = "STAN_MAGAZYN";
    public static final String JSON_KIT_QUANTITY  = "STAN_SKLADNIK";
    public static final String JSON_UUID_REF     = "UUID";
    public static final String JSON_BY_LOCATION   = "STAN_LOKALIZACJA";
    public static final String JSON_BY_CONTRACTOR = "STANYPR";

}
