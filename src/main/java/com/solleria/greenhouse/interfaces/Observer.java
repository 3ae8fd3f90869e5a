/*
 * Generic callback that takes a boolean flag plus any number of untyped notification values.
 */
package com.solleria.greenhouse.interfaces;

//OBSERVER
public interface Observer {
    void onUpdate(boolean observable, Object... notification);
}
