/*
 * Holds the key names for the JSON object of one document item record, each a public string
 * constant. The class has only these constants and no methods. Several values are the same as keys
 * in DocumentJSON: "UUID", "KOMENTARZ", "PROBLEM" and "PROBLEM_OPIS". JSON_DOCUMENT_REF has the
 * same value as DocumentJSON.JSON_PWSK_REF, so an item's document reference and the document's own
 * reference share one key name.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class DocumentItemJSON {

    public static final String JSON_TABLE_NAME            = "WYDP"; //$NON-NLS-1$

    /**
     * Same value as DocumentJSON.JSON_UUID_REF, so code that reads either object can look up the
     * same key.
     */
    public static final String JSON_UUID_REF              = "UUID"; //$NON-NLS-1$

    public static final String JSON_PWSK_UID              = "WYDP_ID"; //$NON-NLS-1$
    public static final String JSON_PWSK_REF              = "WYDP_PK"; //$NON-NLS-1$

    /**
     * Same value as DocumentJSON.JSON_PWSK_REF, which DocumentModel.toJSON writes with the
     * document's own pwsk reference, so an item can be matched to its document by this shared key.
     */
    public static final String JSON_DOCUMENT_REF          = "WYD_PK"; //$NON-NLS-1$

    public static final String JSON_SOURCE_ORDER_REF      = "WYDP_ZLECENIE_PK"; //$NON-NLS-1$
    public static final String JSON_SOURCE_COST_CENTER_REF= "WYDP_MPK_PK"; //$NON-NLS-1$
    public static final String JSON_SOURCE_PLACE_REF      = "WYDP_MIEJSCE_PK"; //$NON-NLS-1$
    public static final String JSON_SOURCE_CONTRACTOR_REF = "WYDP_KONT_PK"; //$NON-NLS-1$

    public static final String JSON_QUANTITY_WAREHOUSE_REF= "NARZ_PK"; //$NON-NLS-1$

    public static final String JSON_QUANTITY              = "ILOSC"; //$NON-NLS-1$
    public static final String JSON_COUNTER               = "LICZNIK"; //$NON-NLS-1$
    public static final String JSON_PRICE                 = "CENA_ZAKUPU"; //$NON-NLS-1$

    public static final String JSON_LIQUIDATE_OR_EXCHANGE = "DO_LIKWIDACJI"; //$NON-NLS-1$

    public static final String JSON_SOURCE_LOCATION_REF   = "LOKALIZACJA_ROZCH_PK"; //$NON-NLS-1$
    public static final String JSON_DESTINATION_LOCATION_REF = "LOKALIZACJA_PRZYCH_PK"; //$NON-NLS-1$
    
    public static final String JSON_DISPOSAL_OR_EXCHANGE_REASON_REF = "POWOD_WYMIANY_PK"; //$NON-NLS-1$
    
    public static final String JSON_NOTES                 = "KOMENTARZ"; //$NON-NLS-1$

    /**
     * Each flag key is paired with a matching description key; the document's own PROBLEM flag is
     * written as "T" or "N".
     */
    public static final String JSON_ACCESS_DENIED         = "ODMOWA_DOSTEPU"; //$NON-NLS-1$
    public static final String JSON_ACCESS_DENIED_DESCRIPTION = "ODMOWA_DOSTEPU_OPIS"; //$NON-NLS-1$

    public static final String JSON_PROBLEM               = "PROBLEM"; //$NON-NLS-1$
    public static final String JSON_PROBLEM_DESCRIPTION   = "PROBLEM_OPIS"; //$NON-NLS-1$

    public static final String JSON_MATURITY_DATE         = "DATA_WAZNOSCI"; //$NON-NLS-1$

    public static final String JSON_KIT_BAG_REF           = "KOMPLET_PK"; //$NON-NLS-1$

    public static final String JSON_RETURN_DATE           = "TERMIN_ZWROTU"; //$NON-NLS-1$
    public static final String JSON_STATUS_REF            = "STATUS_PK"; //$NON-NLS-1$

    /**
     * Blockade and warning keys come in flag and description pairs, like the access and problem
     * keys above.
     */
    public static final String JSON_STATUS_BLOCKADE       = "STATUS_BLOKADA"; //$NON-NLS-1$
    public static final String JSON_STATUS_BLOCKADE_DESCRIPTION = "STATUS_BLOKADA_OPIS"; //$NON-NLS-1$

    public static final String JSON_TERM_BLOCKADE         = "TERMIN_BLOKADA"; //$NON-NLS-1$
    public static final String JSON_TERM_BLOCKADE_DESCRIPTION = "TERMIN_BLOKADA_OPIS"; //$NON-NLS-1$
    public static final String JSON_TERM_WARNING          = "TERMIN_PROBLEM"; //$NON-NLS-1$
    public static final String JSON_TERM_WARNING_DESCRIPTION  = "TERMIN_PROBLEM_OPIS"; //$NON-NLS-1$
}
