/*
 * Downloads from one or more URL strings passed as varargs; an Observer is attached with
 * setDownloadObserver.
 */
package com.solleria.greenhouse.interfaces;

public interface DownloadFile {

    void setDownloadObserver(Observer observer);
    void downloadFile(String... url);
}
