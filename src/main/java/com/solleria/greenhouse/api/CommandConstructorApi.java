/*
 * Builds outgoing frames. For mesh devices it makes a nine-value array: the eight command
 * attributes followed by their checksum. For Wi-Fi devices it makes a byte frame holding the
 * length, command type, MAC address, payload and an XOR check byte.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CommandAttributes;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;

public final class CommandConstructorApi {

    public static int[] getSendingCommand(CommandAttributes mCommandAttributes) {
        byte mCheckSum = CheckSumApi.getCheckSum(mCommandAttributes);
        return constructCommand(mCommandAttributes, mCheckSum);
    }

    private static int[] constructCommand(CommandAttributes mCommandAttributes, byte mCheckSum) {
        // Slots 0 to 7 follow the attribute order and slot 8 holds the checksum; the checksum byte
        // is sign-extended, so 0xEE is stored as -18.
        int[] commandCharacterArray = new int [] {mCommandAttributes.getByte0VersionAndDirection(),
                mCommandAttributes.getByte1CommandId(), mCommandAttributes.getByte2ChannelId(),
                mCommandAttributes.getByte3Data0(),mCommandAttributes.getByte4Data1(),
                mCommandAttributes.getByte5Data2(),mCommandAttributes.getByte6Data3(),
                mCommandAttributes.getByte7Data4(),mCheckSum};

        return commandCharacterArray;
    }

    public static byte[] getSendingCommandForWifiDevice(Device device, byte[] initialCommandArray, byte commandType) {

        // Ten framing bytes surround the payload: two length bytes, one type byte, six MAC bytes
        // and one trailing check byte; an empty payload gives a 10-byte frame.
        byte[] cmdArray = new byte[initialCommandArray.length + 10];
        int[] packetSize = CommonTask.convertIntToTwoBytes(cmdArray.length);

        cmdArray[0] = (byte) packetSize[0];
        cmdArray[1] = (byte) packetSize[1];
        cmdArray[2] = commandType;

        String[] macStringArray = device.getMacAddress().split(":");

        for (int i = 0; i < macStringArray.length; i++) {
            // Each colon-separated MAC group fills the next index from 3 on; its first two
            // characters are parsed as hex, so "AA" becomes 170, stored as byte -86.
            cmdArray[i + 3] = (byte) Integer.parseInt(macStringArray[i].substring(0, 2), 16);
        }

        for (int i = 0; i < initialCommandArray.length; i++) {

            cmdArray[i + 9] = initialCommandArray[i];
        }

        // last byte is the XOR of all preceding bytes
        byte b = 0;
        for (int i = 0; i < cmdArray.length - 1; i++) {

            b = (byte) (cmdArray[i] ^ b);
        }

        cmdArray[cmdArray.length - 1] = b;

        // Logs the first ten bytes and then the last one; with an empty payload the last byte is
        // index 9, so it is printed twice.
        for (int i = 0; i < 10; i++) {

            CustomLog.print(" " + cmdArray[i]);
        }

        CustomLog.print(" " + cmdArray[cmdArray.length - 1]);

        return cmdArray;
    }
}
