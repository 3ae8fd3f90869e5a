/*
 * Request kinds: a get and a post for device config and for mesh info, plus None.
 */
package com.solleria.greenhouse.enums;

public enum RequestType {
    None, DeviceCfgInfoGet, DeviceCfgInfoPost, MeshInfoGet, MeshInfoPost
}
