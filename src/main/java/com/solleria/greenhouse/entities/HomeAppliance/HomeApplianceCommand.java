/*
 * Models one sendable command under an appliance mode element, saved through Sugar ORM. fromJson
 * reads the command name, maps it to a numeric type through HomeApplianceCommandType, takes the
 * command bytes from the same JSON object and marks the command available only when bytes were
 * found. The bytes are stored as text and rebuilt into an array on every getCommand call.
 */
package com.solleria.greenhouse.entities.HomeAppliance;

import com.orm.SugarRecord;
import com.solleria.greenhouse.interfaces.Jsonable;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeApplianceCommand extends SugarRecord implements Jsonable {

    private int commandType;
    private String commandName;
    /**
     * Text form of the command bytes as made by Arrays.toString, for example "[1, -2, 3]". This
     * string is the form that gets persisted, so getCommand converts it back each time it is
     * called.
     */
    private String command;
    private boolean isAvailable;
    private HomeApplianceModeElement homeApplianceModeElement;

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

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public HomeApplianceModeElement getHomeApplianceModeElement() {
        return homeApplianceModeElement;
    }

    public void setHomeApplianceModeElement(HomeApplianceModeElement homeApplianceModeElement) {
        this.homeApplianceModeElement = homeApplianceModeElement;
    }

    @Override
    public String toString() {
        return "HomeApplianceCommand{" +
                "commandType=" + commandType +
                ", commandName='" + commandName + '\'' +
                ", command=" + command +
                ", homeApplianceModeElement=" + homeApplianceModeElement +
                '}';
    }

    @Override
    public JSONObject toJson() throws JSONException {

        return null;
    }

    @Override
    public Object fromJson(JSONObject object) throws JSONException {
        setCommandName(object.optString("CommandName"));
        // The lookup matches the name exactly and is case-sensitive. An unknown name such as "on"
        // gives type 0, which is the same id as SELF.
        setCommandType(HomeApplianceCommandType.getAcCommandIdByName(getCommandName()));
        byte[] commandArray = Test.HomeApplianceJsonConstraints.convertCommandJsonArrayToIntArray(object);
        setCommand(commandArray);
        // The flag is reset first so that a reused instance that was available becomes unavailable
        // when the new JSON holds no bytes. For an empty array it stays false.
        setAvailable(false);
        if(commandArray.length>0){
            setAvailable(true);
        }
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
