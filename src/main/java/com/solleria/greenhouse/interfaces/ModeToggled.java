/*
 * Two notifications without arguments: the mode became active, or the mode became inactive.
 */
package com.solleria.greenhouse.interfaces;

public interface ModeToggled {

    void modeActive();
    void modeInActive();
}
