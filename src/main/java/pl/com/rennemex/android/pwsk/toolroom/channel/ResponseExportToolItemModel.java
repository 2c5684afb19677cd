/*
 * Holds the server's reply for one exported tool-in-warehouse record: a result code, the reference
 * that was sent, the reference the server assigned, and a message. Values are read from one JSON
 * object with opt calls, so absent keys give 0 or an empty message. setNote trims text and maps
 * null to empty.
 */
package pl.com.rennemex.android.pwsk.toolroom.channel;

import org.json.JSONObject;

/**
 * Model class that represents response from Web Service when exports parameters to build tool in warehouse.
 */
public class ResponseExportToolItemModel {
    //region Original Web Response

    // Example:
    // {
    //   "REZULTAT":"1|2|3",      int(2) - result
    //   "NARZPRZ_PK":"17823649", int(20,l - records ID
    //   "NARZPRZ_PWSK_PK":17823649, int(20), read only - server new records ID
    //   "KOMUNIKAT":"xyz"        string - message
    // }

    //endregion

    private static final String TAG_RESULT = "REZULTAT";
    /**
     * NARZPRZ_PK fills pwskRef and NARZPRZ_PWSK_PK fills pwskNewRef; swapping these constants
     * would swap the two IDs without any error.
     */
    private static final String TAG_PWSK_REF = "NARZPRZ_PK";
    private static final String TAG_PWSK_NEW_REF = "NARZPRZ_PWSK_PK";
    private static final String TAG_NOTE = "KOMUNIKAT";

    /**
     * One shared mutable instance with zero references and an empty message; its setters affect
     * every user.
     */
    public static final ResponseExportToolItemModel empty = new ResponseExportToolItemModel();

    private int result;
    private long pwskRef;
    private long pwskNewRef;
    private String note;

    public ResponseExportToolItemModel(final JSONObject data) {
        // Null data skips every setter, so note stays null instead of empty and all numbers stay
        // 0.
        if (data != null) {
            this.setResult(data.optInt(TAG_RESULT));
            this.setPwskRef(data.optLong(TAG_PWSK_REF));
            this.setPwskNewRef(data.optLong(TAG_PWSK_NEW_REF));
            this.setNote(data.optString(TAG_NOTE));
        }
    }

    public ResponseExportToolItemModel() {
        this.setResult(0);
        this.setPwskRef(0);
        this.setPwskNewRef(0);
        this.setNote(null);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getPwskRef() {
        return pwskRef;
    }

    public void setPwskRef(long pwskRef) {
        this.pwskRef = pwskRef;
    }

    public long getPwskNewRef() {
        return pwskNewRef;
    }

    public void setPwskNewRef(long pwskNewRef) {
        this.pwskNewRef = pwskNewRef;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = (note != null) ? note.trim() : "";
    }
}
