/*
 * Holds, as string constants, the SQLite schema and SQL text for document headers: column names,
 * the create statement, two upgrade column additions, and selects by PWSK ref, user and warehouse.
 * The strings are only text. Callers execute them and bind each ? in order. DB_EXTRA_DATE_TIME and
 * DB_PWSK_UID are not in createTable and exist only after ALTER_v007_00 and ALTER_v009_00 have
 * run.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains all document details. Supports PWSK-style synchronization.
 */
public interface DocumentTable extends BaseColumns {
    // table name
    String TABLE_NAME = "documents";

    // columns definition
    String DB_UUID_REF = "doc_inner_ref";
    String DB_PWSK_REF = "doc_pwsk_ref";
    String DB_PWSK_UID = "doc_uid";
    String DB_NUMBER = "doc_number";
    String DB_SOURCE_ID = "doc_source_id";
    String DB_SOURCE_DATE = "doc_source_date";
    /**
     * Added by ALTER_v007_00 with default -1, the same default createTable gives DB_SOURCE_DATE.
     */
    String DB_EXTRA_DATE_TIME = "doc_extra_date_time";
    String DB_USER_REF = "doc_user";
    String DB_WAREHOUSE_REF = "doc_warehouse";
    String DB_WAREHOUSE_TO_REF = "doc_warehouse_to";
    String DB_DOCUMENT_TYPE_REF = "doc_type";
    String DB_CONTRACTOR_REF = "doc_contractor";
    String DB_PLACE_REF = "doc_place";
    String DB_ORDER_REF = "doc_order";
    String DB_COST_CENTER_REF = "doc_cost_center";
    /**
     * Like the other reference columns, defaults to 0 when not set. The signature itself is held
     * separately as text in DB_SIGNATURE.
     */
    String DB_SIGNATORY_REF = "doc_signature_contractor";
    String DB_SIGNATURE = "doc_signature";
    String DB_NOTES = "doc_note";
    /**
     * Has no default, so a document inserted without a date stores NULL.
     */
    String DB_DATE = "doc_date";
    String DB_PROBLEM = "doc_problem";
    String DB_PROBLEM_DESCRIPTION = "doc_problem_desc";

    // table creation
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_NUMBER + " text,"
            + DB_SOURCE_ID + " text,"
            + DB_SOURCE_DATE + " integer default -1,"
            + DB_USER_REF + " integer default 0,"
            + DB_WAREHOUSE_REF + " integer default 0,"
            + DB_WAREHOUSE_TO_REF + " integer default 0,"
            + DB_DOCUMENT_TYPE_REF + " integer default 0,"
            + DB_CONTRACTOR_REF + " integer default 0,"
            + DB_PLACE_REF + " integer default 0,"
            + DB_ORDER_REF + " integer default 0,"
            + DB_COST_CENTER_REF + " integer default 0,"
            + DB_SIGNATORY_REF + " integer default 0,"
            + DB_SIGNATURE + " text,"
            + DB_NOTES + " text,"
            + DB_DATE + " integer,"
            + DB_PROBLEM + " integer default 0,"
            + DB_PROBLEM_DESCRIPTION + " text)";

    // table upgrade
    String ALTER_v007_00 = "alter table " + TABLE_NAME + " add column "
            + DB_EXTRA_DATE_TIME + " integer default -1";

    /**
     * Adds DB_PWSK_UID with default 0, whereas the item table's UID column defaults to -1.
     */
    String ALTER_v009_00 = "alter table " + TABLE_NAME + " add column "
            + DB_PWSK_UID + " integer default 0";

    // queries
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    String selectByUserRef = "select * from " + TABLE_NAME + " where " + DB_USER_REF + "=?";
    /**
     * DB_NUMBER is text, so the descending order compares strings rather than numbers. Numbers '9'
     * and '10' come out as '9' first, then '10'.
     */
    String selectByWarehouseRef = "select * from " + TABLE_NAME
            + " where " + DB_WAREHOUSE_REF + "=? order by " + DB_NUMBER + " desc";

    /* Similar to the selectByPwskRef but we use it only in synchronization */
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";

    /* Retrieves all columns from documents - used only in export */
    String selectForExport = "select * from " + TABLE_NAME;
}
