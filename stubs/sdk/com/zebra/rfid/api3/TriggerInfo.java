// Plain stand-in for the Zebra RFID API3 SDK (com.zebra.rfid.api3), written from the app's calls,
// not the vendor's code.
package com.zebra.rfid.api3;

public class TriggerInfo {

    public static class StartTrigger {
        private START_TRIGGER_TYPE triggerType;

        public void setTriggerType(START_TRIGGER_TYPE triggerType) {
            this.triggerType = triggerType;
        }
    }

    public static class StopTrigger {
        private STOP_TRIGGER_TYPE triggerType;

        public void setTriggerType(STOP_TRIGGER_TYPE triggerType) {
            this.triggerType = triggerType;
        }
    }

    public final StartTrigger StartTrigger = new StartTrigger();
    public final StopTrigger StopTrigger = new StopTrigger();
}
