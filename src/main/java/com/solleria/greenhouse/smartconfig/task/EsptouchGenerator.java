package com.solleria.greenhouse.smartconfig.task;

import java.net.InetAddress;

/**
 * The UDP packets of one provisioning. A device that is not yet on the network sees only the
 * length of each packet, so the data travel in the lengths: the guide packets (lengths
 * GUIDE_LENGTHS, in that order) tell the device a provisioning starts; then each data byte goes as
 * two packets, one of length INDEX_BASE + its index, one of length VALUE_BASE + its value.
 * The data: [count, ssid length, password length, ssid, password, AP bssid (6), phone IPv4 (4),
 * checksum], count = number of data bytes, checksum = XOR of all bytes before it. A device answers
 * with [checksum, its MAC (6), its IPv4 (4)].
 */
public class EsptouchGenerator implements IEsptouchGenerator {
    public static final int[] GUIDE_LENGTHS = {0x303, 0x302, 0x301, 0x300};
    public static final int INDEX_BASE = 0x200;
    public static final int VALUE_BASE = 0x100;

    private final byte[] data;

    public EsptouchGenerator(byte[] ssid, byte[] password, byte[] apBssid, InetAddress phoneAddress) {
        int count = 3 + ssid.length + password.length + 6 + 4 + 1;
        data = new byte[count];
        int i = 0;
        data[i++] = (byte) count;
        data[i++] = (byte) ssid.length;
        data[i++] = (byte) password.length;
        for (byte b : ssid) {
            data[i++] = b;
        }
        for (byte b : password) {
            data[i++] = b;
        }
        for (int j = 0; j < 6; j++) {
            data[i++] = apBssid[j];
        }
        for (byte b : phoneAddress.getAddress()) {
            data[i++] = b;
        }
        byte checksum = 0;
        for (int j = 0; j < count - 1; j++) {
            checksum ^= data[j];
        }
        data[i] = checksum;
    }

    public byte getChecksum() {
        return data[data.length - 1];
    }

    @Override
    public byte[][] getGCBytes2() {
        byte[][] rows = new byte[GUIDE_LENGTHS.length][];
        for (int i = 0; i < GUIDE_LENGTHS.length; i++) {
            rows[i] = new byte[GUIDE_LENGTHS[i]];
        }
        return rows;
    }

    @Override
    public byte[][] getDCBytes2() {
        byte[][] rows = new byte[data.length * 2][];
        for (int i = 0; i < data.length; i++) {
            rows[2 * i] = new byte[INDEX_BASE + i];
            rows[2 * i + 1] = new byte[VALUE_BASE + (data[i] & 0xFF)];
        }
        return rows;
    }
}
