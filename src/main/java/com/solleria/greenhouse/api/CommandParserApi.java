/*
 * Turns the first eight received bytes into command attributes, masking each to 0..255 so 0xEE
 * reads as 238 rather than -18; the checksum byte at index 8 is not read.
 */
package com.solleria.greenhouse.api;

import com.solleria.greenhouse.entities.CommandAttributes;

public final class CommandParserApi {

    public static CommandAttributes getReceivedCommand(byte[] receivedData) {
        return new CommandAttributes( (receivedData[0] & 0XFF), (receivedData[1] & 0XFF),
              (receivedData[2] & 0XFF),  (receivedData[3] & 0XFF),   (receivedData[4] & 0XFF),
              (receivedData[5] & 0XFF),  (receivedData[6] & 0XFF),   (receivedData[7] & 0XFF));
    }
}
