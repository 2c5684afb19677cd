/*
 * One-letter String codes for read, write, verification and inspection events; compare them with
 * equals.
 */
package pl.com.rennemex.android.pwsk;

public final class PwskConstantEvent {
    public static final String EVENT_READ = "R";
    public static final String EVENT_WRITE = "W";

    public static final String EVENT_WRITE_SERIAL_CARD = "S";
    public static final String EVENT_WRITE_BARCODE_OR_NFC = "N";
    public static final String EVENT_VERIFICATION = "V";
    public static final String EVENT_INSPECTION = "N";
    public static final String EVENT_INSPECT_POINT = "K";

}
