/*
 * Holds the server's per-line result for an exported pickup or return document: a result code, two
 * record references and a note, read from one JSON object. The JSON constructor reads each field
 * with opt calls, so missing keys give 0 or an empty note instead of failing. The note setter
 * trims text and turns null into an empty string.
 */
package pl.com.rennemex.android.pwsk.toolroom.channel;

import org.json.JSONObject;

/**
 * Model class that represents response from Web Service when exports pickup/return tool positions.
 */
// Example:
// {
//   "REZULTAT":"1|2|3|4",     int(2) - result
//   "WYDP_PK":"17823649",     int(10),l - records ID
//   "NARZ_PK":"17823649",     int(10),l - tool ID
//   "UWAGI":"xyz"             string - message
// }
public class ResponseExportDocumentItemModel {
    /**
     * Key names must match the server's spelling exactly, since an opt lookup on a wrong key
     * silently gives a default.
     */
    private static final String TAG_RESULT = "REZULTAT";
    private static final String TAG_PWSK_REF = "WYDP_PK";
    private static final String TAG_TOOL_IN_WAREHOUSE_REF = "NARZ_PK";
    private static final String TAG_NOTE = "UWAGI";

    /**
     * One shared mutable instance with zero references and an empty note; calling its setters
     * changes it for every user.
     */
    public static final ResponseExportDocumentItemModel empty = new ResponseExportDocumentItemModel();

    private int result;
    private long pwskRef;
    private long toolInWarehouseRef;
    private String note;

    public ResponseExportDocumentItemModel(final JSONObject data) {
        // With null data no setter runs, so note stays null rather than the empty string the
        // no-arg constructor gives, and the numbers stay 0.
        if (data != null) {
            this.setResult(data.optInt(TAG_RESULT));
            this.setPwskRef(data.optLong(TAG_PWSK_REF));
            this.setToolInWarehouseRef(data.optLong(TAG_TOOL_IN_WAREHOUSE_REF));
            this.setNote(data.optString(TAG_NOTE));
        }
    }

    public ResponseExportDocumentItemModel() {
        this.setResult(0);
        this.setPwskRef(0);
        this.setToolInWarehouseRef(0);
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

    public long getToolInWarehouseRef() {
        return toolInWarehouseRef;
    }

    public void setToolInWarehouseRef(long toolInWarehouseRef) {
        this.toolInWarehouseRef = toolInWarehouseRef;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = (note != null) ? note.trim() : "";
    }
}
