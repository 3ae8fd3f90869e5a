/*
 * Switch that lets a check-change listener tell a touch from a programmatic change. The flag reads
 * false only while onTouchEvent is running, so a change made during that call sees false and any
 * change at another time sees true.
 */
package com.solleria.greenhouse.utils;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;

public class CustomSwitchCompat extends SwitchCompat {

    private Boolean isCheckedProgrammatically = true;

    public CustomSwitchCompat(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        isCheckedProgrammatically = false;
        boolean result = super.onTouchEvent(ev);
        isCheckedProgrammatically = true;
        return result;
    }


    public boolean isCheckedProgrammatically() {
        return isCheckedProgrammatically;
    }
}
