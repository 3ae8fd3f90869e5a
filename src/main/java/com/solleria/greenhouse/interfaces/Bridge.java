/*
 * Two commands with no arguments and no result, one to connect a bridge and one to disconnect it.
 */
package com.solleria.greenhouse.interfaces;

public interface Bridge {

    void bridgeConnect();

    void bridgeDisconnect();

}
