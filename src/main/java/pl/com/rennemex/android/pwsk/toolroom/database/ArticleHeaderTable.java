package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

/**
 * Column names and SQL text for the tool_card_headers table. The prefix is tch_, while the detail
 * table uses tcd_. Detail rows point to these headers through tcd_card_master.
 */
public interface ArticleHeaderTable extends BaseColumns {
    /**
     * This column is not in createTable. Only ALTER_v009_00 adds it, with -1 for existing rows.
     */
    String DB_PWSK_UID = "tch_uid";						//                                   new in v009
    String DB_UUID_REF = "tch_inner";					//  [01]                             UUID of the installation
    String DB_PWSK_REF = "tch_pwsk";					//  [02]                             PWSK reference for those data that have been downloaded from PWSK server database
    String DB_NAME = "tch_name";						//  [03]
    String DB_DESCRIPTION = "tch_description";			//  [04]
    String DB_UNIT_MEASURE = "tch_unit_measure";		//  [05]
    String DB_INDEX = "tch_index";						//  [06]
    String DB_INDEX_EXTRA = "tch_index_extra";			//  [07]                             not used in PWSK
    String DB_CATALOG = "tch_catalog";					//  [08]                             not used in PWSK
    String DB_TOOL_KIT = "tch_tool_kit";				//  [09]                             PWSK is using only boolean (0/1)
    String DB_UNIQUE = "tch_unique";					//  [10]                             not used in PWSK
    String DB_SERIAL = "tch_serial";					//  [11]                             PWSK does not allow 0 or 1: separated package and seperated items are both coded as "2"
    String DB_DESTROYABLE = "tch_destroyable";			//  [12]                             PWSK does not allow 0 or 1: separated package and seperated items are both coded as "2"
    String DB_DAYS_FOR_RETURN = "tch_days_return";		//  [13]                             not used in PWSK
    String DB_GROUP_REF = "tch_group";					//  [14]                             reference to group object from PWSK
    String DB_TYPE_REF = "tch_type";					//  [15]                             0 == no type
    String DB_KST_REF = "tch_kst";						//  [16]                             no kst object, so we have to deal with it as integer. 0 == no KST
    String DB_MANUFACTURER_REF = "tch_manufacturer";	//  [17]                             PWSK reference, 0 == no manufacturer
    String DB_WHS_GROUP_REF = "tch_whs_group_ref";		//  [18]                             not used in PWSK
    String DB_WHS_SIZE_REF = "tch_whs_size_ref";		//  [19]                             not used in PWSK
    String DB_PROBLEM = "tch_problem";					//  [20]                             0 == no problem; >0 -- reference to problem description
    String DB_PROBLEM_DESCRIPTION = "tch_problem_desc";	//  [21]
    String DB_INSERT_WAREHOUSE_REF = "tch_insert_warehouse";	//  [22]                             warehouse reference where the record is inserted
    String DB_INSERT_USER_REF = "tch_insert_user";		//  [23]
    /**
     * createTable sets a default of -1, which marks a date that has not been set.
     */
    String DB_INSERT_DATE = "tch_insert_date";			//  [24]                             Unix Time
    String DB_EDIT_USER_REF = "tch_edit_user";			//  [25]
    /**
     * The default of -1 means never edited.
     */
    String DB_EDIT_DATE = "tch_edit_date";				//  [26]                             Unix Time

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
	 *  INTEGER affinity                                                                              INT                         INT, INTEGER, TINYINT, SMALLINT, MEDIUMINT, BIGINT,
	 *                                                                                                                            INT2, INT8, UNSIGNED BIG INT
	 *  TEXT affinity                                                                               TEXT, CHAR, CLOB             CHARACTER(20), VARCHAR(255), VARYING CHARACTER (255)
	 *                                                                                                                            NCHAR(55), NATIVE CHARACTER(70), NVARCHAR(100), CHAR(250)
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
    String TABLE_NAME = "tool_card_headers";

