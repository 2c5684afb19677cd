/*
 * Defines the SQLite table and SQL text for the quantity of each article per warehouse, with a
 * separate kit quantity. Statements find rows by PWSK ref, by warehouse and article, or by
 * article. They can also re-point rows to another article ref. Negative PWSK refs can be listed,
 * the current maximum read, and single refs rewritten. Indexes on the article and warehouse
 * columns serve the lookups.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains quantities in warehouses with supply outside warehouse info. Supports
 * PWSK-style synchronization.
 */
public interface QuantityWarehouseTable extends BaseColumns {
    String TABLE_NAME = "quantities_warehouse";

    // columns
    String DB_UUID_REF = "qw_inner_ref";
    String DB_PWSK_REF = "qw_pwsk_ref";
    String DB_WAREHOUSE_REF = "qw_warehouse";
    String DB_ARTICLE_REF = "qw_card_item";
    String DB_QUANTITY = "qw_quantity";
    /**
     * Real column with default 0, held apart from DB_QUANTITY.
     */
    String DB_KIT_QUANTITY = "qw_kit_quantity";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_WAREHOUSE_REF + " integer default 0,"
            + DB_ARTICLE_REF + " integer default 0,"
            + DB_QUANTITY + " real default 0,"
            + DB_KIT_QUANTITY + " real default 0)";

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Binds the warehouse ref, then the article ref.
     */
    String selectByWarehouseAndArticle = "select * from " + TABLE_NAME + " where (" + DB_WAREHOUSE_REF + "=?) and (" + DB_ARTICLE_REF + "=?)";
    String selectByArticleRef = "select * from " + TABLE_NAME + " where " + DB_ARTICLE_REF + "=?";

    // negative PWSK references are temporary ones that need reindexing
    String selectMaxPwsk = "select coalesce(max(" + DB_PWSK_REF + "),0) from " + TABLE_NAME;
    /**
     * Returns only negative refs. selectMaxPwsk yields 0 on an empty table through coalesce. If
     * every ref is negative it returns the largest of them instead, for example -1 for refs -1 and
     * -2.
     */
    String selectPwskRefsForReindexing = "select " + DB_PWSK_REF + " from " + TABLE_NAME + " where " + DB_PWSK_REF + "<0";

    /**
     * Binds the new article ref, then the old. Every row with the old ref is changed.
     */
    String updateSetArticleRef = "update " + TABLE_NAME + " set " + DB_ARTICLE_REF + "=? where " + DB_ARTICLE_REF + "=?";
    /**
     * Binds the new ref, then the old. For example, (121, -1) gives the row holding -1 the ref
     * 121.
     */
    String updateSetPwskRef = "update " + TABLE_NAME + " set " + DB_PWSK_REF + "=? where " + DB_PWSK_REF + "=?";

    // indexes creation
    String createIndexOnArticle = "CREATE INDEX idx_quantity_article on " + TABLE_NAME + " (" + DB_ARTICLE_REF + ")";
    /**
     * Together with createIndexOnArticle, backs the lookups by article and by warehouse.
     */
    String createIndexOnWarehouse = "CREATE INDEX idx_quantity_warehouse on " + TABLE_NAME + " (" + DB_WAREHOUSE_REF + ")";
}
