package com.zaltetro.bitsdk.codec;

/**
 * Hexadecimal text of APDUs, as the card server sends and receives it.
 */
public class Hex {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * "90AF000000" gives {0x90, 0xAF, 0x00, 0x00, 0x00}. Either case is read.
     */
    public static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Upper-case digits, two per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }
}
