/*
 * Holds the JSON key names of outside-quantity records: table name, record key, references to the
 * warehouse quantity, place, location, kit bag, contractor, cost center and order, then the return
 * date and the quantity.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class QuantityOutsideJSON {
    public static final String JSON_TABLE_NAME = "STANYPR";
    public static final String JSON_PWSK_REF = "STANYPR_PK";
    public static final String JSON_QUANTITY_BY_WAREHOUSE_REF = "NARZ_PK";
    public static final String JSON_PLACE_REF = "MIEJSCE_PK";
    public static final String JSON_LOCATION_REF = "LOKALIZACJA_PK";
    public static final String JSON_KIT_BAG_REF = "KOMPLET_PK";
    public static final String JSON_CONTRACTOR_REF = "KONT_PK";
    public static final String JSON_COST_CENTER_REF = "MPK_PK";
    public static final String JSON_ORDER_REF = "ZLECENIE_PK";
    public static final String JSON_RETURN_DATE = "TERMIN_WAZNOSCI";
    public static final String JSON_QUANTITY = "STAN";
}
