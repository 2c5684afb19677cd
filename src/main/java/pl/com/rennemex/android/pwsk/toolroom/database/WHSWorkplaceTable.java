/*
 * Holds the SQL text for a local table of workplaces, each tied to a group reference and holding a
 * quantity and a frequency. The same pwsk reference can appear under different groups, so most
 * lookups bind the pwsk reference first and the group reference second. Frequency is not part of
 * createTable and appears only after its ALTER statement runs.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface WHSWorkplaceTable extends BaseColumns {

    static final String TABLE_NAME = "whs_workplaces";

    static final String DB_UUID_REF = "whsw_inner_ref";
    static final String DB_PWSK_REF = "whsw_pwsk_ref";
    static final String DB_MNEMONIC = "whsw_mnemonic";
    static final String DB_GROUP_REF = "whsw_group_ref";
    static final String DB_QUANTITY = "whsw_quantity";
    static final String DB_FREQUENCY = "whsw_frequency";

    static final String syncSelection =
            "select * from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + "=?)";

    /**
     * LIST is literal text, not a ? argument, so binding arguments does not fill it.
     */
    static final String deleteByPwskRefsList =
            "delete from " + TABLE_NAME +
            " where " + DB_PWSK_REF + " in LIST";

    /**
     * The pwsk reference alone may match several rows; adding the group narrows the result to one
     * pairing.
     */
    static final String selectByPwskRefAndGroupRef =
            "select * from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + "=?) and (" + DB_GROUP_REF + "=?)";

    static final String selectByPwskRef =
            "select * from " + TABLE_NAME +
            " where " + DB_PWSK_REF + "=?";

    /**
     * Returns only the real quantity column, so the reader takes column index 0 of each row.
     */
    static final String selectGroupQuantity =
            "select " + DB_QUANTITY + " from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + "=?) and (" + DB_GROUP_REF + "=?)";

            /**
             * Existing rows read frequency 1 after this runs, since SQLite applies the column
             * default to rows already present.
             */
            static final String ALTER_v003_00 =
                    "alter table " + TABLE_NAME + " add column " +
                    DB_FREQUENCY + " INTEGER DEFAULT 1";  /* for DB version 3 */

    /**
     * The quantity is real with default 0, so a row inserted without it reads as 0.0.
     */
    static final String createTable =
            "create table if not exists " + TABLE_NAME + " (" +
                    _ID + " integer primary key," +
                    DB_UUID_REF + " integer default 0," +
                    DB_PWSK_REF + " integer default 0," +
                    DB_MNEMONIC + " text," +
                    DB_GROUP_REF + " integer default 0," +
                    DB_QUANTITY + " real default 0" +
            ")";
}
