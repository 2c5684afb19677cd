/*
 * Drives a Chainway UHF reader through the vendor RFIDWithUHFUART API and reports every outcome
 * through the inherited setState. onInitDevice fetches the reader and onConnect initializes it,
 * applying the stored power and EPC+TID mode; scanner and writeTag need both the reader and the
 * connected flag. Scanning has two modes. scanner polls the reader buffer in a loop on a new
 * single-thread executor, while startInventory and stopInventory toggle a callback-driven
 * inventory that also reports antenna numbers. Tag writes run on their own executor too.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import android.content.Context;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.team.qcom.DeviceConfiguration_qcom;

import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;

/**
 * Chainway UHF reader accessed through RFIDWithUHFUART.
 */
public class CollectorDeviceChainway extends CollectorDevice {

    private final String TAG = CollectorDeviceChainway.class.getSimpleName();

    /**
     * Null until onInitDevice obtains it, and null again after onDestroy; methods read it without
     * locking.
     */
    private RFIDWithUHFUART reader = null;

    public CollectorDeviceChainway(Context context, int power) {
        super(context, power);
    }

    @Override
    public String getDeviceModel() {
        return DeviceConfiguration_qcom.getModel();
    }

    @Override
    public void setPower(int power) {
        // Stored first so that onConnect applies it later if the reader is not yet available. A
        // false return or an exception from the reader is only logged, which leaves the stored
        // value out of step with the hardware.
        super.setPower(power);
        RFIDWithUHFUART reader = this.reader;
        if (reader != null) {
            try {
                if (!reader.setPower(power)) {
                    PwskTracer.logUHF(TAG, "[setPower]: failed");
                    return;
                }
            } catch (Exception ex) {
                PwskTracer.logUHF(TAG, "Error in [setPower]: " + ex);
            }
        }
    }

