/*
 * Constants naming the keys of one permission entry, the objects held in the array that UserModel
 * keeps as its permission list and hands to UserPermissionModel one element at a time.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

final public class UserPermissionJSON {
    /**
     * Same key text as UserJSON.JSON_PWSK_REF, so an entry names its owner under the key the user
     * object uses for its own reference.
     */
    public static final String JSON_USER_REF = "OPER_PK";
    public static final String JSON_DOCUMENT_TYPES = "RODZAJ_DOK_PK";
    public static final String JSON_WAREHOUSE_REF = "MAG_PK";
    public static final String JSON_WAREHOUSE_DEFAULT = "DOMYSLNY";
    public static final String JSON_WAREHOUSE_WORKING = "ROBOCZY";
    public static final String JSON_WAREHOUSE_TO = "MAG_DO";
    public static final String JSON_INPUT_RFID = "KODOWANIE_RFID";
    public static final String JSON_INPUT_BARCODE = "KOD_KRESKOWY";
    public static final String JSON_ARTICLE_HEADER_LEVEL = "KARTOTEKA_NAGLOWEK";
    public static final String JSON_ARTICLE_DETAILS_LEVEL = "KARTOTEKA_POZYCJA";
    public static final String JSON_PRICE_PREVIEW = "PODGLAD_CENY";
    public static final String JSON_EDIT_FOREIGN_DOCUMENTS = "EDYCJA_OBCE";
    public static final String JSON_INPUT_REVIEW_DATE = "TERMIN_PRZEGLADU";
    public static final String JSON_WHS_OVER_SCHEDULE = "BHP_PONAD_HARMONGORAM";
}
