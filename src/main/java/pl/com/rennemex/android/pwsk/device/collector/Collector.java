/*
 * Keeps one process-wide reader behind static methods. getInstance picks a CollectorDevice
 * subclass from a type code, applies power, buzzer, duplicate-filter and handler settings, and
 * starts device setup on a background thread. Every other static method forwards to that device
 * only when both the singleton and its device exist. Otherwise it does nothing or returns a
 * neutral value: an empty model, zero power, the default GPI array, or true for setGPO. Results do
 * not come back from these calls; the device reports them as Handler messages sent from its
 * setState.
 */
package pl.com.rennemex.android.pwsk.device.collector;

import static pl.com.rennemex.android.pwsk.device.PwskDeviceConstant.*;

import android.content.Context;
import android.os.Handler;

import java.math.BigDecimal;
import java.util.concurrent.Executors;

public final class Collector {

    /**
     * Null when getInstance was given a type code it does not map; the Collector then stays
     * allocated, and every forwarding method treats it as not ready.
     */
    private CollectorDevice device;

    /**
     * Volatile so the unlocked first null check in getInstance sees an instance published by
     * another thread.
     */
    private static volatile Collector collector;

    public CollectorDevice getDevice() {
        return device;
    }

    public static boolean isDeviceReady() {
        return collector != null && collector.device != null;
    }

    public static boolean isConnected() {
        return isDeviceReady() && collector.device.isConnected();
    }

    /**
     * Only flips the reading-mode flag. The Chainway scanning loop polls that flag and pauses
     * rather than stops, so the scan stays alive until stopScanner.
     */
    public static void stopReadingMode() {
        if (isDeviceReady()) {
            collector.device.setInReadingMode(false);
        }
    }

    public static String getDeviceModel() {
        return isDeviceReady() ? collector.device.getDeviceModel() : "";
    }

    public static void setDeviceAntennasPower(int[] power) {
        if (isDeviceReady()) {
            collector.device.setAntennaPower(power);
        }
    }


    public static void setDeviceAntennaState(boolean[] state) {
        if (isDeviceReady()) {
            collector.device.setAntennaState(state);
        }
    }

    public static int[] getDeviceGPI() {
        return isDeviceReady() ? collector.device.getGPI() : CollectorDeviceInterface.defaultGPI;
    }

    public static int getDevicePower() {
        return isDeviceReady() ? collector.device.getDevicePower() : 0;
    }

    public static void startReadingMode() {
        if (isDeviceReady()) {
            collector.device.setInReadingMode(true);
        }
    }

    public static void switchInReadingMode() {
        if (isDeviceReady()) {
            collector.device.switchInReadingMode();
        }
    }

    /**
     * A null or empty tag is passed on as a stop request (on = false) rather than as a start with
     * no target.
     */
    public static void startLocator(String locatorTextTag) {
        if (isDeviceReady()) {
            collector.device.locator(locatorTextTag != null && !locatorTextTag.isEmpty(), locatorTextTag);
        }
    }

    public static void stopLocator() {
        if (isDeviceReady()) {
            collector.device.locator(false, null);
        }
    }

    /**
     * Ignored while the device is already in a scanner state, so a second call cannot start a
     * parallel scanning loop on the same device.
     */
    public static void startScanner(boolean nonStop) {
        if (!isDeviceReady() || collector.device.isScanning()) {
            return;
        }
        collector.device.scanner(nonStop);
    }

    /**
     * Only marks the state as terminating; the scanning loop notices it, stops the reader and then
     * reports STATE_SCANNER_TERMINATED itself.
     */
    public static void stopScanner() {
        if (isScannerRunning()) {
            collector.device.setState(CollectorDeviceInterface.STATE_SCANNER_TERMINATING, null);
        }
    }

    public static void startInventory() {
        if (isDeviceReady()) {
            collector.device.startInventory();
        }
    }

    public static void stopInventory() {
        if (isDeviceReady()) {
            collector.device.stopInventory();
        }
    }

    public static boolean isScannerRunning() {
        return isDeviceReady() && collector.device.isScanning();
    }

    /**
     * Maps a 0–100 percentage onto the reader's power range as min + power/100 × (max - min),
     * truncated. Null or negative power counts as 50, so type "1" gives 8 + 0.5 × 14 = 15 and type
     * "2" gives 100 + 0.5 × 70 = 135. Unknown types give 0, and a null type throws from the switch.
     */
    public static int convertToPower(String sysCollectorType, Integer power) {
        power = (power == null || power < 0) ? 50 : power;
        return switch (sysCollectorType) {
            case PWSK_DEVICE_CODE_CHAINWAY_C72 -> scalePower(power, MIN_POWER_C72, MAX_POWER_C72);
            case PWSK_DEVICE_CODE_ZEBRA_RFD2000, PWSK_DEVICE_CODE_ZEBRA_MC3300 -> scalePower(power, MIN_POWER_ZEBRA, MAX_POWER_ZEBRA);
            case PWSK_DEVICE_CODE_SUNMI -> scalePower(power, MIN_POWER_SUNMI, MAX_POWER_SUNMI);
            case PWSK_DEVICE_CODE_CHAINWAY_P80 -> scalePower(power, MIN_POWER_P80, MAX_POWER_P80);
            case PWSK_DEVICE_CODE_CHAINWAY_MC51 -> scalePower(power, MIN_POWER_MC51, MAX_POWER_MC51);
            case PWSK_DEVICE_CODE_CHAINWAY_URA4 -> scalePower(power, MIN_POWER_URA4, MAX_POWER_URA4);
            default -> 0;
        };
    }

