/*
 * Holds the server's reply for a whole exported document: result code, document reference, note
 * and the raw JSON array of per-line replies. The array is kept unparsed, and each element has the
 * shape read by ResponseExportDocumentItemModel. Setters normalise null: the note becomes trimmed
 * or empty text, and the item array becomes an empty JSONArray.
 */
package pl.com.rennemex.android.pwsk.toolroom.channel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model class that represents response from Web Service when exports pickup/return tool document.
 */
// Example:
// {
//   "REZULTAT":"1|2|3|4",     int(2) - result
//   "WYD_PK":"17823649",      int(10),l - records ID
//   "UWAGI":"xyz",            string - message
//   "WYDP" : [
//      {ResponseExportDocumentItemModel}...
//   ]
// }
public class ResponseExportDocumentModel {
    private static final String TAG_RESULT = "REZULTAT";
    private static final String TAG_PWSK_REF = "WYD_PK";
    private static final String TAG_NOTE = "UWAGI";
    private static final String TAG_ITEMS = "WYDP";

    /**
     * One shared mutable instance with an empty item array and empty note.
     */
    public static final ResponseExportDocumentModel empty = new ResponseExportDocumentModel();

    private int result;
    private long pwskRef;
    private String note;
    private JSONArray docItems;

    public ResponseExportDocumentModel(final JSONObject data) {
        // optJSONArray gives null when WYDP is missing or not an array, and setDocItems turns that
        // into an empty array, so callers can loop without a null check. With null data no setter
        // runs, and both note and docItems stay null.
        if (data != null) {
            this.setResult(data.optInt(TAG_RESULT));
            this.setPwskRef(data.optLong(TAG_PWSK_REF));
            this.setNote(data.optString(TAG_NOTE));
            this.setDocItems(data.optJSONArray(TAG_ITEMS));
        }
    }

    public ResponseExportDocumentModel() {
        this.setResult(0);
        this.setPwskRef(0);
        this.setNote(null);
        this.setDocItems(null);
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = (note != null) ? note.trim() : "";
    }

    public JSONArray getDocItems() {
        return docItems;
    }

    public void setDocItems(JSONArray docItems) {
        this.docItems = (docItems != null) ? docItems : new JSONArray();
    }
}
