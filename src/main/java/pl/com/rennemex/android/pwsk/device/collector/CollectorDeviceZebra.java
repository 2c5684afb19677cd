/*
 * Drives a Zebra RFID handheld through the com.zebra.rfid.api3 library as a CollectorDevice.
 * onInitDevice builds one Readers object, and onConnect connects the first listed reader and
 * configures it through configureReader. scanner starts a TID read-event access whose
 * ScannerHandler polls tag batches and reports each tag as a state change. writeTag stops that
 * access and writes the new EPC, and perma-locks it when a lock password is set, on a background
 * executor. The fields reader, readers and eventsListener are shared by these paths and by the
 * listener's polling loop, and onDestroy hands Readers to a separate thread for disposal.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import android.content.Context;

import com.zebra.rfid.api3.Antennas;
import com.zebra.rfid.api3.DYNAMIC_POWER_OPTIMIZATION;
import com.zebra.rfid.api3.ENUM_TRANSPORT;
import com.zebra.rfid.api3.ENUM_TRIGGER_MODE;
import com.zebra.rfid.api3.INVENTORY_STATE;
import com.zebra.rfid.api3.InvalidUsageException;
import com.zebra.rfid.api3.LOCK_DATA_FIELD;
import com.zebra.rfid.api3.LOCK_PRIVILEGE;
import com.zebra.rfid.api3.MEMORY_BANK;
import com.zebra.rfid.api3.OperationFailureException;
import com.zebra.rfid.api3.RFIDReader;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;
import com.zebra.rfid.api3.SESSION;
import com.zebra.rfid.api3.SL_FLAG;
import com.zebra.rfid.api3.START_TRIGGER_TYPE;
import com.zebra.rfid.api3.STOP_TRIGGER_TYPE;
import com.zebra.rfid.api3.TagAccess;
import com.zebra.rfid.api3.TagData;
import com.zebra.rfid.api3.TagDataArray;
import com.zebra.rfid.api3.TriggerInfo;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import pl.com.rennemex.android.pwsk.PwskTracer;
import pl.com.rennemex.android.pwsk.PwskUtils;
import pl.com.rennemex.android.pwsk.R;

/**
 * onConnect registers this object through Readers.attach, and onDestroy removes it. The appear and
 * disappear callbacks only log the reader name.
 */
public class CollectorDeviceZebra extends CollectorDevice implements Readers.RFIDReaderEventHandler {
    // delegate

    @Override
    public void RFIDReaderAppeared(ReaderDevice readerDevice) {
        PwskTracer.logDebug(TAG, "RFIDReaderAppeared " + readerDevice.getName());
    }

    @Override
    public void RFIDReaderDisappeared(ReaderDevice readerDevice) {
        PwskTracer.logDebug(TAG, "RFIDReaderDisappeared " + readerDevice.getName());
    }

    /**
     * scanner() creates a new instance for each scan. eventReadNotify ignores arg0 and runs the
     * whole polling loop itself, so the thread that delivers the event stays inside it until the
     * loop exits.
     */
    private class ScannerHandler implements RfidEventsListener {
        @Override
        public void eventReadNotify(RfidReadEvents arg0) {
            setState(STATE_SCANNER_RUNNING, null);
            // The loop exits on thread interrupt, on disconnect, on STATE_SCANNER_TERMINATING, or when neither
            // non-stop mode nor scanning is active. Outside reading mode it spins without sleeping
            // and holds STATE_SCANNER_PAUSED.
            while(!Thread.currentThread().isInterrupted()) {
                if (!isConnected() || getState() == STATE_SCANNER_TERMINATING || (!isNonStopScanner() && !isScanning())) {
                    break;
                }

                if (!isInReadingMode()) {
                    if (getState() != STATE_SCANNER_PAUSED) {
                        setState(STATE_SCANNER_PAUSED, null);
                    }
                    continue;
                }

                if (getState() != STATE_SCANNER_RUNNING) {
                    setState(STATE_SCANNER_RUNNING, null);
                }

                PwskUtils.sleep(5);

                // Each pass sleeps 5 ms and then asks the reader for at most 100 buffered tags.
                TagDataArray tagDataArray = reader.Actions.getReadTagsEx(100);
                if (tagDataArray != null) {
                    TagData[] tagData = tagDataArray.getTags();
                    int len = tagDataArray.getLength();
                    for (int index = 0; index < len; index++) {
                        TagData tag = tagData[index];
                        String epc = tag.getTagID();
                        String tid = tag.getMemoryBankData();
                        // The TID and peak RSSI come from the TID read access set up in scanner().
                        // The model is built with a null antenna and time -1, which
                        // CollectorTagModel stores as "1" and -1.
                        String tmpRssi = Integer.toString(tag.getPeakRSSI());
                        // Tags missing either the ID or the bank data are skipped. In single-shot
                        // mode the first complete tag sets STATE_SCANNER_TERMINATING, which ends the loop on the
                        // next pass. The rest of this batch is still reported.
                        if (epc != null && tid != null) {
                            setState(STATE_SCANNER_TAG, new CollectorTagModel(tid, epc, tmpRssi, null, -1));
                            if (!isNonStopScanner()) {
                                setState(STATE_SCANNER_TERMINATING, null);
                            }
                        }
                    }
                }
            }
            // Stops the access operation and drops the listener so a later scanner() call starts
            // clean. STATE_SCANNER_TERMINATED is set even if this cleanup throws.
            try {
                PwskUtils.sleep(20);
                reader.Actions.TagAccess.stopAccess();
                if (eventsListener != null) {
                    reader.Events.removeEventsListener(eventsListener);
                }
                eventsListener = null;
            } catch (InvalidUsageException | OperationFailureException e) {
                PwskTracer.logDebug(TAG, getExceptionMessage(e));
            }
            setState(STATE_SCANNER_TERMINATED, null);
        }

