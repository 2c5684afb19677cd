/*
 * Holds the server's reply for an exported tool card: result code, the card reference that was
 * sent, the reference the server assigned, a message, and the raw JSON array of detail-record
 * replies. In the documented example each detail element carries the card ID plus NARZPRZ_PK and
 * NARZPRZ_PWSK_PK, the same two keys ResponseExportToolItemModel reads, but here the array is kept
 * unparsed. The JSON constructor reads every field with opt calls. The setters turn a null array
 * into an empty one and a null message into empty text.
 */
package pl.com.rennemex.android.pwsk.toolroom.channel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model class that represents response from Web Service when exports parameters to build tool card.
 */
public class ResponseExportToolMasterModel {
    //region Original Web Response

    // Example:
    // {
    //   "REZULTAT":"1|2|3",           int(2) - result
    //   "NARZBASE_PK":17823649,        int(10), read only - records ID
    //   "NARZBASE_PWSK_PK":17823649,   int(10), read only - server new records ID
    //   "KOMUNIKAT":"xyz",             string - message
    //   "NARZPRZ": [
    //      {
    //        "NARZBASE_PK":17823649,   int(10) - tool card ID (local table)
    //        "NARZPRZ_PK":17823649,    int(10) - local database id
    //        "NARZPRZ_PWSK_PK":17823649  int(10) - server database id
    //      }
    //    ]
    // }

    //endregion

    private static final String TAG_RESULT = "REZULTAT";
    /**
     * NARZBASE_PK fills pwskRef and NARZBASE_PWSK_PK fills pwskNewRef; the card-level keys use the
     * NARZBASE prefix, the detail keys NARZPRZ.
     */
    private static final String TAG_PWSK_REF = "NARZBASE_PK";
    private static final String TAG_PWSK_NEW_REF = "NARZBASE_PWSK_PK";
    private static final String TAG_NOTE = "KOMUNIKAT";
    private static final String TAG_DETAILS_LIST = "NARZPRZ";

    /**
     * One shared mutable instance with an empty details array and empty message.
     */
    public static final ResponseExportToolMasterModel empty = new ResponseExportToolMasterModel();

    private int result;
    private long pwskRef;
    private long pwskNewRef;
    private JSONArray detailsList;
    private String note;

    public ResponseExportToolMasterModel(final JSONObject data) {
        // A missing or non-array NARZPRZ value becomes an empty array through setDetailsList. Null
        // data skips all setters, so detailsList and note stay null.
        if (data != null) {
            this.setResult(data.optInt(TAG_RESULT));
            this.setPwskRef(data.optLong(TAG_PWSK_REF));
            this.setPwskNewRef(data.optLong(TAG_PWSK_NEW_REF));
            this.setDetailsList(data.optJSONArray(TAG_DETAILS_LIST));
            this.setNote(data.optString(TAG_NOTE));
        }
    }

    public ResponseExportToolMasterModel() {
        this.setResult(0);
        this.setPwskRef(0);
        this.setPwskNewRef(0);
        this.setDetailsList(null);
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

    public JSONArray getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(JSONArray detailsList) {
        this.detailsList = (detailsList != null) ? detailsList : new JSONArray();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = (note != null) ? note.trim() : "";
    }
}
