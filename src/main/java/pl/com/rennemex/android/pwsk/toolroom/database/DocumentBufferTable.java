/*
 * Names the columns of the documents_buffer table and holds its create, upgrade and query SQL for
 * Database and the query code. createTable runs in upgrade step 7, and ALTER_v009_00 adds the uid
 * column in step 9.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface DocumentBufferTable extends BaseColumns {
    String TABLE_NAME = "documents_buffer";
    String DB_UUID_REF = "dbuf_inner_ref";
    String DB_PWSK_REF = "dbuf_pwsk_ref";
    String DB_PWSK_UID = "dbuf_uid";            // v009
    String DB_NUMBER = "dbuf_number";
    /**
     * The date is stored as text, while the number column is an integer that defaults to 0.
     */
    String DB_DATE = "dbuf_date";
    String DB_SOURCE_WAREHOUSE_REF = "dbuf_source_warehouse_ref";
    String DB_TARGET_WAREHOUSE_REF = "dbuf_target_warehouse_ref";
    String DB_ACCEPTED = "dbuf_accepted";

    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_NUMBER + " integer default 0,"
            + DB_DATE + " text,"
            + DB_SOURCE_WAREHOUSE_REF + " integer default 0,"
            + DB_TARGET_WAREHOUSE_REF + " integer default 0,"
            + DB_ACCEPTED + " integer  default 0"
            + ")";

    String ALTER_v009_00 = "alter table " + TABLE_NAME + " add column " + DB_PWSK_UID + " integer default -1";      // v009

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Selects only rows whose dbuf_accepted is 1. The column defaults to 0, so a new row is left
     * out until something sets the flag to 1.
     */
    String selectForExport = "select * from " + TABLE_NAME + " where " + DB_ACCEPTED + "=1";
    /**
     * Takes one placeholder, the target warehouse reference, and returns that warehouse's rows in
     * ascending dbuf_number order.
     */
    String selectByTargetWarehouse = "select * from " + TABLE_NAME + " where " + DB_TARGET_WAREHOUSE_REF + "=? order by " + DB_NUMBER;
}
