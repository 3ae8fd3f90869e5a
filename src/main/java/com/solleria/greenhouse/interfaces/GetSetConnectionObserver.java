/*
 * Gives access to the active ConnectionObserver and to a ConnectionObserverManager, each with a
 * getter and a setter; syncActiveConnectionObserver takes an ImageView and returns a manager.
 */
package com.solleria.greenhouse.interfaces;

import android.widget.ImageView;

import com.solleria.greenhouse.entities.ConnectionObserverManager;

public interface GetSetConnectionObserver {
    ConnectionObserver getActiveConnectionObserver();
    ConnectionObserverManager getConnectionObserverManager();
    void setSuperConnectionObserverManager(ConnectionObserverManager connectionObserverManager);
    void setActiveConnectionObserver(ConnectionObserver connectionObserver);
    ConnectionObserverManager syncActiveConnectionObserver(ImageView imageView);
}
