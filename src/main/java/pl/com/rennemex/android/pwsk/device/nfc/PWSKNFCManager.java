package pl.com.rennemex.android.pwsk.device.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import pl.com.rennemex.android.pwsk.R;

/**
 * Singleton managing a NFC Adapter in background reader mode
 */
public class PWSKNFCManager {

    //------------------------------------
    // member fields
    //------------------------------------

    private static final class Holder {
        /**
         * Holder defers creating the instance until getInstance first touches it, and JVM class
         * initialisation makes that creation thread-safe. The instance holds only an adapter
         * obtained from the application context.
         */
        @SuppressLint("StaticFieldLeak")
        private static final PWSKNFCManager INSTANCE = new PWSKNFCManager();
    }
    private NfcAdapter adapter = null;
    private boolean inReaderMode = false;
    // 0x11F: no platform sounds, NFC-A, NFC-B, NFC-F, NFC-V and NFC barcode
    public static final int NFC_FLAGS = 287;
    private PWSKNFCManager() {
        /* prevents other instances to be created */
    }

    //------------------------------------
    // public methods
    //------------------------------------

    /********************************************************************/
    public NfcAdapter getAdapter() {
        return adapter;
    }
    /********************************************************************/
    public static PWSKNFCManager getInstance(Context context) throws Exception {
        // The lookup runs only while no adapter is stored. Once one is found, later calls skip the
        // enabled check and the settings prompt entirely.
        if (Holder.INSTANCE.adapter == null) {
            NfcAdapter tmp = NfcAdapter.getDefaultAdapter(context.getApplicationContext());
            Holder.INSTANCE.adapter = tmp;
            // if adapter existence has passed
            if (tmp == null) {
                // A null adapter has already been stored, so on a device without NFC every call
                // repeats the lookup and throws again.
                throw new Exception(context.getString(R.string.pwsk_NFC_no_adapter));
            } else {
                // if adapter is found, check if enabled
                if (!tmp.isEnabled()) {
                    Toast.makeText(context, context.getString(R.string.pwsk_NFC_adapter_disabled), Toast.LENGTH_SHORT).show();
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be
                    // an Activity.
                    context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
        return Holder.INSTANCE;
    }
    /********************************************************************/
    /**
     * Enables the NFC reader in background mode, so once an NFC tag is scanned,
     * the callback will be called. IMPORTANT: this callback can NOT write any UI elements,
     * if such an operation is necessary the method Activity.runOnUIThread must be used.
     * @param activity Activity to bind the background reading to.
     * @param callback callback called for the discovered tag.
     */
    public void enableReaderMode(Activity activity, BackgroundReaderCallback callback) {
        // Does nothing when there is no adapter or NFC is switched off; callers get no signal that
        // reading was not started.
        if (adapter != null && adapter.isEnabled()) {

            // Options bundle for reader mode; the presence check delay is in milliseconds.
            Bundle presenceEmulationTimeout = new Bundle();
            // presence check delay set to 250ms
            presenceEmulationTimeout.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);

            // Each discovered tag is handed to a new thread, so the adapter's callback returns
            // immediately and the tag work runs off both the NFC and UI threads.
            adapter.enableReaderMode(activity, tag -> new Thread(() -> {
                final WeakReference<Activity> activityRef = new WeakReference<>(activity);
                // The flag is set only once a tag arrives, so disableReaderMode acts only after a
                // tag has been discovered.
                inReaderMode = true;
                try {
                    callback.onTagDiscovered(tag);
                } finally {
                    // always disabling background reading mode after finish reading/synching
                    Activity act = activityRef.get();
                    if (act != null) {
                        // Reader mode is switched off after the first tag has been handled, even
                        // if the callback threw. Each enable call therefore serves one scan, and
                        // the switch-off is posted to the UI thread.
                        act.runOnUiThread(() -> disableReaderMode(act));
                    }
                }
            }).start(), NFC_FLAGS, presenceEmulationTimeout);
        }
    }
    /********************************************************************/
    /**
     * Disables background tag reading mode.
     * @param activity Activity bound to the reader mode.
     */
    public void disableReaderMode(Activity activity) {
        // adapter was found and is on
        if (adapter != null && adapter.isEnabled()) {
            // reader was previously enabled
            if (inReaderMode) {
                // The flag is cleared only after the adapter call, so a repeated disable call does
                // nothing.
                adapter.disableReaderMode(activity);
                inReaderMode = false;
            }
        }
    }
    /********************************************************************/

    //------------------------------------
    // public inner classes
    //------------------------------------

    public interface BackgroundReaderCallback extends NfcAdapter.ReaderCallback {
    }

}
