/*
 * Holds one public device type value and has an empty constructor.
 */
package com.solleria.greenhouse.fragments.lightsensorcontroller;

public class CurtainItem
{

    public int deviceType;

    public CurtainItem()
    {
    }

}
