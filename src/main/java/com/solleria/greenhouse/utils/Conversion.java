/*
 * Static helpers that convert between int arrays of byte values, hexadecimal, longs and ints,
 * using Spongy Castle's Hex encoder and ByteBuffer.
 */
package com.solleria.greenhouse.utils;

import java.nio.ByteBuffer;

import org.spongycastle.util.encoders.Hex;

public final class Conversion {

    public static Long intArrayToHexLong(int[] array) {
        byte[] by = new byte[array.length];
        for (int i = 0; i < array.length; i++) {
            by[i] = (byte) array[i];
        }

        // Each int keeps only its low 8 bits, so {1, 255} becomes hex 01ff and then 511.
        return Long.parseLong(Hex.toHexString(by), 16);
    }

    public static int[] longStringToIntArray(String longValue) {

        // The decimal string is turned into hex and padded to an even length, so "511" gives 1ff,
        // then 01ff, then {1, 255}.
        String hex = Long.toHexString(Long.valueOf(longValue));
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        int len = (int) Math.ceil(hex.length() / 2.0);
        int[] value = new int[len];
        for (int i = 0; i < hex.length(); i += 2) {
            value[i / 2] = Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return value;
    }

    public static int byteArrayToInt(byte[] b) {

        ByteBuffer wrapped = ByteBuffer.wrap(b);
        // Reads the first four bytes as a big-endian int.
        return wrapped.getInt();
    }

}
