/*
 * Holds an Android View, with a getter, a setter and a validity check.
 */
package com.solleria.greenhouse.interfaces;

import android.view.View;

public interface CameraView {
    View getView();
    void setView(View view);
    boolean isValid();
}
