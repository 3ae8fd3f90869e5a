/*
 * Chooses which registered connection observer, Wi-Fi or BLE mode, is active, and drives it.
 * Observers live in a static map keyed by their identifier, so all manager instances share the
 * same registrations, while each instance keeps its own active observer.
 * syncActiveConnectionObserver reads the MQTT flag to pick the mode and flags only the matching
 * observer active. It then attaches the icon, runs that observer's connection action and sets its
 * tap listener, in that order. Observers must be added before syncing, or the lookups return null.
 */
package com.solleria.greenhouse.entities;

import android.widget.ImageView;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.enums.MeshMode;
import com.solleria.greenhouse.interfaces.ConnectionObserver;

import java.util.HashMap;

public class ConnectionObserverManager {

    /**
     * Static, so it is shared across instances. A second observer with the same identifier
     * replaces the first.
     */
    private static HashMap<Integer, ConnectionObserver> connectionObservers = new HashMap<>();
    private ConnectionObserver activeConnectionObserver;

    public ConnectionObserver getActiveConnectionObserver() {
        return activeConnectionObserver;
    }

    public void setActiveConnectionObserver(ConnectionObserver connectionObserver) {
        this.activeConnectionObserver = connectionObserver;
    }

    public void addConnectionObserver(ConnectionObserver connectionObserver) {
        connectionObservers.put(connectionObserver.getIdentifier(), connectionObserver);
    }

    public ConnectionObserver getConnectionObserver(int connectionIdentifier) {
        return connectionObservers.get(connectionIdentifier);
    }

    /**
     * Needs an active observer. The view is handed over before setImageForConnection so that the
     * image is drawn into the new view.
     */
    public void setObserverConnectionIcon(ImageView connectionIcon) {
        activeConnectionObserver.setImageView(connectionIcon);
        activeConnectionObserver.setImageForConnection();
    }

    /**
     * Visits every registered observer, so only the match is left active. If no observer has this
     * identifier, all of them become inactive and the active observer becomes null.
     */
    public void switchActiveConnectionObserver(int connectionIdentifier) {
        for (ConnectionObserver connectionObserver1 : connectionObservers.values()) {
            if (connectionObserver1.getIdentifier() == connectionIdentifier) {
                connectionObserver1.setIsActive(true);
            } else {
                connectionObserver1.setIsActive(false);
            }
        }
        this.activeConnectionObserver = connectionObservers.get(connectionIdentifier);
    }

    public void setImageTapListener() {
        activeConnectionObserver.setImageTapListener();
    }

    /**
     * An identifier with no registered observer gives null here and a NullPointerException.
     */
    public void performActionForConnection(int connectionIdentifier) {
        connectionObservers.get(connectionIdentifier).performActionForConnection();
    }

    // Switch the active connection observer to match the current connection state.
    public ConnectionObserverManager syncActiveConnectionObserver(ImageView connectionIcon) {
        // Switching must come first, because the icon and tap listener are applied to whichever
        // observer is active afterwards. Returns this so that calls can be chained.
        final int connectionIdentifier = getConnectionIdentifier();
        switchActiveConnectionObserver(connectionIdentifier);
        setObserverConnectionIcon(connectionIcon);
        performActionForConnection(connectionIdentifier);
        setImageTapListener();
        return this;
    }

    /**
     * Same sequence without attaching an icon, so the newly active observer keeps whatever image
     * view it was given earlier.
     */
    public ConnectionObserverManager syncActiveConnectionObserver() {
        final int connectionIdentifier = getConnectionIdentifier();
        switchActiveConnectionObserver(connectionIdentifier);
        performActionForConnection(connectionIdentifier);
        setImageTapListener();
        return this;
    }

    // Return connection identifier
    public int getConnectionIdentifier() {
        // A connected MQTT link gives the Wi-Fi mode value. Anything else gives BLE, even when no
        // link is up at all.
        return ConnectivityManager.isMqttConnected ? MeshMode.WIFI.getMode() : MeshMode.BLE.getMode();
    }
}
