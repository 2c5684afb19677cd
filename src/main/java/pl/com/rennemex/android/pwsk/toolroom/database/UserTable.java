/*
 * Holds the SQL text for a local table of users and their credentials: login, password, barcode
 * and UHF, RFID and NFC codes, plus a permissions text. selectByLogin finds a user either by a
 * scanned code alone or by a login or barcode together with the password. The table is emptied as
 * a whole or trimmed by a list of pwsk references. The RFID and NFC columns come only from the
 * ALTER statements, not from createTable.
 */
package pl.com.rennemex.android.pwsk.toolroom.database;

import android.provider.BaseColumns;

public interface UserTable extends BaseColumns {

    static final String TABLE_NAME = "users";

    static final String DB_UUID_REF = "usr_inner_ref";
    static final String DB_PWSK_REF = "usr_pwsk_ref";
    static final String DB_NAME = "usr_name";
    static final String DB_LOGIN = "usr_login";
    /**
     * The password column is compared exactly in selectByLogin, with no lowercasing, so it is case
     * sensitive.
     */
    static final String DB_PASSWORD = "usr_password";
    static final String DB_UHF_CODE = "usr_uhf_code";
    static final String DB_RFID_CODE = "usr_rfid_code";
    static final String DB_NFC_CODE = "usr_nfc_code";
    static final String DB_BARCODE = "usr_barcode";
    static final String DB_PERMISSIONS = "usr_rights";

    static final String sqlDelete =
            "delete from " + TABLE_NAME;

    /**
     * There are five arguments, bound in order: UHF code, RFID code, login, barcode, password. A
     * UHF or RFID match needs no password. Login or barcode counts only together with the
     * password. Each code column is lowercased first, so an argument with capitals never matches;
     * passing "abc" matches a stored "ABC".
     */
    static final String selectByLogin =
            "select * from " + TABLE_NAME +
            " where (lower(" + DB_UHF_CODE + ")=?)" +
            " or (lower(" + DB_RFID_CODE + ")=?)" +
            " or (" +
                "((lower(" + DB_LOGIN + ")=?)" +
                " or (lower(" + DB_BARCODE + ")=?))" +
                " and (" + DB_PASSWORD + "=?)" +
            ")";

    static final String selectByPwskRef =
            "select * from " + TABLE_NAME +
            " where (" + DB_PWSK_REF + "=?)";

    /**
     * LIST is literal text, not a ? argument, so it is not filled in by binding.
     */
    static final String deleteByPwskRefsList =
            "delete from " + TABLE_NAME +
            " where " + DB_PWSK_REF + " in LIST";

    /**
     * Both version 8 statements add columns that createTable lacks, and selectByLogin reads the
     * RFID column. Those queries therefore need the column added first.
     */
    static final String ALTER_v008_00 =
            "alter table " + TABLE_NAME + " add column " +
            DB_NFC_CODE + " text";  /* for DB version 8 */

    static final String ALTER_v008_01 =
            "alter table " + TABLE_NAME + " add column " +
                    DB_RFID_CODE + " text";  /* for DB version 8 */

    /**
     * The layout stops at the permissions column. The NFC and RFID codes exist only once the ALTER
     * statements have run.
     */
    static final String createTable =
            "create table if not exists " + TABLE_NAME + " (" +
                    _ID + " integer primary key," +
                    DB_UUID_REF + " integer default 0," +
                    DB_PWSK_REF + " integer default 0," +
                    DB_NAME + " text," +
                    DB_LOGIN + " text," +
                    DB_PASSWORD + " text," +
                    DB_UHF_CODE + " text," +
                    DB_BARCODE + " text," +
                    DB_PERMISSIONS + " text" +
                    ")";
}
