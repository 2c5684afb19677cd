/*
 * Defines the SQLite table and SQL text for document types, each holding a mnemonic, a description
 * and a contractor ref, looked up and synchronized by PWSK ref.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Contains document types.
 * Supports PWSK-style synchronization.
 */
public interface DocumentTypeTable extends BaseColumns {
    String TABLE_NAME = "document_types";

    //Columns
    String DB_UUID_REF = "dt_inner_ref";
    String DB_PWSK_REF = "dt_pwsk_ref";
    String DB_CONTRACTOR_REF = "dt_contractor";
    String DB_MNEMONIC = "dt_mnemonic";
    String DB_DESCRIPTION = "dt_description";

    //Queries
    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_CONTRACTOR_REF + " integer default 0,"
            + DB_MNEMONIC + " text,"
            + DB_DESCRIPTION + " text)";

    /**
     * Same text as syncSelection below, so both return the same rows.
     */
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * Has no ? to bind. The operand of IN is the word LIST exactly as written here.
     */
    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    /* Similar to the selectByPwskRef but we use it only in synchronization */
    String syncSelection = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
}
