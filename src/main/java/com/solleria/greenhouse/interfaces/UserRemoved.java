/*
 * Callback with a user-removal flag and an integer progress value.
 */
package com.solleria.greenhouse.interfaces;

public interface UserRemoved {

    void userRemoved(boolean userRemoved, int progressValue);
}
