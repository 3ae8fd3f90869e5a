/*
 * Holds a power command tied directly to an appliance record rather than to a mode element, saved
 * with Sugar ORM. fromJson reads the command name, resolves its id through
 * HomeApplianceCommandType and stores the bytes taken from the same JSON object. Unlike
 * HomeApplianceCommand, it keeps no availability flag, so an empty byte array is stored without
 * any marker.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import com.orm.SugarRecord;
import com.solleria.greenhouse.interfaces.Jsonable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAppliancePower extends SugarRecord implements Jsonable {

    private int commandType;
    private String commandName;
    /**
     * Bytes are kept as Arrays.toString text, so {1, 2} becomes "[1, 2]". getCommand converts this
     * text back to an array on each call.
     */
    private String command;
    private HomeApplianceInfo homeApplianceInfo;

    public int getCommandType() {
        return commandType;
    }

    public void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public byte[] getCommand() {
        return  Test.HomeApplianceJsonConstraints.convertStringToByteArray(command);
    }

    public void setCommand(byte[] command) {
        this.command = Arrays.toString(command);
    }

    public HomeApplianceInfo getHomeApplianceInfo() {
        return homeApplianceInfo;
    }

    public void setHomeApplianceInfo(HomeApplianceInfo homeApplianceInfo) {
        this.homeApplianceInfo = homeApplianceInfo;
    }

    @Override
    public String toString() {
        return "HomeAppliancePower{" +
                "commandType=" + commandType +
                ", commandName='" + commandName + '\'' +
                ", command=" + command +
                ", homeApplianceInfo=" + homeApplianceInfo +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public Object fromJson(JSONObject object) throws JSONException {
        setCommandName(object.optString("CommandName"));
        // "On" gives 1 and "Off" gives 2. Any other name, or a missing "CommandName" read as "",
        // gives 0.
        setCommandType(HomeApplianceCommandType.getAcCommandIdByName(getCommandName()));
        // The whole JSON object is passed to the converter, not one field value, and the resulting
        // array is stored as its text form on the next line.
        byte[] commandArray = Test.HomeApplianceJsonConstraints.convertCommandJsonArrayToIntArray(object);
        setCommand(commandArray);
        return this;
    }

    @Override
    public JSONObject getWithProperty(ArrayList<String> properties) throws JSONException {
        return null;
    }

    @Override
    public JSONObject getWithoutProperty(ArrayList<String> properties) throws JSONException {
        return null;
    }
}
