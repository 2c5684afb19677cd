/*
 * Defines, as string constants, the SQLite schema and SQL text for the item rows of a document:
 * column names, the create statement, the column additions applied on upgrade, one index, and the
 * select and update statements. Nothing here runs SQL. Each value is text for a caller to execute,
 * and each ? placeholder must be bound in the order it appears. createTable declares only some of
 * the columns. The rest exist only after the matching ALTER statements have run, so queries that
 * name them work only on a database that has been upgraded. _ID comes from BaseColumns and is the
 * integer primary key.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains document item details. Supports PWSK-style synchronization.
 */
public interface DocumentItemTable extends BaseColumns {
    /* table name */
    String TABLE_NAME = "document_items";

    /* columns definition */
    String DB_UUID_REF = "di_inner_ref";
    String DB_PWSK_REF = "di_pwsk_ref";
    /**
     * Not in createTable. Only ALTER_v009_00 adds it, with default -1, while the document table's
     * UID column defaults to 0.
     */
    String DB_PWSK_UID = "di_uid";
    String DB_DOCUMENT_REF = "di_document";
    String DB_KIT_BAG_REF = "di_kit_bag_card_item";
    String DB_QUANTITY_WAREHOUSE_REF = "di_quantity_warehouse";
    String DB_STATUS_REF = "di_status";
    /**
     * None of the flag and description columns from here down to DB_TERM_WARNING_DESCRIPTION is in
     * createTable. The version 14 and 15 ALTER statements add them.
     */
    String DB_STATUS_BLOCKADE = "di_status_blockade";
    String DB_STATUS_BLOCKADE_DESCRIPTION = "di_status_blockade_desc";
    String DB_ACCESS_DENIED = "di_access_denied";
    String DB_ACCESS_DENIED_DESCRIPTION = "di_access_denied_desc";
    String DB_TERM_BLOCKADE = "di_term_blockade";
    String DB_TERM_BLOCKADE_DESCRIPTION = "di_term_blockade_desc";
    String DB_TERM_WARNING = "di_term_problem";
    String DB_TERM_WARNING_DESCRIPTION = "di_term_problem_desc";
    String DB_SOURCE_LOCATION_REF = "di_source_location";
    String DB_DESTINATION_LOCATION_REF = "di_destination_location";
    String DB_SOURCE_CONTRACTOR_REF = "di_source_contractor_ref";
    String DB_SOURCE_PLACE_REF = "di_source_place_ref";
    String DB_SOURCE_ORDER_REF = "di_source_order_ref";
    String DB_SOURCE_COST_CENTER_REF = "di_source_cost_center_ref";
    String DB_QUANTITY = "di_quantity";
    String DB_RETURN_DATE = "di_return_date";
    /**
     * Added by ALTER_v005_00 with default -1, the same default createTable gives DB_RETURN_DATE.
     */
    String DB_MATURITY_DATE = "di_maturity_date";
    String DB_LIQUIDATE_OR_EXCHANGE = "di_for_liquidation";
    String DB_LIQUIDATE_OR_EXCHANGE_REASON_REF = "di_exchange_reason";
    String DB_PRICE = "di_price";
    String DB_NOTES = "di_notes";
    /**
     * createTable gives this column no default, so a row inserted without it stores NULL.
     * DB_COUNTER_BASE, added by ALTER_v012_00, defaults to 0.
     */
    String DB_COUNTER = "di_counter";
    String DB_COUNTER_BASE = "di_counter_base";
    String DB_PROBLEM = "di_problem";
    String DB_PROBLEM_DESCRIPTION = "di_problem_desc";

