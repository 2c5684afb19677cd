/*
 * Opens and versions the app's SQLite database through one shared SQLiteOpenHelper instance.
 * initialize must run once with a Context before any other static call. getInstance, getReadable,
 * getWritable and isEmpty all go through the stored instance, so they throw IllegalStateException
 * until initialize has run. Android calls onCreate or onUpgrade when the file is first opened, and
 * both walk the numbered upgrade steps from the stored version up to DATABASE_VERSION, so a new
 * install and an old one reach the same schema through the same SQL. The two buffer interfaces
 * supply the column names and statements used in steps 7 to 9.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pl.com.rennemex.android.pwsk.database.SQLAccess;

public class Database extends SQLiteOpenHelper
{
    /**
     * The file name of the database; changing it opens a different file, which then goes through
     * onCreate and every step from 1.
     */
    private static final String DATABASE_NAME = "tool_rooms.db";
    /**
     * Android stores this number in the file, and raising it is what makes onUpgrade run on
     * existing installs. A new case in upgrade needs this raised to that case's number, and a case
     * numbered above this value never runs.
     */
    private static final int DATABASE_VERSION = 15;

    /**
     * volatile so that another thread reading this field after the locked write in initialize sees
     * a fully constructed helper, not a partly built one.
     */
    private static volatile Database database = null;

    /**
     * Returns the instance set by initialize and throws instead of returning null, so a missing
     * initialize call fails here at once rather than later with a NullPointerException.
     */
    public static Database getInstance() {
        if (database == null)
            throw new IllegalStateException("Database is not initialized!");

        return database;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the field is set, and the inner
     * check stops two threads that both saw null from each building a helper. Later calls keep the
     * first instance, even with a different Context. Building the helper does not open the file.
     */
    public static void initialize(Context context) {
        if (database == null) {
            synchronized (Database.class) {
                if (database == null)
                    database = new Database(context);
            }
        }

    }

    /**
     * SQLiteOpenHelper opens the file on the first call, and onCreate or onUpgrade runs inside
     * that call. So the first caller pays for any schema work and gets the exception if a step's
     * SQL fails.
     */
    public static SQLiteDatabase getReadable() {
        return getInstance().getReadableDatabase();
    }

    /**
     * Shares the helper's open connection with getReadable; opening here also triggers onCreate or
     * onUpgrade if that has not happened yet.
     */
    public static SQLiteDatabase getWritable() {
        return getInstance().getWritableDatabase();
    }

    /**
     * Wraps a readable database in an SQLAccess, passes sql and selectionArgs through unchanged
     * and returns whatever isQueryEmpty reports.
     */
    public static boolean isEmpty(String sql, String[] selectionArgs) {
        return new SQLAccess(getReadable()).isQueryEmpty(sql, selectionArgs);
    }

    /**
     * Private so that the only way to get an instance is initialize. The null factory gives the
     * default cursor type.
     */
    private Database(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new file has no tables, so it is treated as version 0, which runs every step from 1
        // through DATABASE_VERSION in order. For example, the buffer tables created in step 7
        // exist before step 8 alters them.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each step once, in ascending order, starting just after the stored version. A
        // file at 12 opened with 15 runs steps 13, 14 and 15. Steps must not be reordered or
        // renumbered: a file at version N already has steps 1 to N, and SQLite rejects an add
        // column for a column that already exists.
        for (int i = oldVersion + 1; i <= newVersion; i++)
            upgrade(db, i);
    }

    /**
     * Each case holds only the changes for its own version number. A number with no case falls to
     * default and changes nothing.
     */
    private void upgrade(SQLiteDatabase db, int toVersion) {
        switch (toVersion) {
            default:
                break;

            // The version 1 base schema. Every table has _id as an integer primary key (SQLite's
            // rowid alias), and most have an inner and a pwsk reference column that default to 0.
            case 1:
                db.execSQL("create table if not exists users (_id integer primary key,usr_inner_ref integer default 0,usr_pwsk_ref integer default 0,usr_name text,usr_login text,usr_password text,usr_uhf_code text,usr_barcode text,usr_rights text)");
                db.execSQL("create table if not exists user_permissions (_id integer primary key,usrp_inner_ref integer default 0,usrp_pwsk_ref integer default 0,usrp_user integer default 0,usrp_warehouse integer default 0,usrp_document_types text,usrp_warehouse_working integer,usrp_warehouse_default integer,usrp_warehouse_to integer,usrp_create_tool_card integer,usrp_create_serial_tools integer,usrp_edit_foreign_docs integer,usrp_input_barcode integer,usrp_input_rfid integer,usrp_price_preview integer)");
                db.execSQL("create table if not exists locations (_id integer primary key,loc_inner_ref integer default 0,loc_pwsk_ref integer default 0,loc_warehouse integer,loc_mnemonic text,loc_barcode text,loc_description text)");
                db.execSQL("create table if not exists status (_id integer primary key,st_inner_ref integer default 0,st_pwsk_ref integer default 0,st_mnemonic text,st_description text,st_blockade integer default 0)");
                db.execSQL("create table if not exists contractors (_id integer primary key,ctr_inner_ref integer default 0,ctr_pwsk_ref integer default 0,ctr_mnemonic text,ctr_description text,ctr_whs text,ctr_group integer default 0,ctr_department integer default 0,ctr_workplace integer default 0,ctr_cost_center integer default 0,ctr_uhf_code text,ctr_blocked_tools integer default 0)");
                db.execSQL("create table if not exists tool_manufactures (_id integer primary key,tm_inner_ref integer default 0,tm_pwsk_ref integer default 0,tm_mnemonic text,tm_description text)");
                db.execSQL("create table if not exists cost_centers (_id integer primary key,cc_inner_ref integer default 0,cc_pwsk_ref integer default 0,cc_mnemonic text,cc_barcode text,cc_description text)");
                db.execSQL("create table if not exists document_types (_id integer primary key,dt_inner_ref integer default 0,dt_pwsk_ref integer default 0,dt_contractor integer default 0,dt_mnemonic text,dt_description text)");
                db.execSQL("create table if not exists places (_id integer primary key,pl_inner_ref integer default 0,pl_pwsk_ref integer default 0,pl_mnemonic text,pl_is_default integer default 0,pl_barcode text,pl_description text)");
                db.execSQL("create table if not exists orders (_id integer primary key,ord_inner_ref integer default 0,ord_pwsk_ref integer default 0,ord_mnemonic text,ord_barcode text,ord_description text)");
                db.execSQL("create table if not exists warehouses (_id integer primary key,wh_inner_ref integer default 0,wh_pwsk_ref integer default 0,wh_return_another_wh_ref integer default 0,wh_mnemonic text,wh_description text,wh_whs integer default 0,wh_on_release_status integer default 0,wh_on_return_status integer default 0,wh_whole_set_return integer default 1,wh_doc_authorization_required integer default 0)");
                // doc_source_date defaults to -1, while doc_date has no default and is null unless
                // an insert sets it.
                db.execSQL("create table if not exists documents (_id integer primary key,doc_inner_ref integer default 0,doc_pwsk_ref integer default 0,doc_number text,doc_source_id text,doc_source_date integer default -1,doc_user integer default 0,doc_warehouse integer default 0,doc_warehouse_to integer default 0,doc_type integer default 0,doc_contractor integer default 0,doc_place integer default 0,doc_order integer default 0,doc_cost_center integer default 0,doc_signature_contractor integer default 0,doc_signature text,doc_note text,doc_date integer,doc_problem integer default 0,doc_problem_desc text)");
                db.execSQL("create table if not exists tool_types (_id integer primary key,tt_inner_ref integer default 0,tt_pwsk_ref integer default 0,tt_mnemonic text,tt_description text)");
                db.execSQL("create table if not exists tool_groups (_id integer primary key,tg_inner_ref integer default 0,tg_pwsk_ref integer default 0,tg_mnemonic text,tg_description text)");
                db.execSQL("create table if not exists tool_kits (_id integer primary key,tk_inner_ref integer default 0,tk_pwsk_ref integer default 0,tk_bag_card_item integer default 0,tk_element_card_item integer default 0,tk_element_is_indicator integer default 0,tk_max_quantity real default 0.0)");
                // This table names its reference columns tch_inner and tch_pwsk, without the _ref
                // suffix the other tables use, so queries must use these names exactly as written.
                db.execSQL("create table if not exists tool_card_headers (_id integer primary key,tch_inner integer default 0,tch_pwsk integer default 0,tch_name text,tch_description text,tch_unit_measure text,tch_index text,tch_index_extra text,tch_catalog text,tch_tool_kit integer,tch_unique integer,tch_serial integer,tch_destroyable integer,tch_days_return integer,tch_group integer default 0,tch_type integer default 0,tch_kst integer default 0,tch_manufacturer integer default 0,tch_whs_group_ref integer default 0,tch_whs_size_ref integer default 0,tch_problem integer default 0,tch_problem_desc text,tch_insert_warehouse integer default 0,tch_insert_user integer default 0,tch_insert_date integer default -1,tch_edit_user integer default 0,tch_edit_date integer default -1)");
                db.execSQL("create table if not exists document_items (_id integer primary key,di_inner_ref integer default 0,di_pwsk_ref integer default 0,di_document integer,di_kit_bag_card_item integer default 0,di_quantity_warehouse integer default 0,di_source_location integer default 0,di_destination_location integer default 0,di_source_contractor_ref integer default 0,di_source_place_ref integer default 0,di_source_order_ref integer default 0,di_source_cost_center_ref integer default 0,di_quantity real default 0.0,di_return_date integer  default -1,di_for_liquidation integer default 0,di_price real default 0.0,di_notes text,di_status integer default 0,di_counter integer,di_problem integer default 0,di_problem_desc text)");
                // Each index is created right after its table, so the indexed column already
                // exists. Indexes on di_document, tcd_card_master, the two quantities_warehouse
                // columns and the quantity-warehouse references of quantities_inside and
                // quantities_outside let lookups by those columns avoid full table scans.
                db.execSQL("CREATE INDEX idx_document_items on document_items (di_document)");
                db.execSQL("create table if not exists tool_card_details (_id integer primary key,tcd_inner_ref integer default 0,tcd_pwsk_ref integer default 0,tcd_card_master integer default 0,tcd_status integer default 0,tcd_notes text,tcd_review_date integer default -1,tcd_serial_no text,tcd_uhf_code text,tcd_barcode text,tcd_price text,tcd_inventory_id text,tcd_accept_goods_receipt integer,tcd_access_contractor text,tcd_access_contractor_group text,tcd_access_workplace text,tcd_access_department text,tcd_problem integer default 0,tcd_problem_desc text,tcd_insert_warehouse integer default 0,tcd_insert_user integer default 0,tcd_insert_date integer default -1,tcd_edit_user integer default 0,tcd_edit_date integer default -1)");
                db.execSQL("CREATE INDEX idx_card_details_header on tool_card_details (tcd_card_master)");
                db.execSQL("create table if not exists quantities_warehouse (_id integer primary key,qw_inner_ref integer default 0,qw_pwsk_ref integer default 0,qw_warehouse integer default 0,qw_card_item integer default 0,qw_quantity real default 0,qw_kit_quantity real default 0)");
                db.execSQL("CREATE INDEX idx_quantity_warehouse on quantities_warehouse (qw_warehouse)");
                db.execSQL("CREATE INDEX idx_quantity_article on quantities_warehouse (qw_card_item)");
                db.execSQL("create table if not exists quantities_inside (_id integer primary key,qi_inner_ref integer default 0,qi_pwsk_ref integer default 0,qi_quantity_warehouse integer default 0,qi_location integer default 0,qi_quantity real default 0)");
                db.execSQL("CREATE INDEX idx_inside_quantity_warehouse on quantities_inside (qi_quantity_warehouse)");
                db.execSQL("create table if not exists quantities_outside (_id integer primary key,qo_inner_ref integer default 0,qo_pwsk_ref integer default 0,qo_quantity_warehouse integer default 0,qo_contractor integer default 0,qo_place integer default 0,qo_order integer default 0,qo_cost_center integer default 0,qo_location integer default 0,qo_kit_bag_card_item integer default 0,qo_quantity real default 0,qo_return_date integer  default -1)");
                db.execSQL("CREATE INDEX idx_outside_quantity_warehouse on quantities_outside (qo_quantity_warehouse)");
                db.execSQL("create table if not exists whs_groups (_id integer primary key,whsg_inner_ref integer default 0,whsg_pwsk_ref integer default 0,whsg_mnemonic text,whsg_description text)");
                db.execSQL("create table if not exists whs_sizes (_id integer primary key,whss_inner_ref integer default 0,whss_pwsk_ref integer default 0,whss_mnemonic text,whss_description text)");
                db.execSQL("create table if not exists whs_workplaces (_id integer primary key,whsw_inner_ref integer default 0,whsw_pwsk_ref integer default 0,whsw_mnemonic text,whsw_group_ref integer default 0,whsw_quantity real default 0)");
                break;

            case 2:
                // SQLite appends an added column after the existing ones and gives existing rows
                // its default. ctr_barcode has no default, so rows that existed before this step
                // read null.
                db.execSQL("alter table contractors add column ctr_barcode TEXT");
                break;

            case 3:
                db.execSQL("create table if not exists exchange_reasons (_id integer primary key,er_inner_ref integer default 0,er_pwsk_ref integer default 0,er_description text)");
                db.execSQL("alter table user_permissions add column usrp_whs_over_schedule integer default 0");
                db.execSQL("alter table whs_workplaces add column whsw_frequency INTEGER DEFAULT 1");
                db.execSQL("alter table document_items add column di_exchange_reason integer default 0");
                break;

            case 4:
                // After this step existing warehouses have wh_placeRequired set to 1, and the
                // order and cost-center required flags set to 0.
                db.execSQL("alter table warehouses add column wh_placeDefaultRef integer default 0");
                db.execSQL("alter table warehouses add column wh_placeRequired integer default 1");
                db.execSQL("alter table warehouses add column wh_orderDefaultRef integer default 0");
                db.execSQL("alter table warehouses add column wh_orderRequired integer default 0");
                db.execSQL("alter table warehouses add column wh_costCenterDefaultRef integer default 0");
                db.execSQL("alter table warehouses add column wh_costCenterRequired integer default 0");
                break;

            case 5:
                db.execSQL("alter table document_items add column di_maturity_date integer default -1");
                db.execSQL("alter table warehouses add column wh_disposalReasonDefaultRef integer default 0");
                break;

            case 6:
                db.execSQL("alter table user_permissions add column usrp_input_review_date integer default 0");
                break;

            case 7:
                db.execSQL("alter table warehouses add column wh_doc_extra_data_time integer default 0");
                db.execSQL("alter table documents add column doc_extra_date_time integer default -1");
                // The buffer tables' SQL comes from the interfaces, so the column names here match
                // the names their queries use. These tables are created without the columns that
                // steps 8 and 9 add.
                db.execSQL(DocumentBufferTable.createTable);
                db.execSQL(DocumentBufferItemTable.createTable);
                break;

            case 8:
                // Must follow step 7, which creates documents_buffer_items; on a new install the
                // loop guarantees that order.
                db.execSQL(DocumentBufferItemTable.ALTER_v008_00);
                db.execSQL("alter table users add column usr_nfc_code text");
                db.execSQL("alter table users add column usr_rfid_code text");
                db.execSQL("alter table contractors add column ctr_nfc_code text");
                db.execSQL("alter table contractors add column ctr_rfid_code text");
                break;

            case 9:
                // doc_uid defaults to 0, while the item, buffer and tool card uid columns added in
                // this step default to -1. Existing documents therefore read 0 and the other
                // existing rows read -1.
                db.execSQL("alter table documents add column doc_uid integer default 0");
                db.execSQL("alter table document_items add column di_uid integer default -1");
                db.execSQL(DocumentBufferTable.ALTER_v009_00);
                db.execSQL(DocumentBufferItemTable.ALTER_v009_00);
                db.execSQL("alter table tool_card_headers add column tch_uid integer default -1");
                db.execSQL("alter table tool_card_details add column tcd_uid integer default -1");
                break;

            case 10:
                db.execSQL("alter table tool_card_details add column tcd_liquidated integer default 0");
                break;

            case 11:
                db.execSQL("alter table warehouses add column wh_costCenterDefaultFromCustomer integer default 0");
                break;

            case 12:
                db.execSQL("create table if not exists terms (_id integer primary key,term_inner_ref integer default 0,term_pwsk_ref integer default 0,term_description text,term_ui_type integer default 0,term_is_global integer default n,term_is_unit_date integer default t,term_units integer default 0)");

                // This step adds term lists as text columns on contractors, tool card headers and
                // tool card details, and adds integer counters to document items and card details.
                db.execSQL("alter table document_items add column di_counter_base integer default 0");
                db.execSQL("alter table contractors add column ctr_terms text");
                db.execSQL("alter table tool_card_headers add column tch_contractor_terms text");
                db.execSQL("alter table tool_card_headers add column tch_access_contractor text");
                db.execSQL("alter table tool_card_headers add column tch_access_workplace text");
                db.execSQL("alter table tool_card_headers add column tch_access_contractor_group text");
                db.execSQL("alter table tool_card_headers add column tch_access_department text");
                db.execSQL("alter table tool_card_details add column tcd_counter integer default 0");
                db.execSQL("alter table tool_card_details add column tcd_terms text");
                break;

            case 13:
                // Both columns are not null, so an insert must supply both. aph_article_ref is
                // text, unlike the integer references in the other tables.
                db.execSQL("create table if not exists article_photos (_id integer primary key,aph_article_ref text not null,aph_uri text not null)");
                break;

            case 14:
                // Each new flag defaults to 0 and is paired with a text description column that
                // reads null in existing rows.
                db.execSQL("alter table document_items add column di_term_problem integer default 0");
                db.execSQL("alter table document_items add column di_term_problem_desc text");
                db.execSQL("alter table document_items add column di_term_blockade integer default 0");
                db.execSQL("alter table document_items add column di_term_blockade_desc text");
                db.execSQL("alter table document_items add column di_access_denied integer default 0");
                db.execSQL("alter table document_items add column di_access_denied_desc text");
                break;

            case 15:
                // The newest step; its number equals DATABASE_VERSION, so the next change goes in
                // case 16 together with raising that constant to 16.
                db.execSQL("alter table document_items add column di_status_blockade integer default 0");
                db.execSQL("alter table document_items add column di_status_blockade_desc text");
                break;
        }
    }
}
