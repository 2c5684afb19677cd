/*
 * Holds the SQL text for a local SQLite table of tool groups: column names, a create statement and
 * query strings that callers run with positional ? arguments. Each row has its own _id from
 * BaseColumns plus an inner and a pwsk reference. Sync and reference lookups match on the pwsk
 * reference, while the list queries sort by description.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface ToolGroupTable extends BaseColumns {

    static final String TABLE_NAME = "tool_groups";

    static final String DB_UUID_REF = "tg_inner_ref";
    static final String DB_PWSK_REF = "tg_pwsk_ref";
    static final String DB_MNEMONIC = "tg_mnemonic";
    static final String DB_DESCRIPTION = "tg_description";

    static final String orderByClause = " order by " + DB_DESCRIPTION;

    static final String syncSelection =
            "select * from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + "=?)";

    /**
     * LIST is literal text in the statement, not a ? argument, so binding arguments does not fill
     * it in.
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
     * The column is lowercased before LIKE, so the argument must be lowercase to match, e.g.
     * "%drill%" finds "Drill bits" but "%Drill%" finds nothing.
     */
    static final String selectFiltered =
            "select * from " + TABLE_NAME +
            " where lower(" + DB_DESCRIPTION + ") like ?" +
            orderByClause;

    /**
     * The create is guarded with if not exists, so running it on an existing database leaves the
     * table and its rows alone.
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
