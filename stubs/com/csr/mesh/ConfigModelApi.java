// Stand-in for the CSR mesh library's config model: resets a mesh device to factory state
// (see MeshService.resetDevice). Without a running service nothing is sent.
package com.csr.mesh;

public final class ConfigModelApi {

    public static void resetDevice(int deviceId) {
        MeshService service = MeshService.current();
        if (service != null) service.resetDevice(deviceId);
    }
}
