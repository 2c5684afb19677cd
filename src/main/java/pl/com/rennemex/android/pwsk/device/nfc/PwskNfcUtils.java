/*
 * Reads text or an identifier from an NFC Tag, or writes or formats a tag with a single text
 * record. Each public method gets one tag technology (Ndef, MifareClassic or NdefFormatable) in
 * try-with-resources, connects, does one operation and closes the technology on exit. Failures are
 * logged at debug level and returned as null or false instead of being thrown.
 * readNdefMessage(Tag) hands the cached message to the private overload, which returns the first
 * non-empty well-known text record.
 */
package pl.com.rennemex.android.pwsk.device.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;

/**
 * Helper class for operations on NFC tags.
 */
public final class PwskNfcUtils {

    //------------------------------------
    // member fields
    //------------------------------------

    /** Tag for logging */
    private static final String TAG = PwskNfcUtils.class.getSimpleName();

    //------------------------------------
    // private methods
    //------------------------------------

    /********************************************************************/
    private static String readNdefMessage(final NdefMessage message) throws UnsupportedEncodingException {
        // A null message, which the cached NDEF message can be for an empty tag, yields null.
        if (message != null) {
            for (final NdefRecord record : message.getRecords()) {
                // Only well-known TNF records of type RTD_TEXT are decoded; URI, MIME or other
                // records are skipped, so a message without a text record gives null.
                if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                    final byte[] payload = record.getPayload();
                    // An empty payload has no status byte, so skipping it avoids an index error on
                    // payload[0].
                    if (payload.length == 0) {
                        continue;
                    }
                    // Get the Text Encoding
                    final String textEncoding = ((payload[0] & 0200) == 0) ? StandardCharsets.UTF_8.displayName()
                            : StandardCharsets.UTF_16.displayName();
                    // Get the Language Code length
                    final int languageCodeLength = payload[0] & 0077;
                    // The low six bits of the status byte (octal mask 0077) give the language code
                    // length; for example, status 0x02 with "en" means the text starts at index 3.
                    // A header that claims more bytes than the payload holds is skipped.
                    if (languageCodeLength + 1 > payload.length) {
                        continue;
                    }
                    // Get the Text
                    final String text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1,
                            textEncoding).trim();
                    // Whitespace-only text trims to empty and does not stop the search, so a later
                    // text record can still be returned.
                    if (!text.isEmpty()) {
                        return text;
                    }
                }
            }
        }
        // Reached when the message is null or holds no usable text record.
        return null;
    }

    //------------------------------------
    // public methods
    //------------------------------------

    /********************************************************************/
    public static boolean isNDEFCompatible(final Tag tag) {
        // Only checks whether the tag offers the Ndef technology; no connection is opened.
        return ((tag != null) && (Ndef.get(tag) != null));
    }
    /********************************************************************/
    public static String readNdefMessage(final Tag tag) {
        // Ndef.get gives null for tags without NDEF support, and the method then returns null.
        try (final Ndef ndef = Ndef.get(tag)) {
            if (ndef != null) {
                ndef.connect();
                // Uses the message cached when the tag was discovered instead of reading it again.
                return readNdefMessage(ndef.getCachedNdefMessage());
            }
        } catch (final IOException e) {
            // UnsupportedEncodingException from the private overload is an IOException, so it is
            // also logged here and turned into null.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return null;
    }
    /********************************************************************/
    public static String readNdefTagId(final Tag tag) {
        // A null tag gives null; otherwise the raw ID bytes are turned into a hex string by
        // PwskUtils.
        if (tag == null) return null;
        return PwskUtils.toHexString(tag.getId());
    }
    /********************************************************************/
    public static String readMifareTagId(final Tag tag) {
        // Non-Mifare Classic tags give a null technology and the method returns null.
        try (final MifareClassic mifareClassic = MifareClassic.get(tag)) {
            if (mifareClassic != null) {
                mifareClassic.connect();
                // The ID comes from the Tag object, but a failed connect throws first, and the
                // result is then null.
                return PwskUtils.toHexString(mifareClassic.getTag().getId());
            }
        } catch (final IOException e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return null;
    }
    /********************************************************************/
    public static boolean format(final Tag tag, final String name) {
        // Tags that do not offer NdefFormatable return false without any write.
        try (final NdefFormatable format = NdefFormatable.get(tag)) {
            if (format != null) {
                format.connect();
                // A null name formats the tag with no initial message; otherwise it writes one
                // text record, with the language taken from the default locale.
                format.format((name != null) ? new NdefMessage(NdefRecord.createTextRecord(null, name)) : null);
                return true;
            }
        } catch (final Exception e) {
            // Catches every Exception, not only IOException, so any format failure is reported as
            // false.
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return false;
    }
    /********************************************************************/
    public static boolean write(final Tag tag, final String name) {
        // Unformatted tags have no Ndef technology and return false here; format handles those.
        try (final Ndef ndef = Ndef.get(tag)) {
            if (ndef != null) {
                ndef.connect();
                // Replaces the whole NDEF message on the tag with one text record.
                ndef.writeNdefMessage(new NdefMessage(
                        NdefRecord.createTextRecord(null, name)));
                return true;
            }
        } catch (final Exception e) {
            PwskTracer.logDebug(TAG, PwskUtils.getExceptionMessage(e));
        }
        return false;
    }
    /********************************************************************/

}
