/*
 * Answers device capability questions by testing a device code and a key code against the lists in
 * PwskDeviceConstant. The P80's trigger codes get special handling in both key-code checks.
 */
package pl.com.rennemex.android.pwsk.device;

import pl.com.rennemex.android.pwsk.PwskTracer;

public final class PwskDeviceUtils {

  private final static String TAG = "PwskDeviceUtils";

  public static boolean isDeviceUHF(final int devCode) {
    return PwskDeviceConstant.deviceUHF.contains(devCode);
  }

  /**
   * Returns true only for a UHF-capable device whose key, after remapping, is in keyCodesRfid. For
   * example, a P80 (11) pressing 139 is remapped to 293 and accepted, while a phone (0) gets false
   * for any key.
   */
  public static boolean isUHFKeyCode(final int devCode, final int k) {
    PwskTracer.logDebug(TAG, "isUHFKeyCode: [" + devCode + "] - " + k);
    int keyCode = k;
    // P80 triggers are treated as the generic Chainway trigger
    if (devCode == PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_P80_INT && (keyCode == PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V09 || keyCode == PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V13)) {
      keyCode = PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY;
    }

    if (PwskDeviceUtils.isDeviceUHF(devCode)) {
      return PwskDeviceConstant.keyCodesRfid.contains(keyCode);
    } else {
      return false;
    }
  }

  /**
   * Only the P80 has barcode trigger keys here: 139 or 311 return true for it, and every other
   * device returns false. Those same keys also pass isUHFKeyCode for the P80, so both methods
   * report true for them.
   */
  public static boolean isBarcodeKeyCode(final int devCode, final int k) {
    if (devCode == PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_P80_INT) {
      return (k == PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V09 || k == PwskDeviceConstant.DEVICE_TRIGGER_CODE_CHAINWAY_P80_V13);
    } else {
      return false;
    }
  }

}
