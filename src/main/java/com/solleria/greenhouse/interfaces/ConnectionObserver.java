/*
 * Contract for a connection option drawn as a tappable image, with an integer identifier and an
 * active flag; its ImageView and GestureDetector are supplied through setters.
 */
package com.solleria.greenhouse.interfaces;

import android.view.GestureDetector;
import android.widget.ImageView;

public interface ConnectionObserver {

    int getIdentifier();
    boolean getIsActive();
    void setIsActive(boolean isActive);
    void setImageForConnection ();
    void setImageTapListener ();
    void removeImageTapListener();
    void performActionForConnection();

    void setImageView(ImageView imageView);
    void setGestureDetector(GestureDetector gestureDetector);
}
