/*
 * Reads a JSON response envelope as a stream and hands each element of chosen arrays to a
 * caller-supplied callback, one element at a time. parse walks the top-level object, skips the
 * result and message fields, and inside the content object looks up each key in the processor map.
 * Each element of a matched array goes to that key's processor, which shares the one JsonReader
 * with parse and must consume exactly one element per call. readJSONArray and readJSONObject let a
 * processor turn one element into org.json values, calling each other for nested arrays and
 * objects.
 */
package pl.com.rennemex.android.pwsk;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.Reader;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PwskHttpStreamingParser {

    public static interface ArrayElementProcessor {

        /**
         * Called once per array element, with the reader positioned at that element; it must read
         * the whole element, or the hasNext loop in parse never advances.
         */
        void process(JsonReader aReader) throws Exception;
    }

    public static void parse(Reader aReader, Map<String, ArrayElementProcessor> aProcessors) throws Exception {
        final JsonReader reader = new JsonReader(aReader);
        reader.beginObject();
        while (reader.hasNext()) {
            final String elementName = reader.nextName();
            // Either spelling of each envelope key matches, ignoring case; result and message
            // values are passed over without being examined.
            if (elementName.equalsIgnoreCase("REZULTAT") ||
                    elementName.equalsIgnoreCase("RESULT")) {
                reader.skipValue();
            } else if (elementName.equalsIgnoreCase("KOMUNIKAT") ||
                    elementName.equalsIgnoreCase("MESSAGE")) {
                reader.skipValue();
            } else if (elementName.equalsIgnoreCase("ZAWARTOSC") ||
                               elementName.equalsIgnoreCase("CONTENT")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    final String arrayTag = reader.nextName();
                    // Content keys choose a processor by exact, case-sensitive map lookup, unlike
                    // the envelope keys; a key with no processor has its value skipped, whatever
                    // its type.
                    final ArrayElementProcessor processor = aProcessors.get(arrayTag);
                    if (processor != null) {
                        // A matched key's value must be an array; beginArray throws if it is an
                        // object or a scalar.
                        reader.beginArray();
                        while (reader.hasNext()) {
                            processor.process(reader);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                // Unrecognised top-level keys are skipped, so extra fields do not stop parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Reads one whole array from a BEGIN_ARRAY token, keeping source order, and leaves the reader
     * just past its closing bracket.
     */
    public static JSONArray readJSONArray(JsonReader aReader) throws Exception {
        final JSONArray result = new JSONArray();
        aReader.beginArray();
        while (aReader.hasNext()) {
            final JsonToken token = aReader.peek();
            if (token == JsonToken.STRING) {
                result.put(aReader.nextString());
            } else if (token == JsonToken.NUMBER) {
                // A number is read as its literal text and typed by whether it contains a dot:
                // "12" becomes Long 12 and "1.5" becomes Double 1.5. Text that its parser rejects,
                // such as "1e3" or an integer beyond long range, is kept as a String.
                final String number = aReader.nextString();
                try {
                    // Parse
                    if (number.contains(".")) {
                        result.put(Double.parseDouble(number));
                    } else {
                        result.put(Long.parseLong(number));
                    }
                } catch (NumberFormatException e) {
                    // unparseable
                    result.put(number);
                }
            } else if (token == JsonToken.BOOLEAN) {
                result.put(aReader.nextBoolean());
            } else if (token == JsonToken.NULL) {
                aReader.nextNull();
                result.put(JSONObject.NULL);
            } else if (token == JsonToken.BEGIN_OBJECT) {
                result.put(readJSONObject(aReader));
            } else if (token == JsonToken.BEGIN_ARRAY) {
                result.put(readJSONArray(aReader));
            }
        }
        aReader.endArray();
        return result;
    }
    /**
     * Reads one whole object from a BEGIN_OBJECT token and leaves the reader just past its closing
     * brace; if a key repeats, the last value wins, because JSONObject.put replaces.
     */
    public static JSONObject readJSONObject(JsonReader aReader) throws Exception {
        final JSONObject result = new JSONObject();
        aReader.beginObject();
        while (aReader.hasNext()) {
            final String name = aReader.nextName();
            final JsonToken token = aReader.peek();
            if (token == JsonToken.STRING) {
                result.put(name, aReader.nextString());
            } else if (token == JsonToken.NUMBER) {
                // Same number typing as in readJSONArray.
                final String number = aReader.nextString();
                try {
                    // Parse
                    if (number.contains(".")) {
                        result.put(name, Double.parseDouble(number));
                    } else {
                        result.put(name, Long.parseLong(number));
                    }
                } catch (NumberFormatException e) {
                    // unparseable
                    result.put(name, number);
                }
            } else if (token == JsonToken.BOOLEAN) {
                result.put(name, aReader.nextBoolean());
            } else if (token == JsonToken.NULL) {
                aReader.nextNull();
                // Stored as JSONObject.NULL so the key stays present; putting a Java null would
                // remove it instead.
                result.put(name, JSONObject.NULL);
            } else if (token == JsonToken.BEGIN_OBJECT) {
                result.put(name, readJSONObject(aReader));
            } else if (token == JsonToken.BEGIN_ARRAY) {
                result.put(name, readJSONArray(aReader));
            }
        }
        aReader.endObject();
        return result;
    }
}
