package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

//                                                                                          -------------------               -----------------------------------------------------
//                                                                                            SQLite                             Major databases compatibility
//                                                                                          -------------------               -----------------------------------------------------
//                                                                                             INTEGER                     INT, INTEGER, TINYINT, SMALLINT, MEDIUMINT, BIGINT,
//                                                                                          INT2, INT8                     INT2, INT8, UNSIGNED BIG INT
//
//                                                                                             REAL                        REAL, DOUBLE, DOUBLE PRECISION, FLOAT
//
//                                                                                             TEXT                        CHARACTER(20), VARCHAR(255), VARYING CHARACTER (255),
//                                                                                                                         NCHAR(55), NATIVE CHARACTER(70), NVARCHAR(100), CHAR(250)
//
//                                                                                             BLOB                        Same as none (TYPE NAME)
//                                                                                             NULL                        BOOLEAN, DECIMAL(10,5), NUMERIC, DATETIME
//
//                                                                                          Storage:
//   INTEGER               The value is a signed integer, stored in 0, 1, 2, 3, 4, 6 or 8 bytes depending on the magnitude of the value
//
//   REAL                  The value is a floating point value, stored as an 8 - byte IEEE floating point number
//
//   TEXT                  The value is a text string, stored using the database en coding (UTF - 8, UTF - 16BE or UTF - 16LE)
//
//   BLOB                  The value is a blob of data, stored exactly as it was input
//
//
//  Affinity:
//  (applies to the entire column - i.e. all rows of the column)
//                                                                                             -------------------             ---------------------------------------------------
//                                                                                                        Rules                                 Examples
//                                                                                             -------------------             ---------------------------------------------------
//  INTEGER affinity                                                                              INT                          INT, INTEGER, TINYINT, SMALLINT, MEDIUMINT, BIGINT,
//                                                                                                                            INT2, INT8, UNSIGNED BIG INT
//  TEXT affinity                                                                               TEXT, CHAR, CLOB             CHARACTER(20), VARCHAR(255), VARYING CHARACTER (255)
//                                                                                                                            NCHAR(55), NATIVE CHARACTER(70), NVARCHAR(100), CHAR(250)
//  NONE affinity                                                                               BLOB                          Same as none (TYPE NAME)
//  REAL affinity                                                                               REAL, FLOAT, DOUBLE
//                                                                                              DOUBLE PRECISION, FLOAT
//  NUMERIC affinity                                                                            BOOLEAN, DECIMAL(10,5),
//                                                                                              NUMERIC, DATETIME
//
//  A column with NUMERIC affinity may contain values using all five storage classes.
//  When text data is inserted into a NUMERIC column, the storage class of the text
//  is converted to INTEGER or REAL (in order of preference) if the text is a well-formed integer or real literal

public interface ContractorTable extends BaseColumns {
    /**
     * Bracket numbers are not column positions. [10] is used twice, and [11]..[14] are added by
     * the ALTER statements after createTable.
     */
    String DB_UUID_REF = "ctr_inner_ref";			//  [01]
    String DB_PWSK_REF = "ctr_pwsk_ref";			//  [02]
    String DB_MNEMONIC = "ctr_mnemonic";			//  [03]
    String DB_DESCRIPTION = "ctr_description";		//  [04]
    String DB_WHS = "ctr_whs";						//  [05]
    String DB_GROUP_REF = "ctr_group";				//  [06]
    String DB_DEPARTMENT_REF = "ctr_department";	//  [07]
    String DB_WORKPLACE_REF = "ctr_workplace";		//  [08]
    String DB_COST_CENTER_REF = "ctr_cost_center";	//  [09]
    String DB_UHF_CODE = "ctr_uhf_code";			//  [10]
    /**
     * This is stored as an integer with a default of 0.
     */
    String DB_CAN_ISSUE_BLOCKED_TOOLS = "ctr_blocked_tools";	//  [10]
    /**
     * This column is not in createTable. ALTER_v002_00 adds it, and existing rows get NULL.
     */
    String DB_BARCODE = "ctr_barcode";							//  [11]              new in v002
    String DB_NFC_CODE = "ctr_nfc_code";								//  [12]                    v008+
    String DB_RFID_CODE = "ctr_rfid_code";								//  [13]                    v008+
    String DB_TERMS = "ctr_terms";												//  [14]                    v012+

