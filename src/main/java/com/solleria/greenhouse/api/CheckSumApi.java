/*
 * Computes the one-byte checksum of the eight command bytes and checks a received checksum against
 * it. The bytes are summed, the high and low bytes of that sum are added, and the result is
 * complemented.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.entities.CommandAttributes;

public final class CheckSumApi {

    public static byte getCheckSum(CommandAttributes commandAttributes) {
        byte checkSum = constructCheckSum(commandAttributes);
        return checkSum;
    }

    private static byte constructCheckSum(CommandAttributes commandAttributes) {
        int sum = sumCommandAttributesBytes(commandAttributes);
        byte[] convertedSum = convertIntToTwoBytesArray(sum);
        // Worked example: bytes 1, 0x10 and six 0xFF sum to 1547 = 0x060B, so 0x06 + 0x0B = 17,
        // and ~17 truncates to 0xEE (-18 as a byte).
        byte checkSum = (byte) (~((convertedSum[0] & 0XFF) + (convertedSum[1] & 0XFF)));
        return checkSum;
    }

    private static int sumCommandAttributesBytes(CommandAttributes commandAttributes) {
        int sum = commandAttributes.getByte0VersionAndDirection() + commandAttributes.getByte1CommandId()
                + commandAttributes.getByte2ChannelId() + commandAttributes.getByte3Data0()
                + commandAttributes.getByte4Data1() + commandAttributes.getByte5Data2()
                + commandAttributes.getByte6Data3() + commandAttributes.getByte7Data4();
        return sum;
    }

    private static byte[] convertIntToTwoBytesArray(int value) {
        // Only the low 16 bits of the sum are kept; any higher bits are dropped.
        return new byte[] {(byte)(value >>> 8), (byte)(value)};
    }

    public static boolean compareChecksum(CommandAttributes commandAttributes, byte receivedCheckSum) {
        byte generatedCheckSumFromCommmandAttributes = getCheckSum(commandAttributes);
        // Compares signed bytes, so a received 0xEE must be passed as (byte) 0xEE.
        return generatedCheckSumFromCommmandAttributes == receivedCheckSum;
    }
}
