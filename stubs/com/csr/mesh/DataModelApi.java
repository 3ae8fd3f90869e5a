// Stand-in for the CSR mesh library's data model: sends a frame to a mesh device through the bridge
// MeshService is connected to (see MeshService.sendData). Without a running service nothing is sent.
package com.csr.mesh;

public final class DataModelApi {

    /**
     * Returns the mesh request id. An acknowledged send is answered by message 213 (delivered) or 201
     * (timed out) carrying that id; a device's own answers come as messages 215 or 214/216.
     */
    public static int sendData(int deviceId, byte[] data, boolean acknowledged) {
        MeshService service = MeshService.current();
        return service == null ? 0 : service.sendData(deviceId, data, acknowledged);
    }
}
