/*
 * Supplies the lookups a switch row needs to draw its channels: the six channel image views in
 * order, and a map from load type to the drawable for each on, off and intermediate state. Both
 * methods build new collections on every call. A drawable is found in two steps, load type and
 * then state; for example FAN then ON gives fan_on.
 */
package com.solleria.greenhouse.adapters.holders.Switch;

import android.view.View;
import android.widget.ImageView;

import com.solleria.greenhouse.R;
import com.solleria.greenhouse.enums.ChannelConfigurationLoads;
import com.solleria.greenhouse.enums.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ResourceListAndMap {

    /**
     * List order is channel order, with index 0 for channel one through index 5 for channel six.
     */
    public static List<ImageView> setImageViewToArrayList(View itemView) {
        List<ImageView> ibAllChannelImageButton = new ArrayList<>();
        ibAllChannelImageButton.add((ImageView) itemView.findViewById(R.id.ibChannelOne));
        ibAllChannelImageButton.add((ImageView) itemView.findViewById(R.id.ibChannelTwo));
        ibAllChannelImageButton.add((ImageView) itemView.findViewById(R.id.ibChannelThree));
        ibAllChannelImageButton.add((ImageView) itemView.findViewById(R.id.ibChannelFour));
        ibAllChannelImageButton.add((ImageView) itemView.findViewById(R.id.ibChannelFive));
        ibAllChannelImageButton.add((ImageView) itemView.findViewById(R.id.ibChannelSix));
        return ibAllChannelImageButton;
    }

    /**
     * Keys are only the State values ON, OFF and INTERMEDIATE, so a lookup with any other state
     * returns null.
     */
    private static HashMap<Integer, Integer> getOnOffResourceHashmap(int onResource, int offResource, int intermediateResource) {
        HashMap<Integer, Integer> onOffResourceHashmap = new HashMap<>();
        onOffResourceHashmap.put(State.ON.getState(), onResource);
        onOffResourceHashmap.put(State.OFF.getState(), offResource);
        onOffResourceHashmap.put(State.INTERMEDIATE.getState(), intermediateResource);
        return onOffResourceHashmap;
    }

    public static HashMap<Integer, HashMap<Integer, Integer>> getLoadTypeResourceMap() {
        HashMap<Integer, HashMap<Integer, Integer>> loadResourceMap = new HashMap<>();
        // Every load type below except no-load uses the shared sync image for the intermediate
        // state, and load types not listed get null from the outer map.
        loadResourceMap.put(ChannelConfigurationLoads.NON_DIMMABLE_BULB.getChannelConfigurationLoad(),
                getOnOffResourceHashmap(R.mipmap.light_on, R.mipmap.light, R.mipmap.switch_sync));
        loadResourceMap.put(ChannelConfigurationLoads.FAN.getChannelConfigurationLoad(),
                getOnOffResourceHashmap(R.mipmap.fan_on, R.mipmap.fan, R.mipmap.switch_sync));
        loadResourceMap.put(ChannelConfigurationLoads.DIMMABLE_BULB.getChannelConfigurationLoad(),
                getOnOffResourceHashmap(R.mipmap.dim_light_on, R.mipmap.dim_light, R.mipmap.switch_sync));
        loadResourceMap.put(ChannelConfigurationLoads.TUBELIGHT.getChannelConfigurationLoad(),
                getOnOffResourceHashmap(R.mipmap.tube_light_on, R.mipmap.tube_light_off, R.mipmap.switch_sync));
        loadResourceMap.put(ChannelConfigurationLoads.CFL.getChannelConfigurationLoad(),
                getOnOffResourceHashmap(R.mipmap.cfl_on, R.mipmap.cfl_off, R.mipmap.switch_sync));
        // A channel with no load shows the main switch image in every state, so its picture never
        // changes when toggled.
        loadResourceMap.put(ChannelConfigurationLoads.NO_LOAD.getChannelConfigurationLoad(),
                getOnOffResourceHashmap(R.mipmap.main_switch, R.mipmap.main_switch, R.mipmap.main_switch));
        return loadResourceMap;
    }

}
