/*
 * Dashboard refresh hooks, plus recording current load status by int room, int device and long
 * load id.
 */
package com.solleria.greenhouse.interfaces;

public interface DashboardData {

    void setHomeActivitySpinner();
    void refreshDataset();
    void setValuesInMapForCurrentLoadStatus(int room, int device, long loadId);
    void loadTopAndBottomViewData();

}