    /* table creation code */
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_DOCUMENT_REF + " integer,"
            + DB_KIT_BAG_REF + " integer default 0,"
            + DB_QUANTITY_WAREHOUSE_REF + " integer default 0,"
            + DB_SOURCE_LOCATION_REF + " integer default 0,"
            + DB_DESTINATION_LOCATION_REF + " integer default 0,"
            + DB_SOURCE_CONTRACTOR_REF + " integer default 0,"
            + DB_SOURCE_PLACE_REF + " integer default 0,"
            + DB_SOURCE_ORDER_REF + " integer default 0,"
            + DB_SOURCE_COST_CENTER_REF + " integer default 0,"
            + DB_QUANTITY + " real default 0.0,"
            + DB_RETURN_DATE + " integer  default -1,"
            + DB_LIQUIDATE_OR_EXCHANGE + " integer default 0,"
            + DB_PRICE + " real default 0.0,"
            + DB_NOTES + " text,"
            + DB_STATUS_REF + " integer default 0,"
            + DB_COUNTER + " integer,"
            + DB_PROBLEM + " integer default 0,"
            + DB_PROBLEM_DESCRIPTION + " text)";

    /* table upgrade code */
    String ALTER_v003_00 = "alter table " + TABLE_NAME + " add column "
            + DB_LIQUIDATE_OR_EXCHANGE_REASON_REF + " integer default 0";

    /**
     * Each ALTER adds one column. SQLite's ADD COLUMN fails when the column already exists, so
     * each statement can succeed only once per database.
     */
    String ALTER_v005_00 = "alter table " + TABLE_NAME + " add column "
            + DB_MATURITY_DATE + " integer default -1";

    String ALTER_v009_00 = "alter table " + TABLE_NAME + " add column "
            + DB_PWSK_UID + " integer default -1";

    String ALTER_v012_00 = "alter table " + TABLE_NAME + " add column "
            + DB_COUNTER_BASE + " integer default 0";

    /**
     * Version 14 adds three flag and description pairs in six statements: term warning, term
     * blockade and access denied. Flags default to 0 and descriptions to NULL.
     */
    String ALTER_v014_00 = "alter table " + TABLE_NAME + " add column "
            + DB_TERM_WARNING + " integer default 0";
    String ALTER_v014_01 = "alter table " + TABLE_NAME + " add column "
            + DB_TERM_WARNING_DESCRIPTION + " text";

    String ALTER_v014_02 = "alter table " + TABLE_NAME + " add column "
            + DB_TERM_BLOCKADE + " integer default 0";
    String ALTER_v014_03 = "alter table " + TABLE_NAME + " add column "
            + DB_TERM_BLOCKADE_DESCRIPTION + " text";

    String ALTER_v014_04 = "alter table " + TABLE_NAME + " add column "
            + DB_ACCESS_DENIED + " integer default 0";
    String ALTER_v014_05 = "alter table " + TABLE_NAME + " add column "
            + DB_ACCESS_DENIED_DESCRIPTION + " text";

    /**
     * Version 15 adds the status blockade pair in the same way.
     */
    String ALTER_v015_00 = "alter table " + TABLE_NAME + " add column "
            + DB_STATUS_BLOCKADE + " integer default 0";
    String ALTER_v015_01 = "alter table " + TABLE_NAME + " add column "
            + DB_STATUS_BLOCKADE_DESCRIPTION + " text";

    /* table queries */
    String selectByDocument = "select * from " + TABLE_NAME
            + " where " + DB_DOCUMENT_REF + "=?";

    /**
     * Together with the next query, splits a document's rows by quantity: above 0 here, 0 or below
     * there. A row whose quantity is NULL falls in neither set, though the column defaults to 0.0.
     */
    String selectNonZeroQuantityByDocument = "select * from " + TABLE_NAME
            + " where (" + DB_DOCUMENT_REF + "=?) "
            + "and (" + DB_QUANTITY + ">0)";

    String selectZeroQuantityByDocument = "select * from " + TABLE_NAME
            + " where (" + DB_DOCUMENT_REF + "=?) "
            + "and (" + DB_QUANTITY + "<=0)";

    /**
     * Binds the document, kit bag and quantity warehouse refs in that order. SQLite's total()
     * returns 0.0 rather than NULL when no row matches. For example, matching quantities 2.0 and
     * 3.5 give 5.5, and no match gives 0.0.
     */
    String selectTotalItemsQuantity = "select total(" + DB_QUANTITY + ") "
            + "from " + TABLE_NAME + " where (" + DB_DOCUMENT_REF + "=?) "
            + "and (" + DB_KIT_BAG_REF + "=?) and (" + DB_QUANTITY_WAREHOUSE_REF + "=?)";

