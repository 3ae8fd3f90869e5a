/*
 * Numbers four status kinds, association, delete, device and channel config, as 1 through 4.
 */
package com.solleria.greenhouse.enums;

public enum CurrentLoadStatusType {
    ASSOCIATION(1),
    DELETE(2),
    DEVICE(3),
    CHANNEL_CONFIG(4);

    private final int statusId;

    CurrentLoadStatusType(int id) {
        this.statusId = id;
    }

    public int getStatusId() {
        return statusId;
    }
}
