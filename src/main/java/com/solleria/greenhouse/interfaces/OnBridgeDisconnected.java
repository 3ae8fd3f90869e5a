/*
 * Single hook, exitActivity, which takes no arguments and returns nothing.
 */
package com.solleria.greenhouse.interfaces;

public interface OnBridgeDisconnected {

    void exitActivity();

}
