/*
 * Holds the SQL text for a local SQLite table of warehouse groups: column names, a create
 * statement and query strings run with positional ? arguments. Sync and reference lookups match on
 * the pwsk reference, single-row reads use _id from BaseColumns, and the list queries sort by
 * description.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface WHSGroupTable extends BaseColumns {

    static final String TABLE_NAME = "whs_groups";

    static final String DB_UUID_REF = "whsg_inner_ref";
    static final String DB_PWSK_REF = "whsg_pwsk_ref";
    static final String DB_MNEMONIC = "whsg_mnemonic";
    static final String DB_DESCRIPTION = "whsg_description";

    static final String orderByClause = " order by " + DB_DESCRIPTION;

    static final String syncSelection =
            "select * from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + "=?)";

    /**
     * LIST is literal text in the statement, not a ? argument, so binding leaves it in place.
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
     * The column is lowercased before LIKE, so the argument must be lowercase, e.g. "%main%"
     * rather than "%Main%".
     */
    static final String selectFiltered =
            "select * from " + TABLE_NAME +
            " where lower(" + DB_DESCRIPTION + ") like ?" +
            orderByClause;

    /**
     * The create is guarded with if not exists, so repeating it keeps the existing table and rows.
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
