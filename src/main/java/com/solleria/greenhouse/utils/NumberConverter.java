package com.solleria.greenhouse.utils;

/**
 * Number formats used in Wi-Fi device MQTT topics; the reverse is Integer.valueOf(text, 16).
 */
public final class NumberConverter {

    public static String int2Hex(int value) {
        // Lowercase, no leading zeros, negatives in two's complement, e.g. 255 gives "ff" and -1
        // gives "ffffffff".
        return Integer.toHexString(value);
    }
}
