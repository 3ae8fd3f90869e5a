/*
 * Controls a smart config run: executeForResult returns one result, executeForResults asks for
 * expectResultCount results, and interrupt, isCancelled and a listener manage progress.
 */
package com.solleria.greenhouse.smartconfig;

import java.util.List;

public interface IEsptouchTask {

	public void interrupt();

	public IEsptouchResult executeForResult() throws RuntimeException;

	public List<IEsptouchResult> executeForResults(int expectResultCount) throws RuntimeException;

	public boolean isCancelled();

	public void setEsptouchListener(IEsptouchListener esptouchListener);

}
