/*
 * Records command traffic as CommandLog rows. A sent command is saved as a new row keyed by device
 * and either mesh id or token id, with the other id set to 0. A later reply is written into the
 * matching row as a list of unsigned byte values. Sends must be logged before their replies,
 * because a reply with no matching row is dropped.
 */
package com.solleria.greenhouse.repositories;

import com.solleria.greenhouse.entities.CommandLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommandLogRepository {

    public List<CommandLog> getAllCommandLog() {
        return CommandLog.listAll(CommandLog.class);
    }

    public void removeAll() {
        CommandLog.deleteAll(CommandLog.class);
    }

    private void saveLog(List<CommandLog> logs, byte[] receivedByte) {
        int size = logs.size();
        if(size > 0) {
            // Masking with 0xFF maps signed bytes into 0 to 255, so the bytes -1 and 16 are stored
            // as the text "[255, 16]".
            int[] receivedInt = new int[receivedByte.length];
            for (int j = 0; j < receivedByte.length; j++) {
                receivedInt[j] = receivedByte[j] & 0xFF;
            }

            // The last row the query returned is taken as the latest send and receives the reply;
            // earlier rows for the same device and id keep no reply.
            CommandLog log = logs.get(size-1);
            log.setReceivedByte(Arrays.toString(receivedInt));
            log.save();
        }
    }

    private void saveSentLog(int deviceId, int commandId, int meshId, int tokenId, int[] sentByte) {
        CommandLog log = new CommandLog();
        log.setDeviceId(deviceId);
        log.setCommandId(commandId);
        log.setMeshId(meshId);
        log.setTokenId(tokenId);
        log.setSentByte(Arrays.toString(sentByte));
        log.save();
    }

    public void setSentDataByTokenId(int deviceId, int commandId, int tokenId, int[] sentByte) {
        // A mesh id of 0 marks this row as keyed by token.
        saveSentLog(deviceId, commandId, 0, tokenId, sentByte);
    }

    public void setSentDataByMeshId(int deviceId, int commandId, int meshId, int[] sentByte) {
        saveSentLog(deviceId, commandId, meshId, 0, sentByte);
    }

    public void setReceivedDataByMeshId(int deviceId, int commandId, int meshId, byte[] receivedByte) {
        saveLog(CommandLog.find(CommandLog.class, "device_id = ? and mesh_id = ?",
                String.valueOf(deviceId), String.valueOf(meshId)), receivedByte);
    }

    public void setReceivedDataByTokenId(int deviceId, int commandId, int tokenId, byte[] receivedByte) {
        saveLog(CommandLog.find(CommandLog.class, "device_id = ? and token_id = ?",
                String.valueOf(deviceId), String.valueOf(tokenId)), receivedByte);
    }

    public void setCurrentLoadStatusLog(int deviceId, int commandId, byte[] receivedByte) {
        CommandLog log = new CommandLog();
        log.setDeviceId(deviceId);
        log.setCommandId(commandId);
        // Wraps a fresh, unsaved log in a one-element list so that saveLog fills in the received
        // bytes and saves it as a new row with no sent data and no mesh or token id.
        saveLog(Collections.singletonList(log), receivedByte);
    }
}
