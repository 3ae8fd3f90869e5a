/*
 * Groups three plain enums, with no fields or methods, for Wi-Fi authentication kinds, scan
 * outcomes and connection states. The SH-, SN- and DATA-prefixed states sit beside the unprefixed
 * ones.
 */
package com.solleria.greenhouse.enums;

public class ConnectivityEnums {
    public enum WIFI_AUTH_TYPE {
        OPEN,
        WEP,
        WPA_WPA2;
    }

    public enum SCAN_RESULT {
        SH_AVAILABLE,
        AVAILABLE,
        EMPTY,
        UNKNOWN;
    }

    public enum CONNECTION_STATE {
        UNKNOWN,
        SH_CONNECTING,
        SH_CONNECT_FAILED,
        SH_CONNECTED,
        SH_DISCONNECTED,
        CONNECTING,
        CONNECT_FAILED,
        CONNECTED,
        DISCONNECTED,
        SN_CONNECTING,
        SN_CONNECTED,
        SN_DISCONNECTED,
        DATA_DISABLED,
        DATA_CONNECTED
    }
}
