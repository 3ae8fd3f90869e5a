/*
 * Wraps a progress dialog passed as an Object; it can be shown, hidden at once or after an int
 * delay, and updated with a message or a percent.
 */
package com.solleria.greenhouse.interfaces;

//SHOW & HIDE THE PROGRESS DIALOG
public interface ProgressDialogManager {

    void setProgressDialog(Object object);
    void showProgress();
    void hideProgress();
    void updateDialogMessage(String message);
    void setProgressValue(int progressPercent);
    void hideProgressWithDelay(int delay);

}