        @Override
        public void eventStatusNotify(RfidStatusEvents arg0) {
        }
    }

    private final String TAG = "CollectorDeviceZebra";
    /**
     * Holds the ScannerHandler that is currently registered. It is replaced by scanner() and
     * cleared by the end of the polling loop, by writeTag and by onDisconnect.
     */
    private RfidEventsListener eventsListener = null;
    private Readers readers = null;
    /**
     * Holds the most recent list fetched from readers. onConnect only ever uses the first entry.
     */
    private ArrayList<ReaderDevice> availableRFIDReaderList;
    private RFIDReader reader = null;

    public CollectorDeviceZebra(Context context, int power) {
        super(context, power);
    }

    /**
     * Builds Readers only once, trying the serial service transport first and falling back to USB
     * when it lists no readers. Any failure reports STATE_DEVICE_FAILURE and tears everything down. Later calls
     * only reconnect.
     */
    @Override
    public synchronized void onInitDevice() {
        super.onInitDevice();
        if (readers == null) {
            try {
                readers = new Readers(getContext(), ENUM_TRANSPORT.SERVICE_SERIAL);
                availableRFIDReaderList = readers.GetAvailableRFIDReaderList();

                // The USB fallback runs only for a non-null empty list. A null list keeps the
                // serial transport, and onConnect then finds no reader and reports
                // STATE_DEVICE_FAILURE.
                if (availableRFIDReaderList != null && availableRFIDReaderList.isEmpty()) {
                    readers.setTransport(ENUM_TRANSPORT.SERVICE_USB);
                    availableRFIDReaderList = readers.GetAvailableRFIDReaderList();
                }

                onConnect();
            }
            catch (Exception e) {
                PwskTracer.logDebug(TAG, getExceptionMessage(e));
                setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_rfid_no_device_or_connection));
                // onDestroy nulls readers, so the next onInitDevice rebuilds it from scratch
                // instead of only reconnecting.
                onDestroy();
            }
        }
        else {
            onConnect();
        }
    }

    @Override
    public synchronized void onConnect() {
        super.onConnect();
        Readers.attach(this);

        if (readers != null) {
            try {
                if (reader == null || !reader.isConnected()) {
                    availableRFIDReaderList = readers.GetAvailableRFIDReaderList();

                    if (availableRFIDReaderList != null && !availableRFIDReaderList.isEmpty()) {
                        reader = availableRFIDReaderList.get(0).getRFIDReader();
                    }

                    if (reader == null) {
                        setState(STATE_DEVICE_FAILURE, getString(R.string.pwsk_rfid_no_device_zebra));
                    }
                    else if (!reader.isConnected()) {
                        // setConnected(true) must come before configureReader. configureReader and
                        // setPower both check isConnected() and would otherwise skip all
                        // configuration.
                        reader.connect();
                        setConnected(true);
                        configureReader();
                        setState(STATE_DEVICE_READY, null);
                    }
                }
            }
            catch (InvalidUsageException | OperationFailureException e) {
                // Any connect or configuration error is reported with the vendor message.
                // onDestroy then drops readers, so a later onInitDevice starts over.
                PwskTracer.logDebug(TAG, getExceptionMessage(e));
                setState(STATE_DEVICE_FAILURE, getExceptionMessage(e));
                onDestroy();
            }
        }
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        try {
            if (reader != null) {
                if (eventsListener != null) {
                    reader.Events.removeEventsListener(eventsListener);
                }
                eventsListener = null;
                reader.disconnect();
                setConnected(false);
            }
        }
        catch (Exception e) {
            PwskTracer.logDebug(TAG, getExceptionMessage(e));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Readers.deattach(this);

        // readers is swapped to null under the same lock as onInitDevice and onConnect, so they
        // cannot pick up an object that is being disposed. Dispose runs on its own thread so the
        // caller does not wait for it, and its errors are dropped. The reader field is not cleared
        // here.
        final Readers toDispose;
        synchronized (this) {
            toDispose = readers;
            readers = null;
        }

        new Thread(() -> {
            try {
                if (toDispose != null) {
                    toDispose.Dispose();
                }
            }
            catch (Exception e) {}
        }).start();
    }

    /**
     * Touches antenna 1 only when a connected reader reports power levels, so configureReader
     * applies the stored value on connect. The new value is used as a transmit power index when
     * antenna 1 has another, and the RF mode table index and Tari are reset to 0. super.setPower
     * runs in every case.
     */
    @Override
    public void setPower(int power) {
        if (reader != null && isConnected()) {
            try {
                // An empty list of power levels means the reader is not configured at all. Only
                // the stored value changes, through super.setPower.
                if (reader.ReaderCapabilities.getTransmitPowerLevelValues().length > 0)  {
                    Antennas.AntennaRfConfig config = reader.Config.Antennas.getAntennaRfConfig(1);
                    if (config.getTransmitPowerIndex() != power) {
                        config.setTransmitPowerIndex(power);
                    }
                    config.setrfModeTableIndex(0);
                    config.setTari(0);
                    reader.Config.Antennas.setAntennaRfConfig(1, config);
                }
            }
            catch (Exception e) {
                PwskTracer.logDebug(TAG, getExceptionMessage(e));
                setState(STATE_DEVICE_FAILURE, getExceptionMessage(e));
                onDestroy();
            }
        }
        super.setPower(power);
    }

    @Override
    public void scanner(boolean nonStop) {
        // super.scanner runs first even when there is no reader or no connection. In that case the
        // method returns without any state change.
        super.scanner(nonStop);
        try {
            if (reader != null) {
                if (!isConnected()) {
                    return;
                }

                setState(STATE_SCANNER_START, null);

                // The old listener is removed before the new one is added, so only one
                // ScannerHandler receives read events at a time.
                if (eventsListener != null) {
                    reader.Events.removeEventsListener(eventsListener);
                }

                reader.Events.setHandheldEvent(true);
                reader.Events.setTagReadEvent(true);
                reader.Events.setAttachTagDataWithReadEvent(true);

                eventsListener = new ScannerHandler();
                reader.Events.addEventsListener(eventsListener);

                TagAccess readAccess = new TagAccess();
                TagAccess.ReadAccessParams readAccessParams = readAccess.new ReadAccessParams();
                // Reads the TID bank starting at offset 0 with count 6 and access password 0.
                // readEvent only starts the operation; tags are collected by the ScannerHandler
                // loop through getReadTagsEx.
                readAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_TID);
                readAccessParams.setOffset(0);
                readAccessParams.setCount(6);
                readAccessParams.setAccessPassword(0);
                reader.Actions.TagAccess.readEvent(readAccessParams, null, null);
            }
        }
        catch (Exception e) {
            PwskTracer.logDebug(TAG, getExceptionMessage(e));
            setState(STATE_DEVICE_FAILURE, getExceptionMessage(e));
        }
    }

    @Override
    public void writeTag(CollectorTagModel old, CollectorTagModel current) {
        super.writeTag(old, current);
        // A null tag model or a missing connection reports failure and returns before any reader
        // call.
        if (reader == null || !isConnected() || old == null || current == null) {
            setState(STATE_DEVICE_FAILURE,  getString(R.string.pwsk_rfid_no_device_or_connection));
            return;
        }

        try {
            // The running read access is stopped and its listener dropped before writing. If this
            // throws, failure is reported, but the write below is still scheduled.
            reader.Actions.TagAccess.stopAccess();
            PwskUtils.sleep(10);
            if (eventsListener != null) {
                reader.Events.removeEventsListener(eventsListener);
            }
            eventsListener = null;
        }
        catch (Exception e) {
            PwskTracer.logDebug(TAG, getExceptionMessage(e));
            setState(STATE_DEVICE_FAILURE, getExceptionMessage(e));
        }

        // Each call creates a new single-thread executor and runs the write on it, so writeTag
        // returns before the tag is touched.
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                boolean writeStatus = false;
                boolean lockStatus = false;
                // A null or empty new EPC skips the write, and STATE_TAG_WRITE_DONE reports both flags as
                // false.
                if (current.getEPC() != null && !current.getEPC().isEmpty()) {
                    String oldEpc = old.getEPC();
                    String newEpc = current.getEPC();
                    writeStatus = true;

                    TagAccess writeAccess = new TagAccess();
                    TagAccess.WriteAccessParams writeAccessParams = writeAccess.new WriteAccessParams();
                    writeAccessParams.setAccessPassword(0);
                    writeAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                    // Offset 2 skips the CRC and PC words of the Gen2 EPC bank. The length is in
                    // 16-bit words at four hex characters per word, so a 24-character EPC gives 6
                    // words and a 64-character EPC gives 16.
                    writeAccessParams.setOffset(2);
                    writeAccessParams.setWriteData(newEpc);
                    writeAccessParams.setWriteDataLength(newEpc.length() / 4);
                    writeAccessParams.setWriteRetries(1);

                    TagData tagData = new TagData();
                    reader.Config.setAccessOperationWaitTimeout(2000);

                    PwskUtils.sleep(150);

                    // Blocks until the write finishes or times out. An exception here reports
                    // STATE_DEVICE_FAILURE instead of STATE_TAG_WRITE_DONE.
                    reader.Actions.TagAccess.writeWait(oldEpc, writeAccessParams, null, tagData, false, false);

                    // Without a lock password the lock step is skipped, and it is still reported
                    // as done. With one, EPC memory is perma-locked, and the tag is addressed by
                    // newEpc because the write has just changed its EPC.
                    if (current.getLockPassword() == null) {
                        lockStatus = true;
                    }

                    if (!lockStatus) {
                        reader.Config.setAccessOperationWaitTimeout(2000);
                        PwskUtils.sleep(150);

                        TagAccess lockAccess = new TagAccess();
                        TagAccess.LockAccessParams lockAccessParams = lockAccess.new LockAccessParams();
                        lockAccessParams.setLockPrivilege(LOCK_DATA_FIELD.LOCK_EPC_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
                        reader.Actions.TagAccess.lockWait(newEpc, lockAccessParams, null, new TagData(), false, false);

                        lockStatus = true;
                    }
                }
                // The payload is {writeStatus, lockStatus}. A written tag without a lock password
                // gives {true, true}, and an empty new EPC gives {false, false}.
                setState(STATE_TAG_WRITE_DONE, new Boolean[]{writeStatus, lockStatus});
                PwskTracer.logDebug(TAG, "UHF: " + old + " --> " + current);
            }
            catch (Exception e) {
                PwskTracer.logDebug(TAG, getExceptionMessage(e));
                setState(STATE_DEVICE_FAILURE, getExceptionMessage(e));
            }
        });
    }

    /**
     * Does nothing unless a reader is connected. It sets immediate start and stop triggers in RFID
     * trigger mode, and disables dynamic power optimization only for host names containing
     * "RFD8500". It reapplies the stored power and sets antenna 1 to session S0, inventory state A
     * and SL_ALL. It also deletes all pre-filters so that no tags are filtered out.
     */
    private void configureReader() throws InvalidUsageException, OperationFailureException {
        if (reader != null && isConnected()) {
            TriggerInfo triggerInfo = new TriggerInfo();
            triggerInfo.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);

            triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);

            reader.Config.setTriggerMode(ENUM_TRIGGER_MODE.RFID_MODE, true);
            reader.Config.setStartTrigger(triggerInfo.StartTrigger);
            reader.Config.setStopTrigger(triggerInfo.StopTrigger);

            reader.Config.setDPOState(reader.getHostName().contains("RFD8500") ?
                    DYNAMIC_POWER_OPTIMIZATION.DISABLE :
                    DYNAMIC_POWER_OPTIMIZATION.ENABLE);

            setPower(getPower());

            Antennas.SingulationControl s1_singulationControl = reader.Config.Antennas.getSingulationControl(1);
            s1_singulationControl.setSession(SESSION.SESSION_S0);
            s1_singulationControl.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_A);
            s1_singulationControl.Action.setSLFlag(SL_FLAG.SL_ALL);
            reader.Config.Antennas.setSingulationControl(1, s1_singulationControl);

            reader.Actions.PreFilters.deleteAll();
        }
    }

    /**
     * The two Zebra exception types carry a vendor message, which is used in logs and failure
     * states. Any other exception goes through PwskUtils.
     */
    private String getExceptionMessage(Exception e) {
        if (e instanceof OperationFailureException) {
            return ((OperationFailureException) e).getVendorMessage();
        }
        if (e instanceof InvalidUsageException) {
            return ((InvalidUsageException) e).getVendorMessage();
        }
        return PwskUtils.getExceptionMessage(e);
    }
}