    /**
     * The power at the given percentage of the span from min to max, truncated.
     */
    public static int scalePower(int percent, int min, int max) {
        // BigDecimal keeps the percentage exact and intValue truncates toward zero: 33 % of 5..30
        // is 5 + 0.33 × 25 = 13.25, giving 13. Percentages above 100 are not clamped, so 150
        // yields min + 1.5 × (max - min).
        return new BigDecimal(min).add(new BigDecimal(percent).movePointLeft(2).multiply(new BigDecimal(max - min))).intValue();
    }

    public static int getPower() {
        return isDeviceReady() ? collector.device.getPower() : 0;
    }

    public static void setPower(int power) {
        if (isDeviceReady()) {
            collector.device.setPower(power);
        }
    }

    public static void clearHandlers() {
        if (isDeviceReady()) {
            collector.device.getHandlers().clear();
        }
    }

    /**
     * Returns true when no device is ready, the same result as the interface default for readers
     * without outputs.
     */
    public static boolean setGPO(int index, boolean on) {
        return !isDeviceReady() || collector.device.setGPO(index, on);
    }

    private Collector() {
    }

    public static Collector getCollector() {
        return collector;
    }

    /**
     * Despite its name, returns nothing; the instance is read through getCollector. The first call
     * builds the device for sysCollectorType. Later calls keep that device, whatever type they
     * pass, and only reapply settings.
     */
    public static void getInstance(Context context,
                                   String sysCollectorType,
                                   int power,
                                   boolean activateBuzzer,
                                   boolean unconditionallyRead,
                                   Handler handler) {
        if (collector == null) {
            synchronized (Collector.class) {
                if (collector == null) {
                    collector = new Collector();
                    // Chainway C72, P80 and MC51 share one class. Unknown codes leave device null,
                    // and the type is never looked at again, since collector is already non-null
                    // on later calls.
                    collector.device = switch (sysCollectorType) {
                        case PWSK_DEVICE_CODE_CHAINWAY_C72, PWSK_DEVICE_CODE_CHAINWAY_P80, PWSK_DEVICE_CODE_CHAINWAY_MC51 -> new CollectorDeviceChainway(context, power);
                        case PWSK_DEVICE_CODE_CHAINWAY_URA4 -> new CollectorDeviceURA(context, power);
                        case PWSK_DEVICE_CODE_ZEBRA_MC3300, PWSK_DEVICE_CODE_ZEBRA_RFD2000 -> new CollectorDeviceZebra(context, power);
                        case PWSK_DEVICE_CODE_SUNMI -> new CollectorDeviceSunmi(context, power);
                        case PWSK_DEVICE_CODE_MOCK -> new CollectorDeviceMock(context, power);
                        default -> null;
                    };
                    if (collector.device != null) {
                        reset(power, activateBuzzer, unconditionallyRead, handler);
                        // Device setup runs on its own single-thread executor, off the caller's
                        // thread; the caller learns the outcome from STATE_DEVICE_READY or
                        // STATE_DEVICE_FAILURE messages.
                        Executors.newSingleThreadExecutor().execute(() -> collector.device.onInitDevice());
                    }
                }
                // Any call that enters the locked block returns here, so in this path only the
                // call that created the instance applies its settings.
                return;
            }
        }
        // Existing device: the new settings and handler are applied. A connected reader then
        // re-announces STATE_DEVICE_READY to all handlers, while a disconnected one reconnects in
        // the background.
        if (collector.device != null) {
            reset(power, activateBuzzer, unconditionallyRead, handler);
            if (collector.device.isConnected()) {
                collector.device.setState(CollectorDeviceInterface.STATE_DEVICE_READY, null);
            } else {
                Executors.newSingleThreadExecutor().execute(() -> collector.device.onConnect());
            }
        }
    }

    /**
     * Called only with collector.device non-null. Reading mode is forced off, so every getInstance
     * call leaves the reader not reading until a start call. The handler is appended to a list
     * that keeps duplicates, so passing the same handler on two calls delivers each message to it
     * twice unless clearHandlers runs between them.
     */
    private static void reset(int power, boolean activateBuzzer, boolean unconditionallyRead, Handler handler) {
        collector.device.setPower(power);
        if (activateBuzzer) {
            collector.device.activateBuzzer();
        } else {
            collector.device.deactivateBuzzer();
        }
        collector.device.setUnconditionally(unconditionallyRead);
        collector.device.getHandlers().add(handler);
        collector.device.setInReadingMode(false);
    }
}
