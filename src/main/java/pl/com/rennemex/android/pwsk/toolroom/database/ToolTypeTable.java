/*
 * Holds the SQL text for a local SQLite table of tool types: column names, a create statement and
 * query strings run with positional ? arguments. Rows are matched on the pwsk reference for sync
 * and lookup, or on _id from BaseColumns, and the list queries sort by description.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface ToolTypeTable extends BaseColumns {

    static final String TABLE_NAME = "tool_types";

    static final String DB_UUID_REF = "tt_inner_ref";
    static final String DB_PWSK_REF = "tt_pwsk_ref";
    static final String DB_MNEMONIC = "tt_mnemonic";
    static final String DB_DESCRIPTION = "tt_description";

    static final String orderByClause = " order by " + DB_DESCRIPTION;

    static final String syncSelection =
            "select * from " + TABLE_NAME +
                    " where (" + DB_PWSK_REF + "=?)";

    /**
     * LIST is literal text in the statement rather than a ? argument, so binding arguments does
     * not replace it.
     */
    static final String deleteByPwskRefsList =
            "delete from " + TABLE_NAME +
                    " where " + DB_PWSK_REF + " in LIST";

    static final String selectByPwskRef =
            "select * from " + TABLE_NAME +
                    " where " + DB_PWSK_REF + "=?";

    static final String selectById =
            "select * from " + TABLE_NAME +
                    " where " + _ID + "=?";

    static final String selectUnfiltered =
            "select * from " + TABLE_NAME +
                    orderByClause;

    /**
     * Only the column is lowercased, so a pattern such as "%saw%" matches, but one with capitals
     * like "%Saw%" returns no rows.
     */
    static final String selectFiltered =
            "select * from " + TABLE_NAME +
                    " where lower(" + DB_DESCRIPTION + ") like ?" +
                    orderByClause;

    /**
     * Both references default to 0, so a row inserted without them still reads as 0, not null.
     */
    static final String createTable =
            "create table if not exists " + TABLE_NAME + " (" +
                    _ID + " integer primary key," +
                    DB_UUID_REF + " integer default 0," +
                    DB_PWSK_REF + " integer default 0," +
                    DB_MNEMONIC + " text," +
                    DB_DESCRIPTION + " text" +
                    ")";
}
