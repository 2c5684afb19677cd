/*
 * Holds the key names that DocumentModel.toJSON uses for a document record, one public string
 * constant per field. JSON_TABLE_NAME is not among the keys that toJSON writes.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class DocumentJSON {

    public static final String JSON_TABLE_NAME            = "WYD"; //$NON-NLS-1$

    /**
     * toJSON writes an empty string under this key when the document has no inner reference or the
     * caller passes no UUID.
     */
    public static final String JSON_UUID_REF              = "UUID"; //$NON-NLS-1$

    public static final String JSON_PWSK_UID              = "WYD_ID"; //$NON-NLS-1$
    public static final String JSON_PWSK_REF              = "WYD_PK"; //$NON-NLS-1$

    public static final String JSON_WAREHOUSE_REF         = "MAG_PK"; //$NON-NLS-1$
    public static final String JSON_WAREHOUSE_TO_REF      = "DO_MAG_PK"; //$NON-NLS-1$
    
    public static final String JSON_DOCUMENT_TYPE_REF     = "RODZAJ_DOK_PK"; //$NON-NLS-1$
    
    /**
     * Both date-time keys get text from PwskUtils.millisecondsToDateTimeString, not raw
     * milliseconds.
     */
    public static final String JSON_DATE                  = "DATA_CZAS"; //$NON-NLS-1$
    public static final String JSON_EXTRA_DATE_TIME       = "DODATKOWA_DATA_CZAS"; //$NON-NLS-1$
    
    /**
     * The source date is written with PwskUtils.millisecondsToDateString, so it carries a date
     * without a time.
     */
    public static final String JSON_SOURCE_DATE           = "DATA_PRZYCHODU"; //$NON-NLS-1$
    public static final String JSON_SOURCE_ID             = "NR_PRZYCHODU"; //$NON-NLS-1$
    public static final String JSON_NUMBER                = "DOKUMENT"; //$NON-NLS-1$
    /**
     * toJSON replaces each line separator in the note with "<LF>", so a multi-line note travels as
     * one line.
     */
    public static final String JSON_NOTES                 = "KOMENTARZ"; //$NON-NLS-1$
    
    public static final String JSON_CONTRACTOR_REF        = "KONT_PK"; //$NON-NLS-1$
    public static final String JSON_PLACE_REF             = "MIEJSCE_PK"; //$NON-NLS-1$
    public static final String JSON_ORDER_REF             = "ZLECENIE_PK"; //$NON-NLS-1$
    public static final String JSON_COST_CENTER_REF       = "MPK_PK"; //$NON-NLS-1$
    
    public static final String JSON_SIGNATURE             = "KARTA_MAGN"; //$NON-NLS-1$
    public static final String JSON_SIGNATORY_REF         = "PODPIS_PK"; //$NON-NLS-1$

    /**
     * toJSON writes "T" when the problem flag is set and "N" when it is not.
     */
    public static final String JSON_PROBLEM               = "PROBLEM"; //$NON-NLS-1$
    public static final String JSON_PROBLEM_DESCRIPTION   = "PROBLEM_OPIS"; //$NON-NLS-1$
    
    public static final String JSON_USER_REF              = "OPER_PK"; //$NON-NLS-1$
}
