/*
 * Shared contract and state codes for reader drivers. CollectorDevice.setState switches on these
 * codes, and handlers receive them as message what values: device codes (negative before use, 1
 * ready, 9 failure), scanner codes in the 20s, locator codes in the 30s, and 50 for a tag write.
 * Output, antenna and input methods have defaults, so drivers without that hardware need no code;
 * getGPI's default returns the one shared defaultGPI array.
 */
package pl.com.rennemex.android.pwsk.device.collector;

public interface CollectorDeviceInterface {

    int STATE_DEVICE_UNKNOWN = -9;
    int STATE_DEVICE_UNINITIALIZED = -1;
    int STATE_DEVICE_FAILURE = 9;
    int STATE_DEVICE_READY = 1;

    int STATE_SCANNER_START = 20;
    int STATE_SCANNER_RUNNING = 21;
    int STATE_SCANNER_PAUSED = 27;
    int STATE_SCANNER_TERMINATING = 28;
    int STATE_SCANNER_TERMINATED = 29;
    int STATE_SCANNER_TAG = 25;

    int STATE_LOCATOR_STARTED = 30;
    int STATE_LOCATOR_RUNNING = 35;
    int STATE_LOCATOR_TERMINATED = 39;

    int STATE_TAG_WRITE_DONE = 50;

    int[] defaultGPI = new int[]{0, 0, 0, 0};

    short TAGS_POPULATION = 100;

    int DEVICE_MAX_INDEX_ANTENNA = 4;
    int DEVICE_MAX_INDEX_GPO = 4;
    int DEVICE_MAX_INDEX_GPI = 4;

    boolean[] defaultAntennaState = new boolean[]{true, true, true, true};

    String getDeviceModel();

    void locator(boolean on, String epc);

    void startInventory();

    void stopInventory();

    void scanner(boolean nonStopScanner);

    void led();

    void writeTag(CollectorTagModel tag, CollectorTagModel newTag);

    default boolean setGPO(int index, boolean on) {
        return true;
    }

    default void setAntennaState(boolean[] state) {}

    default void setAntennaPower(int[] power) {}

    default int[] getGPI() {
        return defaultGPI;
    }

    int getDeviceTemperature();

    int getDevicePower();

    boolean isConnected();

    void onDisconnect();

    void onDestroy();

    void onInitDevice();

    void onConnect();

}
