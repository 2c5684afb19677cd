package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Column names and SQL text for the tool_card_details table. Interface fields are implicitly
 * public static final, and BaseColumns supplies _ID, which is the literal "_id" used as the
 * primary key in createTable.
 */
public interface ArticleDetailsTable extends BaseColumns {
    /**
     * This column is not part of createTable. It exists only after ALTER_v009_00 has run, so a
     * newly created table still needs that statement before this column can be read or written.
     */
    String DB_PWSK_UID = "tcd_uid";					//                                   new in v009
    String DB_UUID_REF = "tcd_inner_ref";				//  [01]                             UUID of the installation
    String DB_PWSK_REF = "tcd_pwsk_ref";				//  [02]                             PWSK reference for those data that have been downloaded from PWSK server database
    String DB_ARTICLE_HEADER_REF = "tcd_card_master";	//  [03]                             reference to the article header in PWSK; 0 for special rab-types of the payload
    String DB_STATUS_REF = "tcd_status";				//  [04]                             PWSK reference to the status
    String DB_NOTES = "tcd_notes";						//  [05]
    String DB_REVIEW_DATE = "tcd_review_date";			//  [06]                             itemization revision date in PWSK UnixTime (-1 if not set)
    String DB_SERIAL_NUMBER = "tcd_serial_no";			//  [07]
    String DB_INVENTORY_NUMBER = "tcd_inventory_id";	//  [08]
    String DB_UHF_CODE = "tcd_uhf_code";				//  [09]                             not used in PWSK
    String DB_BARCODE = "tcd_barcode";					//  [10]                             not used in PWSK
    String DB_PRICE = "tcd_price";						//  [11]                             not used in PWSK
    String DB_ACCEPT_GOODS_RECEIPT = "tcd_accept_goods_receipt";//  [12]                             integer (boolean - 0 or 1) from credit_inbound_items record; only for special rab-types
    String DB_ACCESS_CONTRACTOR = "tcd_access_contractor";						//  [13]                             not used in PWSK
    String DB_ACCESS_CONTRACTOR_GROUP = "tcd_access_contractor_group";			//  [14]                             not used in PWSK
    String DB_ACCESS_WORKPLACE = "tcd_access_workplace";						//  [15]                             not used (TM)
    String DB_ACCESS_DEPARTMENT = "tcd_access_department";						//  [16]                             not used in PWSK
    String DB_PROBLEM = "tcd_problem";					//  [17]                             0 == no problem; >0 -- reference to problem description; PWSK is using only boolean (0/1)
    String DB_PROBLEM_DESCRIPTION = "tcd_problem_desc";	//  [18]
    String DB_LIQUIDATED = "tcd_liquidated";			//  [19]                             new in v.010; integer (boolean - 0 or 1); mark record as liquidated
    String DB_INSERT_WAREHOUSE_REF = "tcd_insert_warehouse";	//  [20]                             warehouse reference where the record is inserted
    String DB_INSERT_USER_REF = "tcd_insert_user";		//  [21]
    String DB_INSERT_DATE = "tcd_insert_date";			//  [22]
    String DB_EDITOR_USER_REF = "tcd_edit_user";		//  [23]
    String DB_EDIT_DATE = "tcd_edit_date";				//  [24]                             -1 = unmodified; >0 -- last modification

