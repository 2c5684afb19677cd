// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one RF configuration and one singulation control per antenna.
 */
public class Antennas {

    public static class AntennaRfConfig {
        private int transmitPowerIndex;
        private int rfModeTableIndex;
        private int tari;

        public int getTransmitPowerIndex() {
            return transmitPowerIndex;
        }

        public void setTransmitPowerIndex(int transmitPowerIndex) {
            this.transmitPowerIndex = transmitPowerIndex;
        }

        public void setrfModeTableIndex(int rfModeTableIndex) {
            this.rfModeTableIndex = rfModeTableIndex;
        }

        public void setTari(int tari) {
            this.tari = tari;
        }
    }

    public static class SingulationControl {

        public static class Action {
            private INVENTORY_STATE inventoryState;
            private SL_FLAG slFlag;

            public void setInventoryState(INVENTORY_STATE inventoryState) {
                this.inventoryState = inventoryState;
            }

            public void setSLFlag(SL_FLAG slFlag) {
                this.slFlag = slFlag;
            }
        }

        private SESSION session;
        public final Action Action = new Action();

        public void setSession(SESSION session) {
            this.session = session;
        }
    }

    private final Map<Integer, AntennaRfConfig> rfConfigs = new HashMap<>();
    private final Map<Integer, SingulationControl> singulationControls = new HashMap<>();

    /**
     * A missing entry gives a new default object, and nothing is read from or sent to a reader; in
     * the Zebra SDK these calls go to the connected reader.
     */
    public synchronized AntennaRfConfig getAntennaRfConfig(int antenna) {
        return rfConfigs.computeIfAbsent(antenna, key -> new AntennaRfConfig());
    }

    public synchronized void setAntennaRfConfig(int antenna, AntennaRfConfig config) {
        rfConfigs.put(antenna, config);
    }

    public synchronized SingulationControl getSingulationControl(int antenna) {
        return singulationControls.computeIfAbsent(antenna, key -> new SingulationControl());
    }

    public synchronized void setSingulationControl(int antenna, SingulationControl control) {
        singulationControls.put(antenna, control);
    }
}
