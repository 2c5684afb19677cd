/*
 * Holds the JSON key names for a cost-center record: the table name, reference, mnemonic,
 * description and active flag.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class CostCenterJSON {
	public static final String JSON_TABLE_NAME=                      "MPK";
	public static final String JSON_PWSK_REF=                        "MPK_PK";
	public static final String JSON_MNEMONIC=                        "MPK";
	public static final String JSON_DESCRIPTION=                     "NAZWA";
	public static final String JSON_ACTIVE=                          "AKTYWNY";
}