	/*                                                                                          -------------------               -----------------------------------------------------
	 *                                                                                            SQLite                             Major databases compatibility
	 *                                                                                          -------------------               -----------------------------------------------------
	 *                                                                                             INTEGER                     INT, INTEGER, TINYINT, SMALLINT, MEDIUMINT, BIGINT,
	 *                                                                                          INT2, INT8                     INT2, INT8, UNSIGNED BIG INT
	 *
	 *                                                                                             REAL                        REAL, DOUBLE, DOUBLE PRECISION, FLOAT
	 *
	 *                                                                                             TEXT                        CHARACTER(20), VARCHAR(255), VARYING CHARACTER (255),
	 *                                                                                                                         NCHAR(55), NATIVE CHARACTER(70), NVARCHAR(100), CHAR(250)
	 *
	 *                                                                                             BLOB                        Same as none (TYPE NAME)
	 *                                                                                             NULL                        BOOLEAN, DECIMAL(10,5), NUMERIC, DATETIME
	 *
	 *                                                                                          Storage:
	 *   INTEGER               The value is a signed integer, stored in 0, 1, 2, 3, 4, 6 or 8 bytes depending on the magnitude of the value
	 *
	 *   REAL                  The value is a floating point value, stored as an 8 - byte IEEE floating point number
	 *
	 *   TEXT                  The value is a text string, stored using the database en coding (UTF - 8, UTF - 16BE or UTF - 16LE)
	 *
	 *   BLOB                  The value is a blob of data, stored exactly as it was input
	 *
	 *
	 *  Affinity:
	 *  (applies to the entire column - i.e. all rows of the column)
	 *                                                                                             -------------------             ---------------------------------------------------
	 *                                                                                                        Rules                                 Examples
	 *                                                                                             -------------------             ---------------------------------------------------
	 *  INTEGER affinity                                                                              INT                          INT, INTEGER, TINYINT, SMALLINT, MEDIUMINT, BIGINT,
	 *                                                                                                                             INT2, INT8, UNSIGNED BIG INT
	 *  TEXT affinity                                                                               TEXT, CHAR, CLOB             CHARACTER(20), VARCHAR(255), VARYING CHARACTER (255)
	 *                                                                                                                             NCHAR(55), NATIVE CHARACTER(70), NVARCHAR(100), CHAR(250)
	 *  NONE affinity                                                                               BLOB                          Same as none (TYPE NAME)
	 *  REAL affinity                                                                               REAL, FLOAT, DOUBLE
	 *                                                                                              DOUBLE PRECISION, FLOAT
	 *  NUMERIC affinity                                                                            BOOLEAN, DECIMAL(10,5),
	 *                                                                                              NUMERIC, DATETIME
	 *
	 *  A column with NUMERIC affinity may contain values using all five storage classes.
	 *  When text data is inserted into a NUMERIC column, the storage class of the text
	 *  is converted to INTEGER or REAL (in order of preference) if the text is a well-formed integer or real literal
	 */

    //----------------------------- HELPER BLOCK BEGIN -----------------------------
    String TABLE_NAME = "tool_card_details";

    /**
     * The bracket numbers are names, not positions. Here [08] is created after [11], and [19] is
     * missing because ALTER_v010_00 adds it. Read cursor columns by name, never by index. "if not
     * exists" turns a rerun into a no-op, so it never adds columns to an older table; only the
     * ALTER statements do that.
     */
    String createTable = "create table if not exists " + TABLE_NAME
            + " (_id integer primary key"                                    //  [00]
            + "," + DB_UUID_REF + " integer default 0"                       //  [01]
            + "," + DB_PWSK_REF + " integer default 0"                       //  [02]
            + "," + DB_ARTICLE_HEADER_REF + " integer default 0"             //  [03]
            + "," + DB_STATUS_REF + " integer default 0"                     //  [04]
            + "," + DB_NOTES + " text"                                       //  [05]
            + "," + DB_REVIEW_DATE + " integer default -1"                   //  [06]
            + "," + DB_SERIAL_NUMBER + " text"                               //  [07]
            + "," + DB_UHF_CODE + " text"                                    //  [09]
            + "," + DB_BARCODE + " text"                                     //  [10]
            + "," + DB_PRICE + " text"                                       //  [11]
            + "," + DB_INVENTORY_NUMBER + " text"                            //  [08]
            + "," + DB_ACCEPT_GOODS_RECEIPT + " integer"                     //  [12]
            + "," + DB_ACCESS_CONTRACTOR + " text"                           //  [13]
            + "," + DB_ACCESS_CONTRACTOR_GROUP + " text"                     //  [14]
            + "," + DB_ACCESS_WORKPLACE + " text"                            //  [15]
            + "," + DB_ACCESS_DEPARTMENT + " text"                           //  [16]
            + "," + DB_PROBLEM + " integer default 0"                        //  [17]
            + "," + DB_PROBLEM_DESCRIPTION + " text"                         //  [18]
            + "," + DB_INSERT_WAREHOUSE_REF + " integer default 0"           //  [20]
            + "," + DB_INSERT_USER_REF + " integer default 0"                //  [21]
            + "," + DB_INSERT_DATE + " integer default -1"                   //  [22]
            + "," + DB_EDITOR_USER_REF + " integer default 0"                //  [23]
            + "," + DB_EDIT_DATE + " integer default -1"                     //  [24]
            + ")";

    /**
     * In SQLite, ADD COLUMN fails with a duplicate column error if the column already exists, so
     * each ALTER must run exactly once per database. Rows that already exist get the default of
     * -1.
     */
    String ALTER_v009_00 = "alter table " + TABLE_NAME + " add column " + DB_PWSK_UID + " integer default -1";

    //----------------------------- HELPER BLOCK END -----------------------------

