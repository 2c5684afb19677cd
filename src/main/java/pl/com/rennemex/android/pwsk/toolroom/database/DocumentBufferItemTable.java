/*
 * Names the columns of the documents_buffer_items table and holds the SQL that creates, extends
 * and queries it, so Database and the query code share one spelling of each name. createTable runs
 * in upgrade step 7. ALTER_v008_00 then adds the tool kit column in step 8, and ALTER_v009_00 adds
 * the uid column in step 9.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface DocumentBufferItemTable extends BaseColumns {
    String TABLE_NAME = "documents_buffer_items";
    String DB_UUID_REF = "dbufi_inner_ref";
    String DB_PWSK_REF = "dbufi_pwsk_ref";
    /**
     * This column is not in createTable; it exists only after ALTER_v009_00 has run, with -1 in
     * existing rows.
     */
    String DB_PWSK_UID = "dbufi_uid";           // v009
    String DB_DOCUMENT_PWSK_REF = "dbufi_document_ref";
    String DB_QUANTITY_WAREHOUSE_REF = "dbufi_quantity_warehouse_ref";
    String DB_QUANTITY_ORIGIN = "dbufi_quantity_origin";
    String DB_QUANTITY = "dbufi_quantity";
    String DB_SOURCE_LOCATION_REF = "dbufi_source_location_ref";
    String DB_TARGET_LOCATION_REF = "dbufi_target_location_ref";
    String DB_TOOL_KIT_REF = "dbufi_tool_kit_ref";
    String DB_NOTES = "dbufi_notes";
    String DB_UHF = "dbufi_uhf";
    /**
     * The RFID constant names the dbufi_nfc column.
     */
    String DB_RFID = "dbufi_nfc";
    String DB_BARCODE = "dbufi_barcode";

    String createTable = "create table if not exists " + TABLE_NAME + " ("
            + _ID + " integer primary key,"
            + DB_UUID_REF + " integer default 0,"
            + DB_PWSK_REF + " integer default 0,"
            + DB_DOCUMENT_PWSK_REF + " integer default 0,"
            + DB_QUANTITY_WAREHOUSE_REF + " integer default 0,"
            + DB_QUANTITY_ORIGIN + " real default 0.0,"
            + DB_QUANTITY + " real default 0.0,"
            + DB_SOURCE_LOCATION_REF + " integer default 0,"
            + DB_TARGET_LOCATION_REF + " integer default 0,"
            + DB_NOTES + " text,"
            + DB_UHF + " text,"
            + DB_RFID + " text,"
            + DB_BARCODE + " text"
            + ")";

    /**
     * The tool kit column is also missing from createTable; SQLite appends it after dbufi_barcode
     * and gives existing rows 0.
     */
    String ALTER_v008_00 = "alter table " + TABLE_NAME + " add column " + DB_TOOL_KIT_REF + " integer default 0";
    String ALTER_v009_00 = "alter table " + TABLE_NAME + " add column " + DB_PWSK_UID + " integer default -1";      // v009

    String selectByDocument = "select * from " + TABLE_NAME + " where " + DB_DOCUMENT_PWSK_REF + "=?";
    /**
     * Takes three placeholders in order: the document reference, then the code compared with the
     * barcode, then the same code compared with the UHF column. Callers therefore pass the code
     * twice, for example {"42", "X1", "X1"}.
     */
    String selectByDocumentAndCode = "select * from " + TABLE_NAME + " where ("
            + DB_DOCUMENT_PWSK_REF + "=?) and ((" + DB_BARCODE + "=?) or ("
            + DB_UHF + "=?))";
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
}
