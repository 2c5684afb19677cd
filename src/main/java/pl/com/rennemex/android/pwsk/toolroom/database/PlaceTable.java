/*
 * Defines the SQLite table and SQL text for placement entries, each with a mnemonic, a barcode, a
 * description and a default flag. Selects list them by description, filter them by pattern, or
 * find one by barcode, lowercase description, local id or PWSK ref.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains all notes of objects placement.
 * Supports PWSK-style synchronization.
 */
public interface PlaceTable extends BaseColumns {
    String TABLE_NAME = "places";

    //Columns
    String DB_UUID_REF = "pl_inner_ref";
    String DB_PWSK_REF = "pl_pwsk_ref";
    String DB_MNEMONIC = "pl_mnemonic";
    /**
     * Integer flag with default 0. Nothing in createTable limits how many rows can set it.
     */
    String DB_DEFAULT = "pl_is_default";
    String DB_BARCODE = "pl_barcode";
    String DB_DESCRIPTION = "pl_description";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_MNEMONIC + " text,"
            + DB_DEFAULT + " integer default 0,"
            + DB_BARCODE + " text,"
            + DB_DESCRIPTION + " text)";

    String orderByClause = " order by " + DB_DESCRIPTION;
    String selectUnfiltered = "select * from " + TABLE_NAME + orderByClause;
    /**
     * The bound LIKE pattern is applied to the lowercased description and must carry its own
     * wildcards.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ") like ?" + orderByClause;
    /**
     * Exact, case-sensitive barcode comparison.
     */
    String selectByBarcode = "select * from " + TABLE_NAME + " where " + DB_BARCODE + "=?";
    /**
     * Matches only when the bound value is lowercase, since only the column side is lowercased.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ")=?";
    /**
     * Uses the local _ID key rather than the PWSK ref.
     */
    String selectById = "select * from " + TABLE_NAME + " where " + _ID + "=?";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";   /* used only in synchronization */

    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
}
