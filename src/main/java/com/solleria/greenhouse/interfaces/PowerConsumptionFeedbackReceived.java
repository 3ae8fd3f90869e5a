/*
 * Single callback with no arguments, signalling that power-consumption feedback arrived.
 */
package com.solleria.greenhouse.interfaces;

public interface PowerConsumptionFeedbackReceived {
    void onFeedbackReceived();
}
