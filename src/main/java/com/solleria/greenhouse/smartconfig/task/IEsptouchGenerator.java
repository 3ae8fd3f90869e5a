/*
 * Declares two getters, each of which returns an array of byte arrays.
 */
package com.solleria.greenhouse.smartconfig.task;

public interface IEsptouchGenerator {
    byte[][] getGCBytes2();

    byte[][] getDCBytes2();
}
