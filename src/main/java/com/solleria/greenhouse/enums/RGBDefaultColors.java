/*
 * Four default colours, each holding a hex colour string in #RRGGBB form that getColor returns.
 */
package com.solleria.greenhouse.enums;

public enum RGBDefaultColors {
    DEFAULT_COLOR1("#79BC22"), DEFAULT_COLOR2("#9E00FF"), DEFAULT_COLOR3("#FF15DA"), DEFAULT_COLOR4("#EEFF00");
    private final String color;
    private RGBDefaultColors(String color){this.color=color;}
    public String getColor(){return this.color;}

}
