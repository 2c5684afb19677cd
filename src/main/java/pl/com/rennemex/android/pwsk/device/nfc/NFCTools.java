/*
 * Holds the NFC reader-mode setup shared by callers (a flag mask, an options bundle and a static
 * adapter slot) and decodes the text of NDEF Text records. getMessage walks the records in order
 * and returns the first one whose decoded, trimmed text is non-empty.
 */
package pl.com.rennemex.android.pwsk.device.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class NFCTools {
    /**
     * Mask of reader-mode flags that polls NFC-A, B, F, V and barcode tags and turns off the
     * platform sound when a tag is found.
     */
    public static final int flags =
                    NfcAdapter.FLAG_READER_NFC_A |
                    NfcAdapter.FLAG_READER_NFC_B |
                    NfcAdapter.FLAG_READER_NFC_F |
                    NfcAdapter.FLAG_READER_NFC_V |
                    NfcAdapter.FLAG_READER_NFC_BARCODE |
                    NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;
    public static NfcAdapter adapter = null;

    public static Bundle getOptions() {
        Bundle options = new Bundle();
        final int timeout = 250;
        // Delay in milliseconds between the presence checks of a tag that is still held to the
        // reader.
        options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, timeout);
        return options;
    }
    /**
     * Returns the first non-empty text record of the NDEF message, or null if there is none.
     */
    public static String getMessage(NdefMessage msg) throws UnsupportedEncodingException {
        if (msg != null) {
            for (NdefRecord record : msg.getRecords()) {
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN &&
                        Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {

                    final byte[] payload = record.getPayload();
                    if (payload == null || payload.length == 0) {
                        continue;
                    }

                    // get the text encoding from the status byte
                    final String textEncoding =
                            ((payload[0] & 0200) == 0)? StandardCharsets.UTF_8.displayName() :
                                    StandardCharsets.UTF_16.displayName();
                    // the lower 6 bits of the status byte hold the language code length;
                    // the language code follows the status byte
                    final int languageCodeLength = payload[0] & 0077;
                    // e.g. "en"
                    final int messageOffset = languageCodeLength + 1;
                    // Skips a record whose declared language length runs past the payload. When
                    // the length reaches exactly the end, the text is empty and the record is
                    // skipped below.
                    if (messageOffset > payload.length) {
                        continue;
                    }
                    // Despite its name, this is the byte count of the text, not an offset. For
                    // example, a 5-byte payload of status byte 0x02, 'e', 'n', 'H', 'i' gives
                    // offset 3 and count 5-2-1 = 2, which decodes to "Hi".
                    final int lastOffset = payload.length - languageCodeLength - 1;
                    final String result = new String(payload, messageOffset, lastOffset, textEncoding).trim();
                    // Whitespace-only text counts as empty, so the scan moves on to the next
                    // record.
                    if (! result.isEmpty()) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

}
