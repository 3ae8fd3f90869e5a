/*
 * Holds the mesh service, its service connection, a mesh handler, a bridge connector and a command
 * runnable as static fields.
 */
package com.solleria.greenhouse.mesh;

import android.content.ServiceConnection;

import com.csr.mesh.MeshService;

public class MeshObjectInstances {

	public static MeshService mService;
    public static ServiceConnection mServiceConnection ;
	public static MeshHandlerBase.MeshHandler mMeshHandler;
	public static BridgeConnector bridgeConnector;
	public static Runnable commandSendingRunnable;


}
