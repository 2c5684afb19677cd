/*
 * Central table of device codes, hardware trigger key codes and per-reader power bounds that
 * decide which features a handheld gets. Most device codes come as a String and int pair with the
 * same value. The int forms fill the fixed-size capability lists that PwskDeviceUtils checks with
 * contains. Key codes exist both as a List for lookups and as a JSONArray with the same contents.
 */
package pl.com.rennemex.android.pwsk.device;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public final class PwskDeviceConstant {

  /**
   * The numbering is not contiguous: after 4 the codes jump to 9, 11 and 12, so code ranges cannot
   * be assumed.
   */
  public final static String PWSK_DEVICE_CODE_PHONE = "0";
  public final static int PWSK_DEVICE_CODE_PHONE_INT = 0;
  public final static String PWSK_DEVICE_CODE_CHAINWAY_C72 = "1";
  public final static int PWSK_DEVICE_CODE_CHAINWAY_C72_INT = 1;
  public final static String PWSK_DEVICE_CODE_ZEBRA_RFD2000 = "2";
  public final static int PWSK_DEVICE_CODE_ZEBRA_RFD2000_INT = 2;
  public final static String PWSK_DEVICE_CODE_ZEBRA_MC3300 = "3";
  public final static int PWSK_DEVICE_CODE_ZEBRA_MC3300_INT = 3;
  public final static String PWSK_DEVICE_CODE_SUNMI = "4";
  public final static int PWSK_DEVICE_CODE_SUNMI_INT = 4;
  public final static String PWSK_DEVICE_CODE_CHAINWAY_URA4 = "9";
  public final static int PWSK_DEVICE_CODE_CHAINWAY_URA4_INT = 9;
  public final static String PWSK_DEVICE_CODE_CHAINWAY_P80 = "11";
  public final static int PWSK_DEVICE_CODE_CHAINWAY_P80_INT = 11;
  public final static String PWSK_DEVICE_CODE_CHAINWAY_MC51 = "12";
  public final static int PWSK_DEVICE_CODE_CHAINWAY_MC51_INT = 12;
  /**
   * The String mock code and the int unknown code share the value -1, although their names differ.
   */
  public final static String PWSK_DEVICE_CODE_MOCK = "-1";
  public final static int PWSK_DEVICE_CODE_UNKNOWN_INT = -1;

  /**
   * Devices that can use the built-in camera.
   */
  public final static List<Integer> deviceCamera = Arrays.asList(
      PwskDeviceConstant.PWSK_DEVICE_CODE_PHONE_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_C72_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_MC51_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_P80_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_SUNMI_INT);

  /**
   * Devices with a UHF reader.
   */
  public final static List<Integer> deviceUHF = Arrays.asList(
      PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_C72_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_MC51_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_P80_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_SUNMI_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_CHAINWAY_URA4_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_ZEBRA_MC3300_INT,
      PwskDeviceConstant.PWSK_DEVICE_CODE_ZEBRA_RFD2000_INT);

  /**
   * Trigger key codes of specific handhelds. The two P80 codes, 139 and 311, are not in
   * keyCodesRfid. PwskDeviceUtils maps them to the generic Chainway code 293 before checking the
   * list.
   */
  public static final int DEVICE_TRIGGER_CODE_ZEBRA_TC26 = 102;
  public static final int DEVICE_TRIGGER_CODE_CHAINWAY = 293;
  public static final int DEVICE_TRIGGER_CODE_CHAINWAY_P80_V13 = 311;
  public static final int DEVICE_TRIGGER_CODE_CHAINWAY_MC51 = 593;
  public static final int DEVICE_TRIGGER_CODE_CHAINWAY_P80_V09 = 139;

  /**
   * Key codes that trigger RFID scanning.
   */
  public static final List<Integer> keyCodesRfid = Arrays.asList(
      DEVICE_TRIGGER_CODE_ZEBRA_TC26,
      103,
      130,
      280,
      285,
      288,
      DEVICE_TRIGGER_CODE_CHAINWAY,
      DEVICE_TRIGGER_CODE_CHAINWAY_MC51
  );

  /**
   * Holds the same eight key codes as keyCodesRfid, in the same order. The two are written out
   * separately, so a change to one must be copied to the other by hand to keep them in step.
   */
  public static final JSONArray keyCodesRfidJson = new JSONArray().put(DEVICE_TRIGGER_CODE_ZEBRA_TC26).put(103).put(130)
      .put(280).put(285).put(288)
      .put(DEVICE_TRIGGER_CODE_CHAINWAY).put(DEVICE_TRIGGER_CODE_CHAINWAY_MC51);

  /**
   * Minimum and maximum power per reader family, each a separate pair. The ranges do not overlap
   * in every case: 22, the C72 maximum, lies below the Zebra minimum of 100.
   */
  public static final int MAX_POWER_C72 = 22;
  public static final int MIN_POWER_C72 = 8;

  public static final int MAX_POWER_URA4 = 30;
  public static final int MIN_POWER_URA4 = 5;

  public static final int MIN_POWER_MC51 = 8;
  public static final int MAX_POWER_MC51 = 22;

  public static final int MIN_POWER_P80 = 1;
  public static final int MAX_POWER_P80 = 30;

  public static final int MIN_POWER_ZEBRA = 100;
  public static final int MAX_POWER_ZEBRA = 170;

  public static final int MIN_POWER_SUNMI = 0;
  public static final int MAX_POWER_SUNMI = 33;

}
