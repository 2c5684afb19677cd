/*
 * Defines the SQLite table and SQL text for terms, each a description with integer UI type,
 * global, unit-date and unit columns, looked up and synchronized by PWSK ref.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains terms for article cards.
 * Supports PWSK-style synchronization.
 */
public interface TermTable extends BaseColumns {
    String TABLE_NAME = "terms";

    // Columns
    String DB_UUID_REF = "term_inner_ref";
    String DB_PWSK_REF = "term_pwsk_ref";
    String DB_DESCRIPTION = "term_description";
    /**
     * This and the three columns below are stored as integers.
     */
    String DB_UI_TYPE = "term_ui_type";
    String DB_IS_GLOBAL = "term_is_global";
    String DB_IS_UNIT_DATE = "term_is_unit_date";
    String DB_UNITS = "term_units";

    // Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_DESCRIPTION + " text,"
            + DB_UI_TYPE + " integer default 0,"
            + DB_IS_GLOBAL + " integer default n,"
            + DB_IS_UNIT_DATE + " integer default t,"
            + DB_UNITS + " integer default 0)";

    /**
     * Same text as syncSelection below.
     */
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /* Used only in synchronization */
    String syncSelection = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * Has no ? to bind. The operand of IN is the word LIST as written.
     */
    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
}