    String TABLE_NAME = "contractors";

    /**
     * This creates only the columns up to the blocked-tools flag. Barcode, NFC, RFID and terms
     * come from the ALTER statements, each of which fails if run twice.
     */
    String createTable = "create table if not exists " + TABLE_NAME
            + " (_id integer primary key"
            + "," + DB_UUID_REF + " integer default 0"
            + "," + DB_PWSK_REF + " integer default 0"
            + "," + DB_MNEMONIC + " text"
            + "," + DB_DESCRIPTION + " text"
            + "," + DB_WHS + " text"
            + "," + DB_GROUP_REF + " integer default 0"
            + "," + DB_DEPARTMENT_REF + " integer default 0"
            + "," + DB_WORKPLACE_REF + " integer default 0"
            + "," + DB_COST_CENTER_REF + " integer default 0"
            + "," + DB_UHF_CODE + " text"
            + "," + DB_CAN_ISSUE_BLOCKED_TOOLS + " integer default 0"
            + ")";

    String ALTER_v002_00 = "alter table " + TABLE_NAME + " add column " + DB_BARCODE + " TEXT";
    String ALTER_v008_00 = "alter table " + TABLE_NAME + " add column " + DB_NFC_CODE + " text";
    String ALTER_v008_01 = "alter table " + TABLE_NAME + " add column " + DB_RFID_CODE + " text";
    String ALTER_v012_00 = "alter table " + TABLE_NAME+ " add column " + DB_TERMS + " text";

    /**
     * The leading space lets the clause be appended directly after a where clause.
     */
    String orderByDescriptionClause = " order by " + DB_DESCRIPTION;

    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectAll = "select * from " + TABLE_NAME;
    String selectById = "select * from " + TABLE_NAME + " where _id=?";
    /**
     * The stored value is lowercased before comparing, so the argument must already be lowercase.
     * An argument with any capital letter never matches.
     */
    String selectByDescription = "select * from " + TABLE_NAME + " where lower(" + DB_DESCRIPTION + ")=?";
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
    /**
     * Only the stored barcode is uppercased, so the bound value must be uppercase to match.
     */
    String selectByBarcode = "select * from " + TABLE_NAME + " where upper(" + DB_BARCODE + ")=?";
    String selectByNFC = "select * from " + TABLE_NAME + " where upper(" + DB_NFC_CODE + ")=?";
    String selectByUHF = "select * from " + TABLE_NAME + " where upper(" + DB_UHF_CODE + ")=?";
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";


    /**
     * Only refs greater than 6 are listed, so refs 0..6 and negative refs are hidden. The first ?
     * is a LIKE pattern, so any wildcards must be in the bound value. The second ? is an exact
     * match against the lowercased barcode.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + ">6) and ((lower(" + DB_DESCRIPTION + ") like ?) or (lower(" + DB_BARCODE + ")=?))" + orderByDescriptionClause;
    String selectUnfiltered = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + ">6" + orderByDescriptionClause;
    /**
     * Same as selectFiltered, but ref 4 is also let through. For example, refs -6, 4, 5 and 7 give
     * 4 and 7 here, and only 7 in selectFiltered.
     */
    String selectFilteredForLiquidation = "select * from " + TABLE_NAME + " where ((" + DB_PWSK_REF + "=4) or (" + DB_PWSK_REF + ">6)) and ((lower(" + DB_DESCRIPTION + ") like ?) or (lower(" + DB_BARCODE + ")=?))" + orderByDescriptionClause;
    String selectUnfilteredForLiquidation = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=4) or (" + DB_PWSK_REF + ">6)" + orderByDescriptionClause;
    /**
     * Same as selectFiltered, but ref -6 is also let through. With the refs above, this gives -6
     * and 7.
     */
    String selectFilteredForInterLocationShift = "select * from " + TABLE_NAME + " where ((" + DB_PWSK_REF + "=-6) or (" + DB_PWSK_REF + ">6)) and ((lower(" + DB_DESCRIPTION + ") like ?) or(lower(" + DB_BARCODE + ")=?))" + orderByDescriptionClause;
    String selectUnfilteredForInterLocationShift = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=-6) or (" + DB_PWSK_REF + ">6)" + orderByDescriptionClause;
}
