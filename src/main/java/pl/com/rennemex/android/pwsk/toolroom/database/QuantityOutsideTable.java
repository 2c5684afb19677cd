/*
 * Defines the SQLite table and SQL text for quantities held outside the warehouse. Each row ties a
 * quantity-warehouse ref to a location, kit bag, contractor, place, order and cost center, with a
 * quantity and a return date. Rows are found by PWSK ref or by the full seven-column key. The same
 * re-pointing and deletion by quantity-warehouse ref as for inside quantities is provided, backed
 * by an index on that column.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains quantities outside warehouse (i.e. located in contractors, places, orders, kit bags, cost centers, etc).
 * Supports PWSK-style synchronization.
 */
public interface QuantityOutsideTable extends BaseColumns {
    String TABLE_NAME = "quantities_outside";

    //Columns
    String DB_UUID_REF = "qo_inner_ref";
    String DB_PWSK_REF = "qo_pwsk_ref";
    String DB_QUANTITY_WAREHOUSE_REF = "qo_quantity_warehouse";
    String DB_CONTRACTOR_REF = "qo_contractor";
    String DB_PLACE_REF = "qo_place";
    String DB_ORDER_REF = "qo_order";
    String DB_COST_CENTER_REF = "qo_cost_center";
    String DB_LOCATION_REF = "qo_location";
    String DB_KIT_BAG_REF = "qo_kit_bag_card_item";
    String DB_QUANTITY = "qo_quantity";
    /**
     * Defaults to -1, as the document item return date does.
     */
    String DB_RETURN_DATE = "qo_return_date";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_QUANTITY_WAREHOUSE_REF + " integer default 0,"
            + DB_CONTRACTOR_REF + " integer default 0,"
            + DB_PLACE_REF + " integer default 0,"
            + DB_ORDER_REF + " integer default 0,"
            + DB_COST_CENTER_REF + " integer default 0,"
            + DB_LOCATION_REF + " integer default 0,"
            + DB_KIT_BAG_REF + " integer default 0,"
            + DB_QUANTITY + " real default 0,"
            + DB_RETURN_DATE + " integer  default -1)";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Binds seven values in order: quantity warehouse, location, kit bag, contractor, place,
     * order, cost center. createTable puts no UNIQUE constraint on these columns, so this query is
     * the only place the key is expressed.
     */
    String selectByUniqueKey = "select * from " + TABLE_NAME + " where (" + DB_QUANTITY_WAREHOUSE_REF + "=?) and (" + DB_LOCATION_REF + "=?) and (" + DB_KIT_BAG_REF + "=?) and (" + DB_CONTRACTOR_REF + "=?) and (" + DB_PLACE_REF + "=?) and (" + DB_ORDER_REF + "=?) and (" + DB_COST_CENTER_REF + "=?)";

    /**
     * Binds the new quantity-warehouse ref first and the old one second.
     */
    String updateSetQuantityWarehouseRef = "update " + TABLE_NAME + " set " + DB_QUANTITY_WAREHOUSE_REF + "=? where " + DB_QUANTITY_WAREHOUSE_REF + "=?";
    /**
     * Deletes every outside quantity of the bound quantity-warehouse ref.
     */
    String deleteRecords = "delete from " + TABLE_NAME + " where " + DB_QUANTITY_WAREHOUSE_REF + "=?";

    // indexes creation
    String createIndexOnQuantityWarehouse = "CREATE INDEX idx_outside_quantity_warehouse on " + TABLE_NAME + " (" + DB_QUANTITY_WAREHOUSE_REF + ")";

}
