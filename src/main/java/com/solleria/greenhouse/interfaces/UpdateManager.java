package com.solleria.greenhouse.interfaces;

//FOR HANDLING THE UPDATING PROCESS OF A CLASS
public interface UpdateManager {

    /**
     * Starts an update, shapes the response, then processes it.
     */
    void initUpdateProcess();
    Object organizeUpdateData(Object respond);
    void processUpdateData(Object respond);

}
