/*
 * Stores one command exchange with a device as a database row through the Sugar ORM base class.
 * Each row keeps the sent and received bytes as strings, together with the device, mesh, token and
 * command ids.
 */
package com.solleria.greenhouse.entities;

import com.orm.SugarRecord;

/**
 * Command Log DB Entity
 *
 */
public class CommandLog extends SugarRecord {

    /**
     * SugarRecord maps these private fields to table columns. Any int field that is never set is
     * saved as 0.
     */
    private int deviceId;
    /**
     * The bytes are kept as text, so whatever format the callers use when they set them is what
     * gets stored and read back.
     */
    private String sentByte;
    private String receivedByte;
    private int meshId;
    private int tokenId;
    private int commandId;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getSentByte() {
        return sentByte;
    }

    public void setSentByte(String sentByte) {
        this.sentByte = sentByte;
    }

    public String getReceivedByte() {
        return receivedByte;
    }

    public void setReceivedByte(String receivedByte) {
        this.receivedByte = receivedByte;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public int getTokenId() {
        return tokenId;
    }

    public void setTokenId(int tokenId) {
        this.tokenId = tokenId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }
}
