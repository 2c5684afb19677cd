// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.rfid.utils;

public class StrUtils {

    /**
     * Cuts the string into pieces of the given length; the last one may be shorter.
     */
    public static String[] stringToStringArray(String text, int length) {
        String[] pieces = new String[(text.length() + length - 1) / length];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = text.substring(i * length, Math.min(text.length(), (i + 1) * length));
        }
        return pieces;
    }

    /**
     * Reads the first count pieces as hexadecimal bytes.
     */
    public static byte[] stringArrayToByteArray(String[] pieces, int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++) {
            bytes[i] = (byte) Integer.parseInt(pieces[i], 16);
        }
        return bytes;
    }
}
