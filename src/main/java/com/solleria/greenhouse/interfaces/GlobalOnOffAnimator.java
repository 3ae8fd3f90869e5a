/*
 * Moves a given View in one of four directions: left, right, up or down.
 */
package com.solleria.greenhouse.interfaces;

import android.view.View;

public interface GlobalOnOffAnimator {

    void moveViewLeft (View view);
    void moveViewRight(View view);
    void moveViewUp(View view);
    void moveViewDown(View view);
}
