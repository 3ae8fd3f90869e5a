/*
 * Spins and stops the connection-status icon shown in an ImageView. setImageView writes a static
 * field that every instance shares. The start and stop methods swap the icon resource and then
 * start or clear the rotation. Both do nothing while the active flag is false.
 */
package com.solleria.greenhouse.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/*
    This class shows connecting and disconnecting animation on HomeActivity's top left corner icon
 */
public class ConnectionIconAnimation {

    //mesh animation views
    protected static ImageView imageview;
    private boolean isActive; //is this activity in foreground


    public void setImageView(ImageView imageView) {
        imageview = imageView;
    }

    public void setIsActive(boolean state) {
        isActive = state;
    }

    public boolean getIsActive() {
        return isActive;
    }

    protected void startRotatingAnimationAndSetIcon(int id) {
        if (isActive) {
            // Rotates from 0 to 350 degrees about the view's centre (pivot 0.5, 0.5 of its own
            // size), taking 700 ms per sweep at a linear pace and repeating until stop clears it.
            RotateAnimation rotateAnim = new RotateAnimation(0.0f, 350.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setInterpolator(new LinearInterpolator());
            rotateAnim.setRepeatCount(Animation.INFINITE);
            rotateAnim.setDuration(700);
            imageview.setImageResource(id);
            imageview.startAnimation(rotateAnim);
        }
    }

    protected void stopRotatingAnimationAndSetIcon(int id) {
        if (isActive) {
            imageview.setAnimation(null);
            imageview.setImageResource(id);
        }
    }


}
