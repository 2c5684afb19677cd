/*
 * Holds the JSON key names for one article-header record as string constants, so the code that
 * reads or writes that JSON spells each key the same way. JSON_TABLE_NAME names the table the
 * record belongs to, and every other constant names one field inside a record. The class has no
 * fields or methods of its own, so nothing in it needs a set order of use.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ArticleHeaderJSON {
	/**
	 * This is the table-level key; the constants below it are field keys inside one record of this
	 * table.
	 */
	public static final String JSON_TABLE_NAME=                      "NARZBASE";
	public static final String JSON_PWSK_REF=                        "NARZBASE_PK";
	/**
	 * This differs from JSON_PWSK_REF only in its suffix, so swapping the two constants would read
	 * a different field with no error.
	 */
	public static final String JSON_PWSK_UID=                        "NARZBASE_ID";
	public static final String JSON_CATALOG=                         "NUMER_KATALOGOWY";
	public static final String JSON_NAME=                            "NAZWA";
	public static final String JSON_DESCRIPTION=                     "OPIS";
	public static final String JSON_TOOL_KIT=                        "SKLADANE";
	public static final String JSON_SERIAL=                          "SERIA";
	public static final String JSON_UNIT_MEASURE=                    "JEDNOSTKA_MIARY";
	public static final String JSON_TYPE_REF=                        "RODZAJ_PK";
	public static final String JSON_GROUP_REF=                       "GRUPA_PK";
	public static final String JSON_INSERT_WAREHOUSE_REF=            "MAG_PK";
	public static final String JSON_MANUFACTURER_REF=                "PRODUCENT_PK";
	public static final String JSON_INDEX=                           "INDEKS";
	public static final String JSON_INDEX_EXTRA=                     "INDEKS_DODATKOWY";
	public static final String JSON_CONTRACTOR_TERMS=                "KONT_TERMIN_PK";
	public static final String JSON_WHS_GROUP_REF=                   "BHP_GRUPA_PK";
	public static final String JSON_WHS_SIZE_REF=                    "BHP_ROZMIAR_PK";
	public static final String JSON_KST_REF=                         "KST_PK";
	public static final String JSON_UNIQUE=                          "UNIKATOWE";
	public static final String JSON_DESTROYABLE=                     "DO_ZUZYCIA";
	public static final String JSON_DAYS_FOR_RETURN=                 "MAKS_DNI_WYDANIA";
	public static final String JSON_INSERT_DATE=                     "DATA_WPR";
	public static final String JSON_INSERT_USER_REF=                 "OPER_WPR_PK";
	public static final String JSON_EDIT_DATE=                       "DATA_POP";
	public static final String JSON_EDIT_USER_REF=                   "OPER_POP_PK";
	public static final String JSON_ACCESS=                          "DOSTEP";
	public static final String JSON_ACCESS_CONTRACTOR_REF=           "KONT_PK";
	public static final String JSON_ACCESS_DEPARTMENT_REF=           "WYDZIAL_PK";
	public static final String JSON_ACCESS_WORKPLACE_REF=            "STANOWISKOROB_PK";
	public static final String JSON_ACCESS_CONTRACTOR_GROUP_REF=     "GRP_KONT_PK";
	public static final String JSON_PROBLEM=                         "PROBLEM";
	public static final String JSON_PROBLEM_DESCRIPTION=             "KOMUNIKAT";
	public static final String JSON_UUID_REF=                        "UUID";
}