    /**
     * The same summation, keyed on document, quantity warehouse and destination location, bound in
     * that order. It is also 0.0 when nothing matches.
     */
    String selectTotalItemsQuantityByDestinationLocation = "select total(" + DB_QUANTITY + ") "
            + "from " + TABLE_NAME + " where (" + DB_DOCUMENT_REF + "=?) "
            + "and (" + DB_QUANTITY_WAREHOUSE_REF + "=?) and (" + DB_DESTINATION_LOCATION_REF + "=?)";

    /**
     * Binds nine values in this order: document, kit bag, quantity warehouse, source location,
     * destination location, source contractor, source place, source order, source cost center.
     * Each one must match exactly, so a row holding the default 0 in a field is found only when 0
     * is bound there.
     */
    String selectAnyOccurrence = "select * from " + TABLE_NAME
            + " where (" + DB_DOCUMENT_REF + "=?) "
            + "and(" + DB_KIT_BAG_REF + "=?) "
            + "and(" + DB_QUANTITY_WAREHOUSE_REF + "=?) "
            + "and(" + DB_SOURCE_LOCATION_REF + "=?) "
            + "and(" + DB_DESTINATION_LOCATION_REF + "=?) "
            + "and(" + DB_SOURCE_CONTRACTOR_REF + "=?) "
            + "and(" + DB_SOURCE_PLACE_REF + "=?) "
            + "and(" + DB_SOURCE_ORDER_REF + "=?) "
            + "and(" + DB_SOURCE_COST_CENTER_REF + "=?)";

    // indexes creation
    String createIndexOnDocument = "CREATE INDEX idx_" + TABLE_NAME + " on " + TABLE_NAME + " (" + DB_DOCUMENT_REF + ")";

    /**
     * Returns all items for the document having no (zero) destination location.
     * Not filtered on quantity.
     */
    String selectUnknownDestinationByDocument = "select * from " + TABLE_NAME
            + " where (" + DB_DOCUMENT_REF + "=?) "
            + "and (" + DB_DESTINATION_LOCATION_REF + "=0)";

    /**
     * Only 'problem' items.
     */
    String selectByDocumentAndProblem = "select * from " + TABLE_NAME
            + " where (" + DB_DOCUMENT_REF + "=?) "
            + "and (" + DB_PROBLEM + "=1)";

    /**
     * Updates the problem flag and description for all items of the document.
     */
    String updateSetProblem = "update " + TABLE_NAME
            + " set " + DB_PROBLEM + "=?," + DB_PROBLEM_DESCRIPTION + "=?"
            + " where " + DB_DOCUMENT_REF + "=?";

    /**
     * Replaces the quantity warehouse reference.
     */
    String updateSetQuantityWarehouseRef = "update " + TABLE_NAME
            + " set " + DB_QUANTITY_WAREHOUSE_REF + "=? where " + DB_QUANTITY_WAREHOUSE_REF + "=?";

    /**
     * Retrieve warehouse reference for detail items.
     */
    String selectDistinctByWarehouse = "select distinct "
            + DB_QUANTITY_WAREHOUSE_REF + " from " + TABLE_NAME;

    /**
     * Retrieves items by PWSK reference.
     */
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * Retrieves all items blocked by any reason.
     */
    String selectBlockedItems = "select * from " + TABLE_NAME + " where " +
            "(" + DB_STATUS_BLOCKADE + "=1) " +
            "or(" + DB_ACCESS_DENIED + "=1) " +
            "or(" + DB_TERM_BLOCKADE + "=1) " +
            "or(" + DB_TERM_WARNING + "=1)";

    /**
     * Retrieves other items of the document for the same quantity warehouse
     * but a different PWSK reference.
     */
    String selectOtherItemsForTheSameArticle = "select * from " + TABLE_NAME + " where " +
            "(" + DB_DOCUMENT_REF + "=?) " +
            "and (" + DB_QUANTITY_WAREHOUSE_REF + "=?) " +
            "and (" + DB_PWSK_REF + "<>?)";

    /**
     * Selection used in synchronization
     */
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
