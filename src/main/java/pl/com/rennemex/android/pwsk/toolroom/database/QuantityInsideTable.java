/*
 * Defines the SQLite table and SQL text for quantities held at warehouse locations. Each row ties
 * a quantity-warehouse ref to a location ref with a real quantity. Statements look rows up by PWSK
 * ref or by warehouse and location, move rows to another quantity-warehouse ref, or delete every
 * row of one. An index on the quantity-warehouse column serves those by-ref statements.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains quantities inside warehouse (i.e. located in warehouse locations).
 * Supports PWSK-style synchronization.
 */
public interface QuantityInsideTable extends BaseColumns {
    String TABLE_NAME = "quantities_inside";

    //Columns
    String DB_UUID_REF = "qi_inner_ref";
    String DB_PWSK_REF = "qi_pwsk_ref";
    String DB_QUANTITY_WAREHOUSE_REF = "qi_quantity_warehouse";
    String DB_LOCATION_REF = "qi_location";
    String DB_QUANTITY = "qi_quantity";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_QUANTITY_WAREHOUSE_REF + " integer default 0,"
            + DB_LOCATION_REF + " integer default 0,"
            + DB_QUANTITY + " real default 0)";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Binds the quantity-warehouse ref, then the location ref.
     */
    String selectByWarehouseAndLocation = "select * from " + TABLE_NAME + " where (" + DB_QUANTITY_WAREHOUSE_REF + "=?) and (" + DB_LOCATION_REF + "=?)";

    /**
     * Binds the new ref first and the old ref second. It rewrites every row that holds the old
     * ref.
     */
    String updateSetQuantityWarehouseRef = "update " + TABLE_NAME + " set " + DB_QUANTITY_WAREHOUSE_REF + "=? where " + DB_QUANTITY_WAREHOUSE_REF + "=?";
    /**
     * Removes every location quantity of one quantity-warehouse ref.
     */
    String deleteRecords = "delete from " + TABLE_NAME + " where " + DB_QUANTITY_WAREHOUSE_REF + "=?";

    // indexes creation
    String createIndexOnQuantityWarehouse = "CREATE INDEX idx_inside_quantity_warehouse on " + TABLE_NAME + " (" + DB_QUANTITY_WAREHOUSE_REF + ")";
}
