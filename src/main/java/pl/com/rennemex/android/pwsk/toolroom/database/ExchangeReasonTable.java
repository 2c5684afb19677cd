/*
 * Defines the SQLite table and SQL text for exchange reasons, each a description with PWSK and
 * inner refs. Selects list reasons sorted by description, filter them by a pattern, or find one by
 * exact lowercase description or by PWSK ref.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains exchange reasons.
 * Supports PWSK-style synchronization.
 */
public interface ExchangeReasonTable extends BaseColumns {
    String TABLE_NAME = "exchange_reasons";

    //Columns
    String DB_UUID_REF = "er_inner_ref";
    String DB_PWSK_REF = "er_pwsk_ref";
    String DB_DESCRIPTION = "er_description";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_DESCRIPTION + " text)";

    String orderByClause = " order by " + DB_DESCRIPTION;
    String selectUnfiltered = "select * from " + TABLE_NAME + orderByClause;
    /**
     * Compares the lowercased description with LIKE, so the bound pattern must carry its own %
     * wildcards. A pattern without them matches only the whole text.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ") like ?" + orderByClause;
    /**
     * Only the column side is lowercased, so a match needs an already lowercase value: 'worn' can
     * match, 'Worn' never does.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ")=?";

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * Refers to the very same String as selectByPwskRef.
     */
    String syncSelection = selectByPwskRef; /* used only in synchronization */

    /**
     * Has no ? to bind. The operand of IN is the word LIST as written.
     */
    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
}
