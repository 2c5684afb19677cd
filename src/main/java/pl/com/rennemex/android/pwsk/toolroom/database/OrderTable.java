/*
 * Defines the SQLite table and SQL text for orders, which have a mnemonic, a barcode and a
 * description. Selects list orders sorted by mnemonic, filter them by text, or find one by
 * barcode, local id or PWSK ref.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains all orders.
 * Supports PWSK-style synchronization.
 */
public interface OrderTable extends BaseColumns {
    String TABLE_NAME = "orders";

    //Columns
    String DB_UUID_REF = "ord_inner_ref";
    String DB_PWSK_REF = "ord_pwsk_ref";
    String DB_MNEMONIC = "ord_mnemonic";
    String DB_BARCODE = "ord_barcode";
    String DB_DESCRIPTION = "ord_description";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_MNEMONIC + " text,"
            + DB_BARCODE + " text,"
            + DB_DESCRIPTION + " text)";

    /**
     * Sorts by mnemonic first and breaks ties by description.
     */
    String orderByClause = " order by " + DB_MNEMONIC + "," + DB_DESCRIPTION;
    String selectUnfiltered = "select * from " + TABLE_NAME + orderByClause;
    /**
     * Binds two patterns, for description and mnemonic, each compared against lowercased text. A
     * row that matches either pattern is returned.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where (lower(" + DB_DESCRIPTION + ") like ?) or (lower(" + DB_MNEMONIC + ") like ?)" + orderByClause;

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    String syncSelection = /* used only in synchronization */ "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
    /**
     * A plain = comparison, case-sensitive under SQLite's default collation, unlike the lowercased
     * filters.
     */
    String selectByBarcode = "select * from " + TABLE_NAME + " where " + DB_BARCODE + "=?";
    /**
     * Looks up by the local _ID row key from BaseColumns, not by the PWSK ref.
     */
    String selectById = "select * from " + TABLE_NAME + " where " + _ID + "=?";

    /**
     * Has no ? to bind. The operand of IN is the word LIST as written.
     */
    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
}
