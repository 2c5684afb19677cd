/*
 * Holds a server reply as a result code, a message and a JSON content object. Parsing prefers the
 * Polish keys and falls back to the English ones, while toString always writes the English keys,
 * so its output parses back to the same values.
 */
package pl.com.rennemex.android.pwsk;

import org.json.JSONException;
import org.json.JSONObject;

public final class PwskHttpResponse {

    public static final String TAG_RESULT = "REZULTAT";
    public static final String TAG_MESSAGE = "KOMUNIKAT";
    public static final String TAG_CONTENT = "ZAWARTOSC";
    public static final String TAG_CONTENT_VERSION = "WERSJA";

    private static final String TAG_ENG_RESULT = "RESULT";
    private static final String TAG_ENG_MESSAGE = "MESSAGE";
    private static final String TAG_ENG_CONTENT = "CONTENT";
    public static final String TAG_ENG_CONTENT_VERSION = "VERSION";

    public static final PwskHttpResponse empty = new PwskHttpResponse();

    private int result;
    private String message;
    private JSONObject content;

    public PwskHttpResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A missing result key gives -1, the same as text that is not JSON at all.
            setResult(json.optInt(json.has(TAG_RESULT) ? TAG_RESULT : TAG_ENG_RESULT, -1));
            setMessage(json.optString(json.has(TAG_MESSAGE) ? TAG_MESSAGE : TAG_ENG_MESSAGE));
            setContent(json.optJSONObject(json.has(TAG_CONTENT) ? TAG_CONTENT : TAG_ENG_CONTENT));
        } catch (JSONException je) {
            // Invalid JSON, such as an HTML error page, becomes result -1 with the parser's
            // message and empty content.
            setResult(-1);
            setMessage(PwskUtils.getExceptionMessage(je));
            setContent(null);
        }
    }

    public PwskHttpResponse() {
        setResult(0);
        setMessage(null);
        setContent(null);
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        // The message is never null: null becomes "" and other text is trimmed.
        this.message = message == null ? "" : message.trim();
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        // Content is never null, so getVersion and callers can query it without checks; a missing
        // or non-object value becomes an empty object.
        this.content = content == null ? new JSONObject() : content;
    }

    public long getVersion(long defaultValue) {
        // Looks for WERSJA, then VERSION, in the content, and returns defaultValue when neither is
        // present or the value is not a number.
        return getContent().optLong(getContent().has(TAG_CONTENT_VERSION) ? TAG_CONTENT_VERSION : TAG_ENG_CONTENT_VERSION, defaultValue);
    }

    @Override
    public String toString() {
        try {
            JSONObject jo = new JSONObject()
                    .put(TAG_ENG_RESULT, getResult())
                    .put(TAG_ENG_MESSAGE, getMessage())
                    .put(TAG_ENG_CONTENT, getContent());
            return jo.toString();
        } catch (JSONException e) {
            return "{...}";
        }
    }
}
