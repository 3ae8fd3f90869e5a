package com.solleria.greenhouse.interfaces;

public interface UpdateDeviceData {

    //FOR UPDATING A DEVICE'S DATA
    void syncData();

}
