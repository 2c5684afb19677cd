package pl.com.rennemex.android.pwsk;

import java.math.BigInteger;

/**
 * Options are packed into a string led by a base-36 control char.
 */
public final class PermissionManager {

    /**
     * Added to the option sum before encoding and taken off when decoding.
     */
    private static final byte threshold = 7;

    public static final byte bitDeviceMobile                = 0;
    public static final byte bitDeviceDataCollector         = 1;

    public static final byte bitOperatingModeBarcode        = 0;
    public static final byte bitOperatingModeNFC            = 1;
    public static final byte bitOperatingModeUHF            = 2;

    /**
     * @param options option values, each appended as its decimal digits
     * @return base-36 control value (threshold plus sum of options) followed by the options
     */
    public static String buildPermission(byte... options) {
        byte optionsSum = threshold;
        StringBuilder sb = new StringBuilder();
        for (byte option : options) {
            sb.append(option);
            optionsSum += option;
        }

        String salt = new BigInteger(Byte.toString(optionsSum)).toString(36);
        return salt + sb;
    }

    /**
     * @param permission string with more than 2 chars, first a base-36 control char, then option digits
     * @return control value minus threshold, followed by the first two option digits
     */
    public static byte[] getPermissions(String permission) {
        byte[] bytePermission = new byte[]{0, 0, 0};
        if (permission != null && permission.length() > 2) {
            BigInteger bigInteger = new BigInteger(permission.substring(0, 1), 36);
            bigInteger = bigInteger.subtract(BigInteger.valueOf(threshold));
            bytePermission[0] = bigInteger.byteValue();
            bytePermission[1] = Byte.parseByte(String.valueOf(permission.charAt(1)));
            bytePermission[2] = Byte.parseByte(String.valueOf(permission.charAt(2)));
        }
        return bytePermission;
    }

    /**
     * For a byte only bits 0 to 7 mean anything; setBit(0, 2) gives 4.
     */
    public static boolean isBitSet(byte permission, byte bit) {
        int bitMask = 1 << bit;
        return (permission & bitMask) != 0;
    }

    public static byte setBit(byte permission, byte bit) {
        int bitMask = 1 << bit;
        return (byte) (permission | bitMask);
    }

    public static byte resetBit(byte permission, byte bit) {
        int bitMask = 1 << bit;
        bitMask = ~bitMask;
        return (byte) (permission & bitMask);
    }
}
