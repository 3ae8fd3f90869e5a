/*
 * Contract for an Esptouch task: run it for one result or for an expected number of results, check
 * or request interruption, and attach a listener.
 */
package com.solleria.greenhouse.smartconfig.task;

import com.solleria.greenhouse.smartconfig.IEsptouchListener;
import com.solleria.greenhouse.smartconfig.IEsptouchResult;

import java.util.List;

public interface __IEsptouchTask {
    boolean DEBUG = true;

    IEsptouchResult executeForResult() throws RuntimeException;

    List<IEsptouchResult> executeForResults(int expectedResultCount) throws RuntimeException;

    boolean isCancelled();

    void interrupt();

    void setEsptouchListener(IEsptouchListener listener);
}
