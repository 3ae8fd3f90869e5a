/*
 * Callback that receives an IEsptouchResult each time one is added.
 */
package com.solleria.greenhouse.smartconfig;

public interface IEsptouchListener {

	public void onEsptouchResultAdded(final IEsptouchResult result);
}
