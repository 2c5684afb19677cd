/*
 * Holds the JSON key names for tool kit entries: the kit key, the indicator flag, the maximum
 * quantity, and the bag and element card item refs.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ToolKitJSON {
    public static final String JSON_TABLE_NAME = "KOMPLET";
    public static final String JSON_PWSK_REF = "KOMPLET_PK";
    public static final String JSON_IS_INDICATOR = "GLOWNY";
    public static final String JSON_MAX_QUANTITY = "ILOSC";
    public static final String JSON_BAG_CARD_ITEM_REF = "NARZPRZ_PK";
    public static final String JSON_ELEMENT_CARD_ITEM_REF = "SKLADOWE_NARZPRZ_PK";
}
