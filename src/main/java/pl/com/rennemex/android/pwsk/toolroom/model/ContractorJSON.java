/*
 * Holds the JSON key names for a contractor record as received from the remote side.
 * ContractorModel.setFields reads the WHS and TERM keys as arrays, and it reads the mnemonic from
 * the same key as the reference, which is why two constants share one string here.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class ContractorJSON {
	public static final String JSON_TABLE_NAME=                      "KONT";
	public static final String JSON_PWSK_REF=                        "KONT_PK";
	public static final String JSON_MNEMONIC=                        "KONT_PK";
	public static final String JSON_DESCRIPTION=                     "NAZWA";
	public static final String JSON_GROUP_REF=                       "GRP_KONT_FK";
	public static final String JSON_DEPARTMENT_REF=                  "WYDZIAL_PK";
	public static final String JSON_WORKPLACE_REF=                   "STANOWISKOROB_PK";
	public static final String JSON_COST_CENTER_REF=                 "MPK_PK";
	/**
	 * ContractorModel treats "t" in any case as true and any other value as false.
	 */
	public static final String JSON_CAN_ISSUE_BLOCKED_TOOLS=         "ZEZWOL";
	public static final String JSON_WHS=                             "BHP";
	public static final String JSON_TERM=		                     "TERMIN";
	public static final String JSON_TERM_PK=                         "TERMIN_PK";
	public static final String JSON_TERM_DATE=                       "TERMIN_DATA";
}
