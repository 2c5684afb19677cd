/*
 * Runs a short NFC screen that either reads text records from a tag or writes one text record to
 * it, then reports the outcome to its caller through the activity result. The mode and the text
 * come from the launching intent or from saved state. onCreate checks them and gets the adapter,
 * onResume turns on reader mode, onPause turns it off, and onTagDiscovered handles one tag and
 * closes the screen. Every result carries a two-element string array under the broadcastMessage
 * key, holding the text or an error message followed by an empty string.
 */
package pl.com.rennemex.android.pwsk.device.nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import pl.com.rennemex.android.pwsk.PwskConstant;
import pl.com.rennemex.android.pwsk.R;

public class NFCActivity extends AppCompatActivity implements NfcAdapter.ReaderCallback {

    private NfcAdapter adapterNFC = null;
    private String text;
    /**
     * True means read a tag; false means write text to it. It defaults to true when no value is
     * supplied.
     */
    private boolean readOnly;

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keeps the mode and text across recreation, so the activity does not fall back to the
        // intent extras.
        outState.putBoolean(PwskConstant.READ_REQUESTED, this.readOnly);
        if (null != this.text)
            outState.putString(PwskConstant.broadcastMessage, this.text);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwsk_nfc_locator);

        if (null != getIntent()) {
            this.readOnly = true;
            this.text = null;
            // Saved state wins over the launching intent once it exists.
            if (null == savedInstanceState) {
                this.readOnly = getIntent().getBooleanExtra(PwskConstant.READ_REQUESTED, true);
                this.text = getIntent().getStringExtra(PwskConstant.broadcastMessage);
            } else {
                this.readOnly = savedInstanceState.getBoolean(PwskConstant.READ_REQUESTED, true);
                this.text = savedInstanceState.getString(PwskConstant.broadcastMessage, null);
            }

            // Write mode needs non-empty text. Otherwise the screen closes before any result is
            // set.
            if (!this.readOnly && (null == this.text || this.text.isEmpty())) {
                finish();
                return;
            }

            // 0 is RESULT_CANCELED, so closing without a tag, for example by a touch, reports a
            // cancellation with no data.
            setResult(0);
            adapterNFC = NfcAdapter.getDefaultAdapter(this);
            if (adapterNFC == null) {
                // adapterNFC stays null here, so onResume and onPause do nothing before the screen
                // closes.
                setResult(0, (new Intent()).putExtra(PwskConstant.broadcastMessage, new String[] {getString(R.string.pwsk_NFC_no_adapter), ""}));
                finish();
            }
            return;
        }
        finish();
    }

    @Override
    protected void onResume () {
        super.onResume();

        if (null != adapterNFC) {
            if(adapterNFC.isEnabled()) {
                Bundle options = new Bundle();
                options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 200);
                // SKIP_NDEF_CHECK delivers tags without the platform probing for NDEF, which is
                // why onTagDiscovered does its own Ndef and NdefFormatable checks.
                adapterNFC.enableReaderMode(this, this,
                        NfcAdapter.FLAG_READER_NFC_A
                        | NfcAdapter.FLAG_READER_NFC_B
                        | NfcAdapter.FLAG_READER_NFC_F
                        | NfcAdapter.FLAG_READER_NFC_V
                        | NfcAdapter.FLAG_READER_NFC_BARCODE
                        | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                        options);
            } else {
                setResult(0, (new Intent()).putExtra(PwskConstant.broadcastMessage, new String[] {getString(R.string.pwsk_NFC_adapter_disabled), ""}));
                // The screen reports the disabled adapter and closes, then opens the system NFC
                // settings in a new task.
                finish();
                startActivity(new Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    protected void onPause () {
        super.onPause();

        if (null != adapterNFC) {
            adapterNFC.disableReaderMode(this);
        }
    }

    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Any touch closes the screen and keeps whatever result is already set.
        finish();
        return true;
    }

    @Override
    public void onTagDiscovered (Tag tag) {
        try (Ndef ndef = Ndef.get(tag)) {
            if (null != ndef) {
                ndef.connect();

                NdefMessage message = ndef.getNdefMessage();
                if (readOnly) {
                    if (null != message) {
                        // Each well-known text record overwrites the result, so the last one wins.
                        // If there is none, the cancelled result from onCreate stays.
                        for (NdefRecord record : message.getRecords()) {
                            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                                byte[] payload = record.getPayload();
                                // status byte: bit 7 selects the encoding, bits 0-5 hold the language code length
                                String encoding = ((payload[0] & 0x80) == 0) ? StandardCharsets.UTF_8.displayName() : StandardCharsets.UTF_16.displayName();
                                // Example: a status byte of 0x02 means UTF-8 with a two-byte
                                // language code, so the text starts at index 3. An 8-byte payload
                                // therefore yields 5 bytes of text.
                                int languageCodeLength = payload[0] & 0x3f;
                                String recordText = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, encoding);
                                setResult(RESULT_OK, (new Intent()).putExtra(PwskConstant.broadcastMessage, new String[] {recordText, ""}));
                            }
                        }
                    }
                } else {
                    // Replaces the tag's whole NDEF message with this single text record.
                    ndef.writeNdefMessage(new NdefMessage(new NdefRecord[] {NdefRecord.createTextRecord(null, this.text)}));
                    setResult(RESULT_OK, (new Intent()).putExtra(PwskConstant.broadcastMessage, new String[] {text, ""}));
                }
            } else {
                try (NdefFormatable ndefFormatable = NdefFormatable.get(tag)) {
                    if (null != ndefFormatable) {
                        ndefFormatable.connect();

                        if (readOnly) {
                            // In read mode an unformatted tag is formatted empty. The thrown
                            // message then becomes the error result.
                            ndefFormatable.format(null);
                            throw new Exception(getString(R.string.pwsk_NFC_tag_ndef_formatted));
                        } else {
                            ndefFormatable.format(new NdefMessage(new NdefRecord[] {NdefRecord.createTextRecord(null, this.text)}));
                            setResult(RESULT_OK, (new Intent()).putExtra(PwskConstant.broadcastMessage, new String[] {text, ""}));
                        }
                    } else {
                        throw new Exception(getString(R.string.pwsk_NFC_ndef_issue));
                    }
                }
            }
        } catch (Exception e) {
            // Connect, read, write and format failures, together with the thrown messages, all end
            // here as result code 0 carrying the exception text.
            Log.e("NFCActivity", e.toString());
            setResult(0, (new Intent()).putExtra(PwskConstant.broadcastMessage, new String[] {e.toString(), ""}));
        }
        // Only one tag is handled per launch.
        finish();
    }
}
