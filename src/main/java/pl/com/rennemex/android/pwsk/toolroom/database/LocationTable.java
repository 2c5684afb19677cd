/*
 * Defines the SQLite table and SQL text for warehouse locations. Selects list them, filter by
 * description or barcode, leave out one location, or check whether any synced location exists.
 * Listing queries match rows whose warehouse column equals the first bound value or whose own PWSK
 * ref equals the second. When the same warehouse ref is bound to both, the row carrying that ref
 * is listed along with the locations pointing to it.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains all locations (warehouses are really locations).
 * Supports PWSK-style synchronization.
 */
public interface LocationTable extends BaseColumns {
    String TABLE_NAME = "locations";

    //Columns
    String DB_UUID_REF = "loc_inner_ref";
    String DB_PWSK_REF = "loc_pwsk_ref";
    /**
     * Has no default, unlike the other refs, so it stays NULL unless set. Such a row can be
     * matched by the listing queries only through its PWSK ref.
     */
    String DB_WAREHOUSE_REF = "loc_warehouse";
    String DB_MNEMONIC = "loc_mnemonic";
    String DB_BARCODE = "loc_barcode";
    String DB_DESCRIPTION = "loc_description";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_WAREHOUSE_REF + " integer,"
            + DB_MNEMONIC + " text,"
            + DB_BARCODE + " text,"
            + DB_DESCRIPTION + " text)";

    String orderByClause = " order by " + DB_DESCRIPTION;
    String selectUnfiltered = "select * from " + TABLE_NAME + " where ((" + DB_WAREHOUSE_REF + "=?) or (" + DB_PWSK_REF + "=?))" + orderByClause;
    /**
     * Binds four values: warehouse ref, PWSK ref, a lowercase LIKE pattern for the description,
     * and an exact lowercase barcode.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where ((" + DB_WAREHOUSE_REF + "=?) or (" + DB_PWSK_REF + "=?)) and ((lower(" + DB_DESCRIPTION + ") like ?) or (lower(" + DB_BARCODE + ")=?))" + orderByClause;
    /**
     * Uses upper(), unlike the lower() used by the other lookups here, so the bound value must be
     * uppercase to match.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where upper(" + DB_DESCRIPTION + ")=?";
    /**
     * A row with a positive PWSK ref makes the result non-empty. Rows left at the default 0 do not
     * count.
     */
    String selectCheckLocationModuleInstalled = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + ">0";

    /**
     * The same condition selectUnfiltered uses, held as a fragment for building other statements.
     */
    String whereIncludingClause = " where ((" + DB_WAREHOUSE_REF + "=?) or (" + DB_PWSK_REF + "=?))";
    /**
     * Binding order is the PWSK ref to leave out, then the warehouse ref and PWSK ref as in the
     * including clause. For example, (7, 3, 3) lists the rows of warehouse 3 except the one with
     * ref 7.
     */
    String whereExcludingClause = " where (" + DB_PWSK_REF + "<>?) and ((" + DB_WAREHOUSE_REF + "=?) or (" + DB_PWSK_REF + "=?))"; // excludes the given location
    String andFilterClause = " and ((lower(" + DB_DESCRIPTION + ") like ?) or (lower(" + DB_BARCODE + ")=?))";
    String selectExcludingUnfiltered = "select * from " + TABLE_NAME + whereExcludingClause + orderByClause;
    /**
     * Binds five values: the three of whereExcludingClause, then the description pattern and the
     * barcode.
     */
    String selectExcludingFiltered = "select * from " + TABLE_NAME + whereExcludingClause + andFilterClause + orderByClause;

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)"; /* used only in synchronization */

    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
}
