/*
 * Holds the SQL text for a local table of per-user permission rows, each tied to a user reference
 * and a warehouse reference. It covers flags for document types, warehouses, article levels, input
 * methods and price preview. The base layout comes from createTable, and two later columns are
 * added only by the ALTER statements. Rows are read per user, and the table is emptied as a whole
 * rather than synced row by row.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface UserPermissionTable extends BaseColumns {

    static final String TABLE_NAME = "user_permissions";

    static final String DB_UUID_REF = "usrp_inner_ref";
    static final String DB_PWSK_REF = "usrp_pwsk_ref";
    static final String DB_USER_REF = "usrp_user";
    static final String DB_WAREHOUSE_REF = "usrp_warehouse";
    /**
     * Document types are stored as one text value, unlike the other permissions, which are integer
     * columns.
     */
    static final String DB_DOCUMENT_TYPES = "usrp_document_types";
    static final String DB_WAREHOUSE_WORKING = "usrp_warehouse_working";
    static final String DB_WAREHOUSE_DEFAULT = "usrp_warehouse_default";
    static final String DB_WAREHOUSE_TO = "usrp_warehouse_to";
    static final String DB_ARTICLE_HEADER_LEVEL = "usrp_create_tool_card";
    static final String DB_ARTICLE_DETAILS_LEVEL = "usrp_create_serial_tools";
    static final String DB_EDIT_FOREIGN_DOCUMENTS = "usrp_edit_foreign_docs";
    static final String DB_INPUT_BARCODE = "usrp_input_barcode";
    static final String DB_INPUT_RFID = "usrp_input_rfid";
    static final String DB_PRICE_PREVIEW = "usrp_price_preview";
    static final String DB_WHS_OVER_SCHEDULE = "usrp_whs_over_schedule";
    static final String DB_INPUT_REVIEW_DATE = "usrp_input_review_date";

    /**
     * With no where clause, this removes every permission row for all users at once.
     */
    static final String sqlDelete =
            "delete from " + TABLE_NAME;

    /**
     * One argument, the user reference; a user may have several rows, for example one per
     * warehouse.
     */
    static final String selectByUserRef =
            "select * from " + TABLE_NAME +
            " where (" + DB_USER_REF + "=?)";

    /**
     * This column is not part of createTable, so it exists only after this statement runs. Rows
     * already present then read the default 0.
     */
    static final String ALTER_v003_00 =
            "alter table " + TABLE_NAME + " add column " +
            DB_WHS_OVER_SCHEDULE + " integer default 0";  /* for DB version 3 */

    /**
     * This column is also missing from createTable. Running this statement twice on the same table
     * fails, because the column is then already present.
     */
    static final String ALTER_v006_00 =
            "alter table " + TABLE_NAME + " add column " +
            DB_INPUT_REVIEW_DATE + " integer default 0";  /* for DB version 6 */

    /**
     * The permission columns here have no default, so they stay null unless an insert sets them.
     */
    static final String createTable =
        "create table if not exists " + TABLE_NAME + " (" +
                _ID + " integer primary key," +
                DB_UUID_REF + " integer default 0," +
                DB_PWSK_REF + " integer default 0," +
                DB_USER_REF + " integer default 0," +
                DB_WAREHOUSE_REF + " integer default 0," +
                DB_DOCUMENT_TYPES + " text," +
                DB_WAREHOUSE_WORKING + " integer," +
                DB_WAREHOUSE_DEFAULT + " integer," +
                DB_WAREHOUSE_TO + " integer," +
                DB_ARTICLE_HEADER_LEVEL + " integer," +
                DB_ARTICLE_DETAILS_LEVEL + " integer," +
                DB_EDIT_FOREIGN_DOCUMENTS + " integer," +
                DB_INPUT_BARCODE + " integer," +
                DB_INPUT_RFID + " integer," +
                DB_PRICE_PREVIEW + " integer" +
        ")";
}
