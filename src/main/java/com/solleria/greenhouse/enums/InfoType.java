/*
 * Constants naming which kind of info has been parsed, with None included.
 */
package com.solleria.greenhouse.enums;

public enum InfoType {
    None, DeviceCfgInfoParsed, MeshInfoParsed, WifiInfoParsed
}