    /**
     * Unlike the detail table, the access columns and contractor terms are missing here. They are
     * added only by ALTER_v012_00..04, so a table created by this statement lacks them until those
     * statements run.
     */
    String createTable = "create table if not exists " + TABLE_NAME
            + " (_id integer primary key"                                    //  [00]
            + "," + DB_UUID_REF + " integer default 0"                       //  [01]
            + "," + DB_PWSK_REF + " integer default 0"                       //  [02]
            + "," + DB_NAME + " text"                                        //  [03]
            + "," + DB_DESCRIPTION + " text"                                 //  [04]
            + "," + DB_UNIT_MEASURE + " text"                                //  [05]
            + "," + DB_INDEX + " text"                                       //  [06]
            + "," + DB_INDEX_EXTRA + " text"                                 //  [07]
            + "," + DB_CATALOG + " text"                                     //  [08]
            + "," + DB_TOOL_KIT + " integer"                                 //  [09]
            + "," + DB_UNIQUE + " integer"                                   //  [10]
            + "," + DB_SERIAL + " integer"                                   //  [11]
            + "," + DB_DESTROYABLE + " integer"                              //  [12]
            + "," + DB_DAYS_FOR_RETURN + " integer"                          //  [13]
            + "," + DB_GROUP_REF + " integer default 0"                      //  [14]
            + "," + DB_TYPE_REF + " integer default 0"                       //  [15]
            + "," + DB_KST_REF + " integer default 0"                        //  [16]
            + "," + DB_MANUFACTURER_REF + " integer default 0"               //  [17]
            + "," + DB_WHS_GROUP_REF + " integer default 0"                  //  [18]
            + "," + DB_WHS_SIZE_REF + " integer default 0"                   //  [19]
            + "," + DB_PROBLEM + " integer default 0"                        //  [20]
            + "," + DB_PROBLEM_DESCRIPTION + " text"                         //  [21]
            + "," + DB_INSERT_WAREHOUSE_REF + " integer default 0"           //  [22]
            + "," + DB_INSERT_USER_REF + " integer default 0"                //  [23]
            + "," + DB_INSERT_DATE + " integer default -1"                   //  [24]
            + "," + DB_EDIT_USER_REF + " integer default 0"                  //  [25]
            + "," + DB_EDIT_DATE + " integer default -1"                     //  [26]
            + ")";

    /**
     * Each ALTER statement in this file fails if its column already exists, so run it once per
     * database.
     */
    String ALTER_v009_00 = "alter table " + TABLE_NAME + " add column " + DB_PWSK_UID + " integer default -1";

    //----------------------------- HELPER BLOCK END -----------------------------

    //----------------------------- DELETE BLOCK BEGIN -----------------------------
    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";
    /**
     * Rows left at the default installation ref of 0 survive. In the statement above, LIST is
     * replaced textually by a parenthesised list and is not bound with "?".
     */
    String deleteInnerRecords = "delete from " + TABLE_NAME + " where " + DB_UUID_REF + "<>0";
    //----------------------------- DELETE BLOCK END -----------------------------

    //----------------------------- SELECT BLOCK BEGIN -----------------------------
    String selectRecordsForReindexing = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "<0";

    /**
     * This returns 0 instead of NULL when the table is empty. Negative refs are the ones
     * selectRecordsForReindexing returns.
     */
    String selectMaxPwsk = "select coalesce(max(" + DB_PWSK_REF + "),0) from " + TABLE_NAME;

    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";

    /**
     * This is the same query as selectByPwskRef.
     */
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
    //----------------------------- SELECT BLOCK END -----------------------------

    String DB_CONTRACTOR_TERMS = "tch_contractor_terms";
    /**
     * None of the v012 columns has a default, so existing rows get NULL. The five statements are
     * independent of each other.
     */
    String ALTER_v012_00 = "alter table " + TABLE_NAME + " add column " + DB_CONTRACTOR_TERMS + " text";

    /**
     * These columns have the same names as the detail table's access columns, but with the tch_
     * prefix.
     */
    String DB_ACCESS_CONTRACTOR = "tch_access_contractor";
    String ALTER_v012_01 = "alter table " + TABLE_NAME + " add column " + DB_ACCESS_CONTRACTOR + " text";

    String DB_ACCESS_WORKPLACE = "tch_access_workplace";
    String ALTER_v012_02 = "alter table " + TABLE_NAME + " add column " + DB_ACCESS_WORKPLACE + " text";

    String DB_ACCESS_CONTRACTOR_GROUP = "tch_access_contractor_group";
    String ALTER_v012_03 = "alter table " + TABLE_NAME + " add column " + DB_ACCESS_CONTRACTOR_GROUP + " text";

    String DB_ACCESS_DEPARTMENT = "tch_access_department";
    String ALTER_v012_04 = "alter table " + TABLE_NAME + " add column " + DB_ACCESS_DEPARTMENT + " text";
}
