// Plain stand-in for the Sunmi SDK (com.sunmi), written from the app's calls, not the vendor's code.
package com.sunmi.scanner.utils;

import java.util.Map;

/**
 * Frames as the scanner code builds and checks them: a length byte, the opcode, the source, the
 * status, the payload, then a two-byte checksum, the 16-bit two's complement of the byte sum.
 */
public class ByteUtils {

    public static void checkSum(byte[] data, int length, byte[] checkSum) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += data[i] & 0xFF;
        }
        int value = (0x10000 - sum) & 0xFFFF;
        checkSum[0] = (byte) (value >> 8);
        checkSum[1] = (byte) value;
    }

    public static String byteArrToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public static byte[] packet(byte opcode, byte source, byte status, byte[] payload) {
        int payloadLength = payload == null ? 0 : payload.length;
        byte[] frame = new byte[4 + payloadLength + 2];
        frame[0] = (byte) (4 + payloadLength);
        frame[1] = opcode;
        frame[2] = source;
        frame[3] = status;
        if (payload != null) {
            System.arraycopy(payload, 0, frame, 4, payloadLength);
        }
        byte[] checkSum = new byte[2];
        checkSum(frame, 4 + payloadLength, checkSum);
        frame[frame.length - 2] = checkSum[0];
        frame[frame.length - 1] = checkSum[1];
        return frame;
    }

    /**
     * The value under the key as a number, or -1 when the key is missing.
     */
    public static int getMapValue(String key, Map<String, String> params) {
        String value = params.get(key);
        return value == null ? -1 : Integer.parseInt(value.trim());
    }
}
