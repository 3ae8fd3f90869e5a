/*
 * Sets the text and the int colour of two text outputs, one for MQTT and one for BLE.
 */
package com.solleria.greenhouse.interfaces;

public interface CommandTextView {

    void setTvMqtt(String string);
    void setTvBle(String string);
    void setColorTvMqtt(int color);
    void setColorTvBle(int color);

}
