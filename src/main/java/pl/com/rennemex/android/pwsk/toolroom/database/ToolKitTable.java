/*
 * Holds the SQL text for a local table of tool-kit entries. Each entry links a bag card item to an
 * element card item and carries an indicator flag and a maximum quantity. For the pair lookups,
 * arguments are bound in the order the columns appear: the bag reference first, then the element
 * reference. Unlike the group and type tables, it has no text columns and no query sorts its rows.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface ToolKitTable  extends BaseColumns {

    static final String TABLE_NAME = "tool_kits";

    static final String DB_UUID_REF = "tk_inner_ref";
    static final String DB_PWSK_REF = "tk_pwsk_ref";
    static final String DB_BAG_CARD_ITEM_REF = "tk_bag_card_item";
    static final String DB_CARD_ITEM_REF = "tk_element_card_item";
    static final String DB_IS_INDICATOR = "tk_element_is_indicator";
    static final String DB_MAX_QUANTITY = "tk_max_quantity";

    /**
     * Same text as selectByElement: a row is found by its two card references, not by its pwsk
     * reference.
     */
    static final String syncSelection =
            "select * from " + TABLE_NAME +
            " where (" + DB_BAG_CARD_ITEM_REF + "=?) and (" + DB_CARD_ITEM_REF + "=?)";

    /**
     * LIST is literal text here, not a ? argument, so binding arguments leaves it unchanged.
     */
    static final String deleteByPwskRefsList =
            "delete from " + TABLE_NAME +
            " where " + DB_PWSK_REF + " in LIST";

    /**
     * Takes one argument and returns every kit row holding that element, whichever bag it belongs
     * to.
     */
    static final String selectAllByElement =
            "select * from " + TABLE_NAME +
                    " where " + DB_CARD_ITEM_REF + "=?";

    static final String selectByElement =
            "select * from " + TABLE_NAME +
            " where (" + DB_BAG_CARD_ITEM_REF + "=?) and (" + DB_CARD_ITEM_REF + "=?)";

    /**
     * The maximum quantity is real, so fractional values such as 2.5 are kept, while the indicator
     * is an integer flag that defaults to 0.
     */
    static final String createTable =
            "create table if not exists " + TABLE_NAME + " (" +
                    _ID + " integer primary key," +
                    DB_UUID_REF + " integer default 0," +
                    DB_PWSK_REF + " integer default 0," +
                    DB_BAG_CARD_ITEM_REF + " integer default 0," +
                    DB_CARD_ITEM_REF + " integer default 0," +
                    DB_IS_INDICATOR + " integer default 0," +
                    DB_MAX_QUANTITY + " real default 0.0" +
            ")";
}
