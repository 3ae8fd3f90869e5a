/*
 * Receives an integer progress value through a single setter.
 */
package com.solleria.greenhouse.interfaces;

public interface AssociationProgress {
    void setProgressValue(int progress);
}
