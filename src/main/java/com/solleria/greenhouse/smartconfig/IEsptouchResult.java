/*
 * Result of one smart config attempt: success and cancel flags, device BSSID and network address.
 */
package com.solleria.greenhouse.smartconfig;

import java.net.InetAddress;

public interface IEsptouchResult {

	public boolean isSuc();

	public boolean isCancelled();
	
	public String getBssid();

	public InetAddress getInetAddress();
}
