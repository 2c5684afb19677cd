/*
 * Constants naming the keys of a user JSON object; setFields(JSONObject) in UserModel reads all
 * but JSON_TABLE_NAME.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

final public class UserJSON {
    public static final String JSON_TABLE_NAME = "OPER";
    public static final String JSON_PWSK_REF = "OPER_PK";
    public static final String JSON_NAME = "OPERATOR";
    public static final String JSON_LOGIN = "LOGIN";
    public static final String JSON_PASSWORD = "HASLO";
    public static final String JSON_PERMISSIONS = "LISTA_UPRAWNIEN";
}
