/*
 * Holds the JSON key names of stock-by-location records, of which QuantityInsideModel uses the
 * warehouse, location and quantity keys.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class QuantityInsideJSON {
    public static final String JSON_TABLE_NAME = "STAN_LOKALIZACJA";
    public static final String JSON_PWSK_REF = "STAN_LOKALIZACJA_PK";
    public static final String JSON_QUANTITY_BY_WAREHOUSE_REF = "NARZ_PK";
    public static final String JSON_LOCATION_REF = "LOKALIZACJA_PK";
    public static final String JSON_QUANTITY = "STAN";
}
