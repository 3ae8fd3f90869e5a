/*
 * Lists the load kinds a channel can be configured with, each pairing a display name with a
 * numeric code, and maps a code back to its name.
 */
package com.solleria.greenhouse.enums;

public enum  ChannelConfigurationLoads {
    NO_LOAD("No Load", 0),
    NON_DIMMABLE_BULB("Light", 1),
    DIMMABLE_BULB("Dimlight", 2),
    FAN("Fan", 3),
    TUBELIGHT("Tube Light", 4),
    CFL("CFL", 5);

    private final String loadName;
    private final int load;

    ChannelConfigurationLoads(String loadName, int load) {
        this.loadName = loadName;
        this.load = load;
    }

    ChannelConfigurationLoads(int load) {
        this.loadName = "";
        this.load = load;
    }

    public int getChannelConfigurationLoad() {
        return load;
    }

    public String getChannelConfigurationLoadName() {
        return loadName;
    }

    /**
     * Scans values() in order and stops at the first match. An unknown code returns an empty
     * string: 2 gives "Dimlight" while 9 gives "".
     */
    public static String getChannelConfigurationLoadNameFromLoad (int load) {
        String channelConfigurationLoad = "";
        for (ChannelConfigurationLoads channelSetUp: ChannelConfigurationLoads.values()) {
            if (channelSetUp.getChannelConfigurationLoad() == load) {
                channelConfigurationLoad = channelSetUp.getChannelConfigurationLoadName();
                break;
            }
        }
        return channelConfigurationLoad;
    }
}
