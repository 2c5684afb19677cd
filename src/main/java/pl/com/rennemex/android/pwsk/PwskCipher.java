/*
 * secretEncrypt XORs the text's bytes with the fixed key and writes them as upper-case hex, and
 * secretDecrypt parses that hex and XORs again to get the text back. asMd5 returns a lower-case
 * hex MD5 digest, or null if one cannot be made.
 */
package pl.com.rennemex.android.pwsk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class PwskCipher {

    // klucze szyfrowania
    private static final byte[] pwskKey = {(byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08};

    public static String secretEncrypt(String text) {
        byte[] result = coderXOR(text.getBytes(), pwskKey);
        return bytesToHex(result).toUpperCase();
    }

    public static String secretDecrypt(String text) {
        return new String(coderXOR(hexToBytes(text), pwskKey));
    }

    public static String asMd5(String text) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexSb = new StringBuilder();
            for (byte b : bytes) {
                // OR-ing 0x100 forces three hex digits so a small byte keeps its leading zero:
                // 0x0A becomes "10a", and substring(1, 3) keeps "0a".
                hexSb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return hexSb.toString();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * XOR undoes itself, since (d ^ k) ^ k == d, so one routine serves both directions; null or
     * empty data comes back unchanged.
     */
    private static byte[] coderXOR(byte[] data, byte[] key) {
        // inicjalizacja i weryfikacja danych wejściowych
        if (data == null || data.length == 0 || key == null || key.length == 0) {
            return data;
        }
        byte[] result = new byte[data.length];
        // kodowanie danych przez przeksztalcenie XOR
        for (int i = 0; i < data.length; i++) {
            byte resultByte = (byte) (data[i] ^ key[i % 8]);
            result[i] = resultByte;
        }
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String v;
        for (byte b : bytes) {
            v = Integer.toHexString(b & 0xFF);
            if (v.length() == 1) {
                v = '0' + v;
            }
            sb.append(v);
        }
        return sb.toString().trim();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length() / 2; i++) {
            // Each pair of characters becomes one byte: "FF" decodes to 255 and byteValue() wraps
            // it to -1; either letter case parses, and a non-hex character throws
            // NumberFormatException.
            result[i] = Integer.decode("0x" + hex.substring(i * 2, i * 2 + 1) + hex.substring(i * 2 + 1, i * 2 + 2)).byteValue();
        }
        return result;
    }
}