    //----------------------------- DELETE BLOCK BEGIN -----------------------------
    String deleteFilteredByPwskRefs = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
    /**
     * Rows whose installation reference is still the default 0 are kept, and every other row is
     * deleted. In the statement above, LIST is a literal token that must be replaced by a
     * parenthesised value list before execution, because it is not a bound parameter.
     */
    String deleteInnerRecords = "delete from " + TABLE_NAME + " where " + DB_UUID_REF + "<>0";
    //----------------------------- DELETE BLOCK END -----------------------------

    //----------------------------- SELECT BLOCK BEGIN -----------------------------

    String selectForReindexing = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "<0";

    /**
     * Header ref lookups here and below can use idx_card_details_header. createIndexOnHeader has
     * no "if not exists", so running it a second time fails.
     */
    String selectByHeaderRef = "select * from " + TABLE_NAME + " where " + DB_ARTICLE_HEADER_REF + "=?";

    /**
     * coalesce turns the NULL that max returns on an empty table into 0. For example, refs -2, 5,
     * 9 give 9, and no rows give 0. Rows with a negative ref are the ones selectForReindexing
     * returns. If every ref is negative, the result is negative.
     */
    String selectMaxPwskRef = "select coalesce(max(" + DB_PWSK_REF + "),0) from " + TABLE_NAME;

    /**
     * This is a plain "=" on a text column, so the match is case-sensitive and the inventory
     * number must be bound as the stored text.
     */
    String selectByInventoryNumber = "select * from " + TABLE_NAME + " where " + DB_INVENTORY_NUMBER + "=?";

    String selectByUhf = "select * from " + TABLE_NAME + " where " + DB_UHF_CODE + "=?";

    /**
     * This is the same query as syncSelection.
     */
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    String selectByBarcode = "select * from " + TABLE_NAME + " where " + DB_BARCODE + "=?";

    /**
     * This always returns exactly one row, with 0 when the header has no details.
     */
    String selectAndCountByMasterRef = "select count(*) from " + TABLE_NAME + " where " + DB_ARTICLE_HEADER_REF + "=?";

    /**
     * Only problem = 1 matches. A row holding a larger problem reference (the column allows >0) is
     * not returned.
     */
    String selectByHeaderAndProblem = "select * from " + TABLE_NAME + " where (" + DB_ARTICLE_HEADER_REF + "=?)"
            + " and (" + DB_PROBLEM + "=1)";

    /**
     * A detail whose serial number is NULL never matches, because NULL = ? is not true.
     */
    String selectByHeaderAndSerialNumber = "select * from " + TABLE_NAME + " where (" + DB_ARTICLE_HEADER_REF + "=?)"
            + " and (" + DB_SERIAL_NUMBER + "=?)";

    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";

    /**
     * Untouched rows keep -1 in both dates, so they are left out. A date of exactly 0 is also left
     * out.
     */
    String selectForExport = "select * from " + TABLE_NAME + " where ((" + DB_INSERT_DATE + ">0) or (" + DB_EDIT_DATE + ">0))"
            + " and (" + DB_ARTICLE_HEADER_REF + "=?)";
    //----------------------------- SELECT BLOCK END -----------------------------

    //----------------------------- UPDATE BLOCK BEGIN -----------------------------
    String updateHeaderRef = "update " + TABLE_NAME + " set " + DB_ARTICLE_HEADER_REF + "=? where " + DB_ARTICLE_HEADER_REF + "=?";

    /**
     * The first ? is the new ref and the second is the old one. Every row holding the old ref is
     * rewritten, not only the first match.
     */
    String updatePwskRef = "update " + TABLE_NAME + " set " + DB_PWSK_REF + "=? where " + DB_PWSK_REF + "=?";

    /**
     * Existing rows get 0 here, so after the upgrade none of them is marked liquidated.
     */
    String ALTER_v010_00 = "alter table " + TABLE_NAME + " add column " + DB_LIQUIDATED + " integer default 0";
    //----------------------------- UPDATE BLOCK END -----------------------------

    //+++++++++++++++++++++ 0.12 BEGIN +++++++++++++++++++++++++++
    String DB_COUNTER = "tcd_counter";
    String DB_TERMS = "tcd_terms";

    /**
     * Existing rows get a counter of 0.
     */
    String ALTER_v012_00 = "alter table " + TABLE_NAME + " add column " + DB_COUNTER + " integer default 0";
    /**
     * This column has no default, so existing rows get NULL terms.
     */
    String ALTER_v012_01 = "alter table " + TABLE_NAME + " add column " + DB_TERMS + " text";
    //+++++++++++++++++++++ 0.12 END +++++++++++++++++++++++++++++

    String createIndexOnHeader = "CREATE INDEX idx_card_details_header on " + TABLE_NAME + " (" + DB_ARTICLE_HEADER_REF + ")";
}
