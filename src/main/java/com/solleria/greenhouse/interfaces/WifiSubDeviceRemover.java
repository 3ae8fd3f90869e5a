/*
 * Notifies that the sub-device at an int position was removed, and refreshes the dataset.
 */
package com.solleria.greenhouse.interfaces;

public interface WifiSubDeviceRemover {

    void wifiSubDeviceRemoved(int pos);
    void refreshDataSet();

}
