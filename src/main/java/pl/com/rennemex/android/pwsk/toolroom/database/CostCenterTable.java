package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

//				                             PWSK structure:
//                                               ( "pwsk" => null|int "fk" => id of the record in the database (required) "delRID" => <null for active|registration timestamp>
//                                                 Cost centers
//                                                 , "nm" => <name> - required
//                                                 , "nm_s" => search constraint > <name>
//                                                 , "mn" => <mnemonic> - required
//                                                 , "mn_s" => search constraint > <mnemonic>
//                                                 , "bc" => <barcode>
//
//                                                 // applicable when
//                                                 , "co" => <contractor reference>
//
//                                                 // audit
//                                                 , "tmInsert" => <insert date>
//                                                 , "tmModify" => <modify date>
//                                                 , "trInsert" => <id of the insert [or blind] transaction>
//
//                                               )
//
public interface CostCenterTable extends BaseColumns {
    /**
     * Column names and SQL text for the cost_centers table. Barcode is in createTable, so no ALTER
     * statement is needed.
     */
    String DB_PWSK_REF = "cc_pwsk_ref";
    String DB_UUID_REF = "cc_inner_ref";
    String DB_MNEMONIC = "cc_mnemonic";
    String DB_DESCRIPTION = "cc_description";
    String DB_BARCODE = "cc_barcode";

    String TABLE_NAME = "cost_centers";

    String createTable = "create table if not exists " + TABLE_NAME
            + " (_id integer primary key"
            + "," + DB_UUID_REF + " integer default 0"
            + "," + DB_PWSK_REF + " integer default 0"
            + "," + DB_MNEMONIC + " text"
            + "," + DB_BARCODE + " text"
            + "," + DB_DESCRIPTION + " text"
            + ")";

    /**
     * Rows are sorted by mnemonic first. Description only breaks ties between equal mnemonics.
     */
    String orderByClause = " order by " + DB_MNEMONIC + "," + DB_DESCRIPTION;

    String deleteByPwskRefsList = "delete from " + TABLE_NAME + " where " + DB_PWSK_REF + " in LIST";

    String selectUnfiltered = "select * from " + TABLE_NAME + orderByClause;
    /**
     * Both parameters are LIKE patterns and are compared with lowercased columns, so lowercase
     * patterns should be bound to both. A row matching either one is returned.
     */
    String selectFiltered = "select * from " + TABLE_NAME + " where (lower(" + DB_DESCRIPTION + ") like ?) or (lower(" + DB_MNEMONIC + ") like ?)" + orderByClause;
    String selectById = "select * from " + TABLE_NAME + " where _id=?";
    String selectByPwskRef = "select * from " + TABLE_NAME + " where " + DB_PWSK_REF + "=?";
    /**
     * The barcode match is case-sensitive. Unlike ContractorTable.selectByBarcode, no upper() is
     * applied.
     */
    String selectByBarcode = "select * from " + TABLE_NAME + " where " + DB_BARCODE + "=?";
    String syncSelection = "select * from " + TABLE_NAME + " where (" + DB_PWSK_REF + "=?)";
}
