/*
 * Represents an operator account that is filled from a JSON object or a users row and written back
 * to the users table together with its rows in user_permissions. The permission list is held as
 * JSON array text. sync and init turn each element of that array into a UserPermissionModel owned
 * by this user's pwsk reference, and delete removes those rows before the user row.
 * isIdentityConfirmed checks a scanned code or a login against the stored codes and password.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.database.SQLAccess;
import pl.com.rennemex.android.pwsk.toolroom.database.UserTable;

public final class UserModel extends BaseModel implements UserTable {

    /**
     * Used as the query tag in sync and as the log tag when the permission list fails there.
     */
    private final static String TAG = "UserModel";

    private String name;
    private String login;
    private String password;
    /**
     * JSON array text of permission entries; once set it is never null or blank, because
     * setPermissionList stores "[]" instead.
     */
    private String permissionList;

    public UserModel() {
        super();
    }

    public UserModel(JSONObject json) {
        super(json);
    }

    public UserModel(String sql, String[] args) {
        super(sql, args);
    }

    /**
     * Because && binds tighter than ||, a match on the RFID or UHF code confirms identity by
     * itself, while a match on login or barcode also needs the password to equal the stored one
     * exactly. For example, stored login "admin" with identityCode "ADMIN" and the right password
     * gives true, and with a wrong password gives false. A null or empty identityCode always gives
     * false.
     */
    public boolean isIdentityConfirmed(String identityCode, String password) {
        return ((identityCode != null) &&
                !identityCode.isEmpty() &&
                (this.getRfidCode().equalsIgnoreCase(identityCode) ||
                        this.getUhfCode().equalsIgnoreCase(identityCode) ||
                        (this.getLogin().equalsIgnoreCase(identityCode) ||
                                this.getBarcode().equalsIgnoreCase(identityCode)) && (this.getPassword().equals(password))));
    }

    @Override
    synchronized public void clear() {
        super.clear();

        // Going through the setters leaves "" in the strings and "[]" in the permission list
        // rather than null.
        setName(null);
        setLogin(null);
        setPassword(null);
        setPermissionList(null);
    }

    @Override
    synchronized public void setFields(JSONObject json) {
        super.setFields(json);

        // Missing keys reach the setters as "", so name, login and password become "" and the
        // permission list becomes "[]".
        if (json != null) {
            setPwskRef(json.optLong(UserJSON.JSON_PWSK_REF));
            setName(json.optString(UserJSON.JSON_NAME));
            setLogin(json.optString(UserJSON.JSON_LOGIN));
            setPassword(json.optString(UserJSON.JSON_PASSWORD));
            setPermissionList(json.optString(UserJSON.JSON_PERMISSIONS));
        }
    }

    @Override
    synchronized public void setFields(Cursor cursor) {
        super.setFields(cursor);

        // Only the presence of the usr_pwsk_ref column is checked; once it is found, every column
        // read below must exist or getColumnIndexOrThrow throws.
        if (cursor != null && cursor.getColumnIndex("usr_pwsk_ref") != -1) {
            // The record id is read from column 0 of the result.
            setRecordId(cursor.getLong(0));
            setInnerRef(cursor.getLong(cursor.getColumnIndexOrThrow("usr_inner_ref")));
            setPwskRef(cursor.getLong(cursor.getColumnIndexOrThrow("usr_pwsk_ref")));
            setName(cursor.getString(cursor.getColumnIndexOrThrow("usr_name")));
            setLogin(cursor.getString(cursor.getColumnIndexOrThrow("usr_login")));
            setPassword(cursor.getString(cursor.getColumnIndexOrThrow("usr_password")));
            setUhfCode(cursor.getString(cursor.getColumnIndexOrThrow("usr_uhf_code")));
            setRfidCode(cursor.getString(cursor.getColumnIndexOrThrow("usr_rfid_code")));
            setBarcode(cursor.getString(cursor.getColumnIndexOrThrow("usr_barcode")));
            setPermissionList(cursor.getString(cursor.getColumnIndexOrThrow("usr_rights")));
        }
    }

    @Override
    synchronized public void copyFields(Object source) {
        super.copyFields(source);

        // Only these fields are copied here; the identity codes and inner reference are left to
        // super.copyFields.
        if (source instanceof UserModel) {
            UserModel user = (UserModel) source;
            setRecordId(user.getRecordId());
            setPwskRef(user.getPwskRef());
            setName(user.getName());
            setLogin(user.getLogin());
            setPassword(user.getPassword());
            setPermissionList(user.getPermissionList());
        }
    }

    @Override
    public long sync(SQLiteDatabase db) {
        SQLAccess access = new SQLAccess(db);

        try (Cursor checkData = access.rawQuery(TAG,
                "select * from users where (usr_pwsk_ref=?)",
                new String[] {getPwskRefString()})) {
            // A matching row supplies its _id and is updated; otherwise the user is inserted.
            if (checkData.moveToFirst()) {
                setRecordId(checkData.getLong(checkData.getColumnIndexOrThrow("_id")));
                update(db, false);
            } else {
                insert(db, false);
            }
        }

        // Permission rows are replaced as a whole: every row for this user is deleted first, then
        // one row is inserted per array element. Any failure while parsing or inserting is only
        // logged. In that case the old rows stay deleted, and only the elements inserted before
        // the failure remain.
        try (SQLiteStatement deleteStmt = db.compileStatement("delete from user_permissions" +
                " where usrp_user=?")) {
            deleteStmt.bindLong(1, getPwskRef());
            deleteStmt.executeUpdateDelete();

            try {
                JSONArray permissionArray = new JSONArray(getPermissionList());

                for (int i = 0; i < permissionArray.length(); i++) {
                    // Each element becomes a permission row owned by this user's pwsk reference
                    // and is inserted with useRecordId true.
                    new UserPermissionModel(permissionArray.optJSONObject(i), getPwskRef()).
                            insert(db, true);
                }
            } catch (Exception e) {
                PwskTracer.logDebug(TAG, e.toString());
            }
        }

        return super.sync(db);
    }

    /**
     * Unlike sync, nothing is deleted, and the permission rows go in before the user row.
     * getJSONObject throws JSONException on an element that is not an object. The exception
     * propagates, so the user row is never inserted while the permission rows added before it
     * stay.
     */
    public long init(SQLiteDatabase db) throws JSONException {
        JSONArray permissionArray = new JSONArray(getPermissionList());

        for (int i = 0; i < permissionArray.length(); i++) {
            new UserPermissionModel(permissionArray.getJSONObject(i), getPwskRef()).
                    insert(db, true);
        }

        return insert(db, false);
    }

    @Override
    public long insert(SQLiteDatabase db, boolean useRecordId) {
        long pwskRef = -1;

        String statement = "insert into users" +
                " (usr_inner_ref,usr_pwsk_ref,usr_name,"
                     + "usr_login,usr_password,usr_uhf_code,"
                     + "usr_barcode,usr_nfc_code,usr_rfid_code,"
                     + "usr_rights)" +
                " values (?,?,?,?,?,?,?,?,?,?)";

        try(SQLiteStatement insertStmt = db.compileStatement(statement)) {
            insertStmt.bindLong(1, getInnerRef());
            insertStmt.bindLong(2, getPwskRef());
            insertStmt.bindString(3, getName());
            insertStmt.bindString(4, getLogin());
            insertStmt.bindString(5, getPassword());
            insertStmt.bindString(6, getUhfCode());
            insertStmt.bindString(7, getBarcode());
            insertStmt.bindString(8, getRfidCode());
            insertStmt.bindString(9, getRfidCode());
            insertStmt.bindString(10, getPermissionList());

            setRecordId(insertStmt.executeInsert());

            if (getRecordId() != -1) {
                pwskRef = getPwskRef();
            }
        }

        return pwskRef;
    }

    @Override
    public int update(SQLiteDatabase db, boolean updateNull) {
        int rows = 0;

        String statement = "update users set usr_password=?,"
                + "usr_uhf_code=?,usr_barcode=?,usr_nfc_code=?,"
                + "usr_rfid_code=?,usr_rights=?" + " where usr_pwsk_ref=?";

        try (SQLiteStatement updateStmt = db.compileStatement(statement)) {
            updateStmt.bindString(1, getPassword());
            updateStmt.bindString(2, getUhfCode());
            updateStmt.bindString(3, getBarcode());
            updateStmt.bindString(4, getRfidCode());
            updateStmt.bindString(5, getRfidCode());
            updateStmt.bindString(6, getPermissionList());
            updateStmt.bindLong(7, getPwskRef());

            rows = updateStmt.executeUpdateDelete();
        }

        return rows;
    }

    @Override
    public int delete(SQLiteDatabase db) {
        String statement = "delete from user_permissions where usrp_user=?";

        try (SQLiteStatement deleteStmt = db.compileStatement(statement)) {
            deleteStmt.bindLong(1, getPwskRef());

            deleteStmt.executeUpdateDelete();
        }

        statement = "delete from users where usr_pwsk_ref=?";

        try (SQLiteStatement deleteStmt = db.compileStatement(statement)) {
            deleteStmt.bindLong(1, getPwskRef());

            return deleteStmt.executeUpdateDelete();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // null becomes "", and any other value is trimmed.
        this.name = (name != null) ? name.trim() : "";
    }

    /**
     * Needs setLogin or clear to have run first, since toLowerCase is called on the stored field.
     */
    public String getLogin() { return login.toLowerCase(); }

    public void setLogin(String login) {
        this.login = (login != null) ? login.trim().toLowerCase() : "";
    }

    public String getPassword() { return password; }

    public void setPassword(String password) {
        this.password = (password != null) ? password.trim() : "";
    }

    public String getPermissionList() { return permissionList; }

    public void setPermissionList(String permissionList) {
        // null or "  " is stored as "[]", while " [{...}] " is stored trimmed, so the parsing in
        // sync and init always sees some text.
        this.permissionList = ((permissionList != null) && (!permissionList.trim().isEmpty())) ? permissionList.trim() : (new JSONArray()).toString();
    }

    @Override
    public String toString() {
        // Uses the JSON form built by toJSON("") and falls back to the default text when that is
        // null.
        JSONObject json = toJSON("");

        return ((json == null) ? super.toString() : json.toString());
    }
}
