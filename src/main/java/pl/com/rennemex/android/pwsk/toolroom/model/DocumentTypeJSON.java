/*
 * Holds the key names for a document type record: its reference, a mnemonic, a description and a
 * default contractor reference. Each key is a public string constant.
 */
package pl.com.rennemex.android.pwsk.toolroom.model;

public final class DocumentTypeJSON {

    public static final String JSON_TABLE_NAME = "RODZAJ_DOK"; //$NON-NLS-1$

    public static final String JSON_PWSK_REF   = "RODZAJ_DOK_PK"; //$NON-NLS-1$

    public static final String JSON_MNEMONIC   = "CO"; //$NON-NLS-1$
    public static final String JSON_DESCRIPTION= "OPIS"; //$NON-NLS-1$

    public static final String JSON_CONTRACTOR_REF = "DOMYSLNY_KONT_PK"; //$NON-NLS-1$
}
