/*
 * Holds the SQL text for a local table of warehouses and their document settings: statuses on
 * release and return, whole-set return, authorization, and default or required place, order, cost
 * center and disposal reason. createTable builds the base layout, and the ALTER constants add the
 * later columns one at a time. Lookups go by pwsk reference or _id. The "warehouses to" queries
 * limit rows to a set of pwsk references, written in where the token WAREHOUSE_TO_REFS stands.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface WarehouseTable extends BaseColumns {

    static final String TABLE_NAME = "warehouses";

    static final String DB_UUID_REF = "wh_inner_ref";
    static final String DB_PWSK_REF = "wh_pwsk_ref";
    /**
     * Another warehouse's pwsk reference, kept as an integer that defaults to 0.
     */
    static final String DB_ANOTHER_WAREHOUSE_REF = "wh_return_another_wh_ref";
    static final String DB_WHS = "wh_whs";
    static final String DB_MNEMONIC = "wh_mnemonic";
    static final String DB_DESCRIPTION = "wh_description";
    static final String DB_STATUS_ON_RELEASE_REF = "wh_on_release_status";
    static final String DB_STATUS_ON_RETURN_REF = "wh_on_return_status";
    static final String DB_WHOLE_SET_RETURN = "wh_whole_set_return";
    static final String DB_REQUIRED_AUTHORIZATION = "wh_doc_authorization_required";
    static final String DB_DEFAULT_PLACE_REF = "wh_placeDefaultRef";
    static final String DB_REQUIRED_PLACE = "wh_placeRequired";
    static final String DB_DEFAULT_ORDER_REF = "wh_orderDefaultRef";
    static final String DB_REQUIRED_ORDER = "wh_orderRequired";
    static final String DB_DEFAULT_COST_CENTER_REF  = "wh_costCenterDefaultRef";
    static final String DB_REQUIRED_COST_CENTER = "wh_costCenterRequired";
    static final String DB_DISPOSAL_REASON_DEFAULT_REF = "wh_disposalReasonDefaultRef";
    static final String DB_DOCUMENT_EXTRA_DATA_TIME = "wh_doc_extra_data_time";
    static final String DB_COST_CENTER_DEFAULT_FROM_CUSTOMER = "wh_costCenterDefaultFromCustomer";

    /**
     * Used by every list query here, so warehouse lists come back sorted by description.
     */
    static final String orderByClause = " order by " + DB_DESCRIPTION;

    static final String syncSelection =
            "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";

    /**
     * LIST is literal text, not a ? argument, so binding arguments does not fill it.
     */
    static final String deleteByPwskRefsList =
            "delete from " + TABLE_NAME +
            " where " + DB_PWSK_REF + " in LIST";

    static final String selectByPwskRef =
            "select * from " + TABLE_NAME +
            " where " + DB_PWSK_REF + "=?";

    static final String selectById =
            "select * from " + TABLE_NAME +
            " where " + _ID + "=?";

    static final String selectAll =
            "select * from " + TABLE_NAME +
            orderByClause;

    /**
     * WAREHOUSE_TO_REFS sits inside the parentheses as plain text and is not bound. The single ?
     * is the description pattern, compared against the lowercased column, e.g. "%store%".
     */
    static final String selectFilteredWarehousesTo =
            "select * from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + " in (WAREHOUSE_TO_REFS))" +
            " and (" + "lower(" + DB_DESCRIPTION + ") like ?)" +
            orderByClause;

    /**
     * Same set restriction as the filtered form but with no ? at all, so it runs with no arguments
     * once the token is replaced.
     */
    static final String selectUnfilteredWarehousesTo =
            "select * from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + " in (WAREHOUSE_TO_REFS))" +
            orderByClause;

    /**
     * None of the ALTER columns are in createTable, so each exists only after its statement runs.
     * Running one twice fails because the column is already there.
     */
    static final String ALTER_v004_00 =
            "alter table " + TABLE_NAME + " add column " +
            DB_DEFAULT_PLACE_REF + " integer default 0";

    /**
     * This flag defaults to 1, unlike the others, so warehouses that already exist read as
     * requiring a place after the column is added.
     */
    static final String ALTER_v004_01 =
            "alter table " + TABLE_NAME + " add column " +
            DB_REQUIRED_PLACE + " integer default 1";

    /**
     * Interface fields are public, static and final anyway, so the extra public changes nothing.
     */
    static final public String ALTER_v004_02 =
            "alter table " + TABLE_NAME + " add column " +
            DB_DEFAULT_ORDER_REF + " integer default 0";

    static final public String ALTER_v004_03 =
            "alter table " + TABLE_NAME + " add column " +
            DB_REQUIRED_ORDER + " integer default 0";

    static final public String ALTER_v004_04 =
            "alter table " + TABLE_NAME + " add column " +
            DB_DEFAULT_COST_CENTER_REF + " integer default 0";

    static final public String ALTER_v004_05 =
            "alter table " + TABLE_NAME + " add column " +
            DB_REQUIRED_COST_CENTER + " integer default 0";

    static final String ALTER_v005_00 =
            "alter table " + TABLE_NAME + " add column " +
            DB_DISPOSAL_REASON_DEFAULT_REF + " integer default 0";

    /**
     * Added like the other settings, with default 0, so rows already present read 0 for it.
     */
    static final String ALTER_v007_00 =
            "alter table " + TABLE_NAME + " add column " +
            DB_DOCUMENT_EXTRA_DATA_TIME + " integer default 0";  /* for DB version 7 */

    /**
     * Same pattern: existing rows read 0 for this flag after the column is added.
     */
    static final String ALTER_v011_00 =
            "alter table " + TABLE_NAME + " add column " +
            DB_COST_CENTER_DEFAULT_FROM_CUSTOMER + " integer default 0";

    /**
     * Whole-set return defaults to 1 and authorization to 0, so a row inserted without them
     * returns whole sets and needs no authorization.
     */
    static final String createTable =
            "create table if not exists " + TABLE_NAME + " (" +
                    _ID + " integer primary key," +
                DB_UUID_REF + " integer default 0," +
                DB_PWSK_REF + " integer default 0," +
                DB_ANOTHER_WAREHOUSE_REF + " integer default 0," +
                DB_MNEMONIC + " text," +
                DB_DESCRIPTION + " text," +
                DB_WHS + " integer default 0," +
                DB_STATUS_ON_RELEASE_REF + " integer default 0," +
                DB_STATUS_ON_RETURN_REF + " integer default 0," +
                DB_WHOLE_SET_RETURN + " integer default 1," +
                DB_REQUIRED_AUTHORIZATION + " integer default 0" +
            ")";
}
