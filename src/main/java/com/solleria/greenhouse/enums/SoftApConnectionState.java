/*
 * Soft access point connection states, from scanning through connected and disconnected, plus
 * None.
 */
package com.solleria.greenhouse.enums;

public enum SoftApConnectionState {
    None, SoftApScanning, SoftApFound, SoftApConnecting, SoftApConnected, SoftApDisConnected
}
