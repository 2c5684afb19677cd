/*
 * Defines the SQLite table and SQL text for status definitions, each with a mnemonic, a
 * description and a blockade flag. Selects list them by description, filter them, or find one by
 * uppercase description, local id or PWSK ref.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains status definitions.
 * Supports PWSK-style synchronization.
 */
public interface StatusTable extends BaseColumns {
    String TABLE_NAME = "status";

    //Columns
    String DB_UUID_REF = "st_inner_ref";
    String DB_PWSK_REF = "st_pwsk_ref";
    String DB_MNEMONIC = "st_mnemonic";
    String DB_DESCRIPTION = "st_description";
    /**
     * Integer flag with default 0.
     */
    String DB_BLOCKADE = "st_blockade";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_MNEMONIC + " text,"
            + DB_DESCRIPTION + " text,"
            + DB_BLOCKADE + " integer default 0)";

    String orderByClause = " order by " + DB_DESCRIPTION;
    String selectUnfiltered = "select * from " + TABLE_NAME + orderByClause;
    /**
     * The bound LIKE pattern is applied to the lowercased description, and wildcards must be
     * supplied by the caller.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ") like ?" + orderByClause;
    /**
     * Uses upper(), so the bound value must already be uppercase to match.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where upper(" + DB_DESCRIPTION + ")=?";
    /**
     * Looks up by local _ID instead of the PWSK ref.
     */
    String selectById = "select * from " + TABLE_NAME + " where " + _ID + "=?";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)"; /* used only in synchronization */

    /**
     * Has no ? to bind. The operand of IN is the word LIST as written.
     */
    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
}
