/*
 * Callback saying whether a device association completed, with an integer progress value.
 */
package com.solleria.greenhouse.interfaces;

public interface AssociationCompleted {

    void deviceAssociated(boolean associationCompleted, int progressValue);

}
