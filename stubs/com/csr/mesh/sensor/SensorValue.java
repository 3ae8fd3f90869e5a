// Stand-in for the CSR mesh library's sensor value: the type the app reads from message 218
// ("SENSORVALUE1"/"SENSORVALUE2"). The app reads no member of it, and no simulated device is a sensor.
package com.csr.mesh.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorValue implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
