/*
 * Adapts a SurfaceView to CameraView. setView casts its argument, so any other View type throws
 * ClassCastException. isValid is true only for a non-null view whose surface currently exists.
 */
package com.solleria.greenhouse.dvr;

import android.view.SurfaceView;
import android.view.View;

import com.solleria.greenhouse.interfaces.CameraView;

public class CameraViewSurface implements CameraView {

    private SurfaceView surfaceView;

    public CameraViewSurface(SurfaceView surfaceView) {
        setView(surfaceView);
    }

    @Override
    public View getView() {
        return surfaceView;
    }

    @Override
    public void setView(View v) {
        this.surfaceView = (SurfaceView) v;
    }

    @Override
    public boolean isValid() {
        return surfaceView != null && surfaceView.getHolder().getSurface().isValid();
    }
}
