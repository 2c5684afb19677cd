/*
 * Lists the key names of article details records in PWSK JSON, one String constant per field, so
 * that readers and writers of those records share the same spellings. Every member is a public
 * static final String, and there are no instances, methods or state to manage. Changing a value
 * changes which key gets read or written, so each value must match the incoming data exactly.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

/**
 * JSON keys of PWSK article details records.
 */
public final class ArticleDetailsJSON
{
	/**
	 * Names the table of these records rather than a field within a record.
	 */
	public static final String JSON_TABLE_NAME = "NARZPRZ";

	public static final String JSON_ARTICLE_HEADER_REF = "NARZBASE_PK";

	public static final String JSON_PWSK_REF = "NARZPRZ_PK";

	public static final String JSON_PWSK_UID = "NARZPRZ_ID";

	public static final String JSON_UUID_REF = "UUID";

	public static final String JSON_STATUS_REF = "STATUS_PK";

	public static final String JSON_INSERT_WAREHOUSE_REF = "MAG_PK";

	public static final String JSON_KIT = "KOMPLET";

	public static final String JSON_ACCEPT_GOODS_RECEIPT = "CZY_PZ";

	public static final String JSON_INVENTORY_NUMBER = "NR_INWENTARZ";

	public static final String JSON_SERIAL_NUMBER = "NUMER_SERYJNY";

	public static final String JSON_COUNTER = "LICZNIK";

	public static final String JSON_PRICE = "CENA";

	public static final String JSON_REVIEW_DATE = "TERMIN_PRZEGLADU";

	public static final String JSON_TERMS = "TERMIN";

	public static final String JSON_PROBLEM = "PROBLEM";

	public static final String JSON_PROBLEM_DESCRIPTION = "KOMUNIKAT";

	public static final String JSON_LIQUIDATED = "ZLIKWIDOWANE";

	public static final String JSON_NOTES = "UWAGI";

	public static final String JSON_INSERT_USER_REF = "OPER_WPR_PK";

	public static final String JSON_INSERT_DATE = "DATA_WPR";

	public static final String JSON_EDIT_USER_REF = "OPER_POP_PK";

	public static final String JSON_EDIT_DATE = "DATA_POP";

	/**
	 * Two further keys declared after the field list, without blank lines between them.
	 */
	public static final String JSON_TERM_PK = "TERMIN_PK";
	public static final String JSON_TERM_DATA = "TERMIN_DATA";
}
