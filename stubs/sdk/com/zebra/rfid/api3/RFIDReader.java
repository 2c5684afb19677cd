// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import stub.StubInput;

/**
 * Reports the tags named by the system property stub.rfid.tags (see stub.StubInput).
 */
public class RFIDReader {

    public class Actions {
        public final TagAccess TagAccess = new TagAccess(RFIDReader.this);
        public final PreFilters PreFilters = new PreFilters();

        /**
         * Takes up to maxTags buffered tags, or null when the buffer is empty.
         */
        public TagDataArray getReadTagsEx(int maxTags) {
            List<TagData> tags = new ArrayList<>();
            TagData tag;
            while (tags.size() < maxTags && (tag = buffer.poll()) != null) {
                tags.add(tag);
            }
            return tags.isEmpty() ? null : new TagDataArray(tags.toArray(new TagData[0]));
        }
    }

    public static class PreFilters {
        /**
         * The body is empty here; in the Zebra SDK this removes every pre-filter set on the
         * reader.
         */
        public void deleteAll() {
        }
    }

    public static class Config {
        private int accessOperationWaitTimeout;
        private ENUM_TRIGGER_MODE triggerMode;
        private TriggerInfo.StartTrigger startTrigger;
        private TriggerInfo.StopTrigger stopTrigger;
        private DYNAMIC_POWER_OPTIMIZATION dpoState;
        public final Antennas Antennas = new Antennas();

        public void setAccessOperationWaitTimeout(int timeout) {
            this.accessOperationWaitTimeout = timeout;
        }

        /**
         * These settings are only stored and the save flag is ignored; in the Zebra SDK, Config
         * applies them to the connected reader.
         */
        public void setTriggerMode(ENUM_TRIGGER_MODE triggerMode, boolean save) {
            this.triggerMode = triggerMode;
        }

        public void setStartTrigger(TriggerInfo.StartTrigger startTrigger) {
            this.startTrigger = startTrigger;
        }

        public void setStopTrigger(TriggerInfo.StopTrigger stopTrigger) {
            this.stopTrigger = stopTrigger;
        }

        public void setDPOState(DYNAMIC_POWER_OPTIMIZATION dpoState) {
            this.dpoState = dpoState;
        }
    }

    public class Events {
        private boolean handheldEvent;
        private boolean attachTagDataWithReadEvent;

        public void addEventsListener(RfidEventsListener listener) {
            listeners.add(listener);
        }

        public void removeEventsListener(RfidEventsListener listener) {
            listeners.remove(listener);
        }

        public void setHandheldEvent(boolean handheldEvent) {
            this.handheldEvent = handheldEvent;
        }

        public void setTagReadEvent(boolean tagReadEvent) {
            RFIDReader.this.tagReadEvent = tagReadEvent;
        }

        public void setAttachTagDataWithReadEvent(boolean attach) {
            this.attachTagDataWithReadEvent = attach;
        }
    }

    public static class ReaderCapabilities {
        /**
         * The levels are fixed at 0 to 300 here; in the Zebra SDK the list comes from the
         * connected reader's capabilities.
         */
        private final int[] transmitPowerLevelValues = IntStream.rangeClosed(0, 300).toArray();

        public int[] getTransmitPowerLevelValues() {
            return transmitPowerLevelValues;
        }
    }

    public final Actions Actions = new Actions();
    public final Config Config = new Config();
    public final Events Events = new Events();
    public final ReaderCapabilities ReaderCapabilities = new ReaderCapabilities();

    private final String hostName;
    private final Queue<TagData> buffer = new ConcurrentLinkedQueue<>();
    private final List<RfidEventsListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> writtenEpcs = ConcurrentHashMap.newKeySet();
    private volatile boolean connected;
    private volatile boolean tagReadEvent;

    RFIDReader(String hostName) {
        this.hostName = hostName;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * This only sets the flag and never throws; in the Zebra SDK, connect opens the link to the
     * reader and throws these exceptions when that fails.
     */
    public void connect() throws InvalidUsageException, OperationFailureException {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public String getHostName() {
        return hostName;
    }

    void startReadEvent(MEMORY_BANK memoryBank) {
        for (String[] tag : StubInput.rfidTags()) {
            String bankData = memoryBank == MEMORY_BANK.MEMORY_BANK_TID ? tag[1] : tag[0];
            int rssi = tag[2] == null ? 0 : (int) Math.round(Double.parseDouble(tag[2]));
            buffer.add(new TagData(tag[0], bankData, rssi));
        }
        if (tagReadEvent && !buffer.isEmpty()) {
            new Thread(() -> {
                for (RfidEventsListener listener : listeners) {
                    listener.eventReadNotify(new RfidReadEvents());
                }
            }).start();
        }
    }

    void stopReadEvent() {
        buffer.clear();
    }

    void written(String epc) {
        writtenEpcs.add(epc.toUpperCase());
    }

    boolean hasTag(String epc) {
        if (writtenEpcs.contains(epc.toUpperCase())) {
            return true;
        }
        for (String[] tag : StubInput.rfidTags()) {
            if (tag[0].equalsIgnoreCase(epc)) {
                return true;
            }
        }
        return false;
    }
}
