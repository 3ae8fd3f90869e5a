/*
 * Numbers the creation kinds default, preset and custom as 0, 1 and 2.
 */
package com.solleria.greenhouse.enums;

public enum CreationType {
    DEFAULT(0),
    PRESET(1),
    CUSTOM(2);


    private final int stateId;

    CreationType(int id) {
        this.stateId = id;
    }

    public int getCreationType() {
        return stateId;
    }
}
