// Stand-in for the CSR mesh library's AssociationFailedException: thrown by MeshService.associateDevice
// when no association can start (no bridge is connected). Unchecked, as the app catches it around calls
// that declare nothing.
package com.csr.mesh;

public class AssociationFailedException extends RuntimeException {

    public AssociationFailedException(String message) {
        super(message);
    }
}
