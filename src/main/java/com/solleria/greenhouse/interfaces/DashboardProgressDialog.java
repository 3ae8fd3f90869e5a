/*
 * Controls two progress displays: one for load requests that takes integer progress, and one for
 * association that takes a title and a message.
 */
package com.solleria.greenhouse.interfaces;

public interface DashboardProgressDialog {
    void showLoadRequestProgress();
    void setProgressValue(int progress);
    void hideLoadRequestProgress();
    void showAssociationProgress(String title, String message);
    void updateDialogMessage(String count);
    void hideAssociationProgress();
}
