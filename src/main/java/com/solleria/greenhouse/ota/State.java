package com.solleria.greenhouse.ota;

/**
 * States of an OTA update: the steps reported to IOtaMessageListener, and which CS block is being
 * read from the device. The current CS block is kept here so the update manager can advance it and
 * OtaUpdateActivity can tell what the block it received holds.
 */
public class State {

    public enum OtaState {
        STATE_OTA_INIT_READ_BT_ADDRESS,
        STATE_OTA_INIT_READ_XTAL_TRIM,
        STATE_OTA_SET_MODE,
        STATE_OTA_INIT_READ_IDENTITY_ROOT,
        STATE_OTA_INIT_READ_ENCRYPTION_ROOT,
        STATE_OTA_SET_CURRENT_APP,
        STATE_OTA_SET_TRANSFER_CTRL,
        STATE_OTA_SET_TRANSFER_COMPLETE,
        STATE_OTA_PAUSE_DATA_TRANSFER,
        STATE_OTA_ABORT_DATA_TRANSFER,
        STATE_OTA_INIT_READ_CHALLENGE,
        STATE_OTA_WRITE_RESPONSE,
        STATE_OTA_READ_CS_BLOCK,
        STATE_OTA_RECONNECT_GATT
    }

    /**
     * CS blocks in the order they are read; valueOf() is the CS key id (the id of the matching
     * key in res/raw/cskey_db).
     */
    public enum ReadCsBlockState {
        READ_CS_BLOCK_BUILD_ID(0),
        READ_CS_BLOCK_BT_ADDRESS(1),
        READ_CS_BLOCK_XLST(2),
        READ_CS_BLOCK_IDENTITY_ROOT(17),
        READ_CS_BLOCK_ENCRYPTION_ROOT(18);

        private final int csKeyId;

        ReadCsBlockState(int csKeyId) {
            this.csKeyId = csKeyId;
        }

        public int valueOf() {
            return csKeyId;
        }
    }

    private static ReadCsBlockState readCsBlockState;

    /**
     * Null when no CS block read is in progress.
     */
    public static ReadCsBlockState getReadCsBlockState() {
        return readCsBlockState;
    }

    public static void setReadCsBlockState(ReadCsBlockState state) {
        readCsBlockState = state;
    }
}
