/*
 * Holds the server's reply to a photo export: a result code and the new record ID, read with opt
 * calls so that missing keys give 0.
 */
package pl.com.rennemex.android.pwsk.toolroom.channel;

import org.json.JSONObject;

/**
 * Model class that represents response from Web Service when exports photos for a tool in warehouse.
 */
// Example:
// {
//   "REZULTAT":"1|2|3",      int(2) - result
//   "NARZPRZFOTO_PK":"3"     int(10),l - records ID
// }
public class ResponseExportPhotoModel {
    private static final String TAG_RESULT = "REZULTAT";
    private static final String TAG_RECORD_ID = "NARZPRZFOTO_PK";

    public static final ResponseExportPhotoModel empty = new ResponseExportPhotoModel();

    private int result;
    private long recordID;

    public ResponseExportPhotoModel(final JSONObject data) {
        if (data != null) {
            this.setRecordID(data.optLong(TAG_RECORD_ID));
            this.setResult(data.optInt(TAG_RESULT));
        }
    }

    /**
     * This constructor, and so empty, sets recordID to -1. A JSON reply without the ID key gives
     * 0, and null data leaves the field's default of 0.
     */
    public ResponseExportPhotoModel() {
        this.setResult(0);
        this.setRecordID(-1);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getRecordID() {
        return recordID;
    }

    public void setRecordID(long recordID) {
        this.recordID = recordID;
    }
}
