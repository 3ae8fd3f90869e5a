/*
 * Holds one provisioning outcome in final fields. __EsptouchTask builds a successful result for
 * each answering device, or a single unsuccessful one with null MAC and address when nobody
 * answers. isCancelled records whether the run had been interrupted when the result was made.
 */
package com.solleria.greenhouse.smartconfig;

import java.net.InetAddress;

/**
 * One outcome of a provisioning: a device that answered (its MAC and address), or none.
 */
public class EsptouchResult implements IEsptouchResult {
    private final boolean isSuc;
    private final boolean isCancelled;
    /**
     * Holds twelve lowercase hex digits without separators when built from an answer, and null on
     * a failed run.
     */
    private final String bssid;
    private final InetAddress inetAddress;

    public EsptouchResult(boolean isSuc, boolean isCancelled, String bssid, InetAddress inetAddress) {
        this.isSuc = isSuc;
        this.isCancelled = isCancelled;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    @Override
    public boolean isSuc() {
        return isSuc;
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public InetAddress getInetAddress() {
        return inetAddress;
    }

    @Override
    public String toString() {
        return "EsptouchResult{isSuc=" + isSuc + ", isCancelled=" + isCancelled + ", bssid=" + bssid
                + ", inetAddress=" + inetAddress + "}";
    }
}
