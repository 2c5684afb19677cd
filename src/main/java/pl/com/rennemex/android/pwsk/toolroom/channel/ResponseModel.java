/*
 * Wraps the common envelope of every server reply, a result code, a version number, a message and
 * a content object, parsed from the raw response text. Parsing happens in the string constructor.
 * toString turns the fields back into compact JSON for logging and cuts very large content.
 */
package pl.com.rennemex.android.pwsk.toolroom.channel;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;

/**
 * Model class that represents response from Web Service for all server requests.
 */
public class ResponseModel {
    private static final String TAG = "ResponseModel";

    private static final String TAG_RESULT = "REZULTAT";
    private static final String TAG_VERSION = "WERSJA";
    private static final String TAG_MESSAGE = "KOMUNIKAT";
    private static final String TAG_CONTENT = "ZAWARTOSC";

    /**
     * One shared mutable instance holding the defaults; its setters change it for every user.
     */
    public static final ResponseModel empty = new ResponseModel();

    private int result;
    private long version;
    private String message;
    private JSONObject content;

    public ResponseModel(final String data) {
        // Defaults are set first, so empty text or a parse failure still leaves a usable object:
        // result 0, version 0, an empty message and an empty content object.
        this.setResult(0);
        this.setVersion(0);
        this.setMessage(null);
        this.setContent(null);

        // Null or empty text returns with those defaults and logs nothing.
        if ((data == null) || data.isEmpty())
            return;

        // Only new JSONObject can throw here, since the opt reads never do, so a reply is either
        // fully read or left entirely at defaults. Text that is not a JSON object is logged at
        // debug level and otherwise ignored.
        try {
            final JSONObject jsonObject = new JSONObject(data);
            this.setResult(jsonObject.optInt(TAG_RESULT));
            // A missing WERSJA gives version 0. A missing or non-object ZAWARTOSC gives null,
            // which setContent turns into an empty object.
            this.setVersion(jsonObject.optLong(TAG_VERSION, 0));
            this.setMessage(jsonObject.optString(TAG_MESSAGE));
            this.setContent(jsonObject.optJSONObject(TAG_CONTENT));
        } catch (JSONException ex) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(ex));
        }
    }

    public ResponseModel() {
        this.setResult(0);
        this.setVersion(0);
        this.setMessage(null);
        this.setContent(null);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = (message != null) ? message.trim() : "";
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = (content != null) ? content : new JSONObject();
    }

    /**
     * Get text representation as json format.
     *
     * @return text as json format.
     */
    @NonNull
    @Override
    public String toString() {
        // JSONObject.length counts keys, not characters, so content with 4095 keys is printed in
        // full while content with 4096 keys is replaced by ..., however short each value is. A
        // JSONException falls back to {...}.
        try {
            return (new JSONObject())
                    .put(TAG_RESULT, this.getResult())
                    .put(TAG_VERSION, this.getVersion())
                    .put(TAG_MESSAGE, this.getMessage())
                    .put(TAG_CONTENT, (this.getContent().length() < 4096) ? this.getContent() : "...")
                    .toString();
        } catch (JSONException ex) {
            return "{...}";
        }
    }
}