    @Override
    public void onInitDevice() {
        super.onInitDevice();
        if (reader == null) {
            try {
                reader = RFIDWithUHFUART.getInstance();
                PwskUtils.sleep(10);
                if (reader == null) {
                    // The failure text comes from string resources, so listeners receive readable
                    // text as the payload.
                    setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE, getString(R.string.pwsk_rfid_no_device_chainway));
                    return;
                }
                onConnect();
            } catch (Exception ex) {
                PwskTracer.logUHF(TAG, "Error in [onInitDevice]: " + ex);
                setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE,
                        getString(R.string.pwsk_rfid_no_device_or_connection));
                // onDestroy clears the reader, releases the buzzer and marks the device
                // disconnected, so a later onInitDevice starts over from
                // RFIDWithUHFUART.getInstance.
                this.onDestroy();
            }
        } else {
            // A reader kept from an earlier call is reused and only connected; if it is already
            // connected, this reports READY at once.
            onConnect();
        }
    }

    @Override
    public void onConnect() {
        super.onConnect();
        try {
            if (reader == null) {
                setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE, getString(R.string.pwsk_UHF_init_failure));
                return;
            }
            // Already connected: init is skipped and READY is simply announced again.
            if (isConnected()) {
                setState(CollectorDeviceInterface.STATE_DEVICE_READY, null);
                return;
            }
            if (reader.init(this.getContext())) {
                PwskUtils.sleep(10);
                reader.setPower(this.getPower());
                // EPC+TID mode makes reads return the TID, which the scanning loop requires before
                // it reports a tag.
                reader.setEPCAndTIDMode();
                this.setConnected(true);
                setState(CollectorDeviceInterface.STATE_DEVICE_READY, null);
                return;
            }
            setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE, getString(R.string.pwsk_UHF_init_failure));
        } catch (SecurityException ex) {
            PwskTracer.logUHF(TAG, "Security Exception in [onConnect]: " + ex);
            setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE, PwskUtils.getExceptionMessage(ex));
        } catch (Exception ex) {
            PwskTracer.logUHF(TAG, "Error in [onConnect]: " + ex);
            setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE, PwskUtils.getExceptionMessage(ex));
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        this.setConnected(false);
    }

    @Override
    public void onDestroy() {
        reader = null;
        super.onDestroy();
    }

    /**
     * Ends with STATE_LOCATOR_TERMINATED in every case, even when reader is null or stopLocation
     * throws.
     */
    private void shutdownLocator() {
        try {
            reader.stopLocation();
        } catch (Exception ex) {
            PwskTracer.logUHF(TAG, "Error in [shutdownLocator]: " + ex);
        } finally {
            setState(CollectorDeviceInterface.STATE_LOCATOR_TERMINATED, null);
        }
    }

    @Override
    public void locator(boolean on, String epc) {
        super.locator(on, epc);
        try {
            if (on) {
                // Distance values from the callback are clamped to 0..100 before being sent as the
                // STATE_LOCATOR_RUNNING payload; for example, 120 becomes 100 and -5 becomes 0.
                if (reader.startLocation(this.getContext(), epc, 1, 32,
                        (value, bank) -> setState(CollectorDeviceInterface.STATE_LOCATOR_RUNNING, Math.max(0, Math.min(value, 100))))) {
                    setState(CollectorDeviceInterface.STATE_LOCATOR_STARTED, null);
                } else {
                    setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE, null);
                }
            } else {
                this.shutdownLocator();
            }
        } catch (Exception ex) {
            PwskTracer.logUHF(TAG, "Error in [locator]: " + ex);
        }
    }

    @Override
    public void scanner(boolean nonStop) {
        super.scanner(nonStop);
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // START is sent before the reader check, so the tag set is reset and listeners are
                // told even when the scan cannot begin; the TERMINATED at the end still follows.
                setState(CollectorDeviceInterface.STATE_SCANNER_START, null);
                if (reader != null && isConnected() && reader.startInventoryTag()) {
                    setState(CollectorDeviceInterface.STATE_SCANNER_RUNNING, null);
                    UHFTAGInfo tagInfo;
                    // Runs while connected and not terminating; in single-shot mode the state must
                    // also stay a scanning state. stopScanner, or any setState to terminating,
                    // ends the loop.
                    while (!Thread.currentThread().isInterrupted()
                            && isConnected()
                            && getState() != STATE_SCANNER_TERMINATING
                            && (isNonStopScanner() || isScanning())) {
                        // Out of reading mode, the loop keeps the inventory running but stops
                        // reading the buffer and reports PAUSED once. Re-entering reading mode
                        // reports RUNNING once.
                        if (isInReadingMode()) {
                            if (getState() != STATE_SCANNER_RUNNING) {
                                setState(CollectorDeviceInterface.STATE_SCANNER_RUNNING, null);
                            }
                            tagInfo = reader.readTagFromBuffer();
                            // Reads without a TID are skipped. In single-shot mode the first
                            // accepted read sets TERMINATING so the loop exits. For example, with
                            // nonStop false and reading mode on, the first read with a TID sends a
                            // TAG message, the loop ends, and TERMINATED is sent.
                            if (tagInfo != null && tagInfo.getTid() != null && !tagInfo.getTid().trim().isEmpty()) {
                                setState(CollectorDeviceInterface.STATE_SCANNER_TAG,
                                        new CollectorTagModel(tagInfo.getTid(), tagInfo.getEPC(), tagInfo.getRssi(), null, -1));
                                if (!isNonStopScanner()) {
                                    setState(STATE_SCANNER_TERMINATING, null);
                                }
                            }
                        } else if (getState() != STATE_SCANNER_PAUSED) {
                            setState(CollectorDeviceInterface.STATE_SCANNER_PAUSED, null);
                        }
                    }
                    try {
                        reader.stopInventory();
                    } catch (Exception e) {
                        // ignored, the scanner is terminated anyway
                    }
                }
            } catch (Exception ex) {
                PwskTracer.logUHF(TAG, "Error in [scanner]: " + ex);
            }
            // Reached on every path, including a failed start or an exception, so listeners always
            // get TERMINATED, which also clears non-stop and reading mode.
            setState(CollectorDeviceInterface.STATE_SCANNER_TERMINATED, null);
        });
    }

    @Override
    public void startInventory() {
        super.startInventory();
        // Acts as a toggle: when the reader is missing or already inventorying, it stops instead.
        // The super call has already turned reading mode on, and stopInventory turns it off again.
        if (reader == null || reader.isInventorying()) {
            this.stopInventory();
        } else {
            setState(CollectorDeviceInterface.STATE_SCANNER_START, null);
            try {
                // Tags arrive on the reader's callback thread with their antenna number, and
                // setState filters duplicates just as it does for the loop.
                reader.setInventoryCallback((rfidTAGInfo) -> {
                    if (rfidTAGInfo != null) {
                        setState(CollectorDeviceInterface.STATE_SCANNER_TAG,
                                new CollectorTagModel(rfidTAGInfo.getTid(), rfidTAGInfo.getEPC(), rfidTAGInfo.getRssi(), rfidTAGInfo.getAnt(), -1));
                    }
                });
                // RUNNING is sent only if the state is not already running. A refused start
                // reports failure without a message, while exceptions are only logged.
                if (reader.startInventoryTag()) {
                    if (getState() != STATE_SCANNER_RUNNING) {
                        setState(CollectorDeviceInterface.STATE_SCANNER_RUNNING, null);
                    }
                } else {
                    setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE, null);
                }
            } catch (Exception ex) {
                PwskTracer.logUHF(TAG, "Error in [startInventory]: " + ex);
            }
        }
    }

    @Override
    public void stopInventory() {
        super.stopInventory();
        if (reader == null) return;
        try {
            // TERMINATING goes first so that setState drops late callback tags. The finally block
            // sends TERMINATED even if stopping throws, which also turns reading mode off.
            setState(STATE_SCANNER_TERMINATING, null);
            reader.stopInventory();
        } catch (Exception ex) {
            PwskTracer.logUHF(TAG, "Error in [stopInventory]: " + ex);
        } finally {
            setState(CollectorDeviceInterface.STATE_SCANNER_TERMINATED, null);
        }
    }

    @Override
    public void writeTag(CollectorTagModel tag, CollectorTagModel newTag) {
        super.writeTag(tag, newTag);
        // Checked on the calling thread, so an unusable reader fails at once with a message.
        if (reader == null || !isConnected() || newTag == null) {
            setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE,
                    getString(R.string.pwsk_rfid_no_device_or_connection));
            return;
        }
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                String epc = newTag.getEPC();
                boolean statusWrite = false;
                boolean statusLock = false;
                if (epc != null && !epc.isEmpty()) {
                    PwskUtils.sleep(10);
                    // Writes the new EPC to memory bank 1 from word 2, the EPC area after the CRC
                    // and PC words in EPC Gen2. The word count is the number of hex digits over 4,
                    // so a 24-digit EPC writes 6 words (96 bits).
                    statusWrite = reader.writeData(
                            "00000000", // access password
                            1, // dataMem
                            2, // dataAdd
                            epc.length() / 4, // dataCnt
                            epc); // data
                    if (statusWrite) {
                        PwskTracer.logUHF(TAG, "C72: " + tag.toString() + " --> " + newTag);
                        String password = newTag.getLockPassword();
                        // Locking runs only for an 8-character password other than the literal
                        // checked here; otherwise the lock step counts as done.
                        if (password != null && password.length() == 8 && !password.equals("00000000")) {
                            statusLock = reader.lockMem(password, epc);
                        } else {
                            statusLock = true;
                        }
                    }
                }
                // The payload is {written, locked}; an empty or null EPC sends {false, false}.
                setState(CollectorDeviceInterface.STATE_TAG_WRITE_DONE,
                        new Boolean[]{statusWrite, statusLock});
            } catch (Exception ex) {
                setState(CollectorDeviceInterface.STATE_DEVICE_FAILURE,
                        PwskUtils.getExceptionMessage(ex));
            }
        });
    }
}
