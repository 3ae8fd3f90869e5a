/*
 * Carries a discovered mesh device from a ping probe through association to storage and a server
 * upload. pingDeviceBeforeAssociation stores the hash, auth value and flag in static fields and
 * records the request id of a ping sent to the next free device id. When that id answers,
 * FeedbackProcessor.dataSent moves the id up and pings again; when it times out, timeout here
 * calls associateDevice with the current id. When the service reports association,
 * deviceAssociated moves the entry between the maps, writes the device, its statuses and the next
 * id, sends follow-up queries and posts the device to the server. The server callbacks then record
 * whether it synced.
 */
package com.solleria.greenhouse.mesh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.csr.mesh.AssociationFailedException;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.GatewayApi;
import com.solleria.greenhouse.api.MacAddressApi;
import com.solleria.greenhouse.api.PingApi;
import com.solleria.greenhouse.api.RouterInformationApi;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.DiscoveredDeviceInfo;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.entities.database.NextDevice;
import com.solleria.greenhouse.entities.database.RouterInfo;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.enums.State;
import com.solleria.greenhouse.enums.StatusType;
import com.solleria.greenhouse.interfaces.SendToServer;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.interfaces.VolleyResponseActions;
import com.solleria.greenhouse.repositories.BrokerRepository;
import com.solleria.greenhouse.repositories.DeviceRepository;
import com.solleria.greenhouse.repositories.NextDeviceRepository;
import com.solleria.greenhouse.utils.CustomToast;
import com.solleria.greenhouse.utils.dataSendingToServer.DataSendingRequestGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAssociator implements VolleyResponseActions {
    /**
     * Replaced in deviceAssociated; updateDbAndUi later uses it together with the device field.
     */
    DeviceRepository dr = new DeviceRepository();
    Device device;
    int deviceID;
    /**
     * Static so that FeedbackProcessor can look up the pending device's hardware version when it
     * pings the next id.
     */
    public static int uuidHashForAssociation;
    private static boolean boolForAssociation;
    private static long authForAssociation;
    private int position;
    /**
     * A value of -1 means no association ping is pending; deviceAssociated resets it so later
     * timeouts and sent-data messages no longer match the old ping.
     */
    public static int pingReqIdForAssociation = -1;
    UpdateHomeActivityViews updateHomeActivityViews;
    Context context;

    public DeviceAssociator(Context context) {
        this.context = context;
        updateHomeActivityViews = (UpdateHomeActivityViews) context;
    }

    /**
     * Reads d with no null check, so the hash must still be in mapDiscoveredDevice when the
     * service reports the association; the UI uses position, which pingDeviceBeforeAssociation
     * stored earlier.
     */
    public void deviceAssociated(Message msg) {
        int uuidHash = msg.getData().getInt("UUIDHASH31");
        deviceID = msg.getData().getInt("DEVICEID");
        CustomLog.print("vcf asso switchCase Associated " + deviceID);

        pingReqIdForAssociation = -1;
        updateHomeActivityViews.hideAssociationProgress();
        DiscoveredDeviceInfo d = DeviceAppearanceManager.mapDiscoveredDevice.get(uuidHash);

        int watt = 0;
        // For the SMART_RAINBOW_12 short name the wattage is the last two characters of the type,
        // so a type ending in "12" gives 12; every other type stays at 0.
        if (d.getType().equals(DeviceType.SMART_RAINBOW_12.getDeviceShortName())) {
            watt = Integer.valueOf(d.getType().substring(d.getType().length() - 2));
        }
        dr = new DeviceRepository();
        device = dr.insertDevice(deviceID, d.getUuidHash(),
                DeviceType.getDeviceIdByShortName(d.getType()), d.getTitle(), d.getHardwareVersion(), false, watt, d.getRoom());
        // The device is stored as unsynced until a server callback reaches updateDbAndUi and sets
        // the real outcome.
        device.setIsSynced(false);
        dr.updateDevice(device);
        // The device changes map and key: it enters the associated map under its mesh id and
        // leaves the discovered map under its hash.
        DeviceAppearanceManager.mapAssociatedDevice.put(deviceID, device);
        DeviceAppearanceManager.mapDiscoveredDevice.remove(uuidHash);
        updateHomeActivityViews.deviceAssociated(true, position, device);

        NextDeviceRepository ndRepo = new NextDeviceRepository();
        NextDevice nd = ndRepo.getNextDevice();
        // The next id follows the id the service reported, not the stored value: after association
        // as id 5 the next id becomes 6.
        nd.setNextDeviceId(deviceID + 1);
        nd.setIsSynced(false);
        ndRepo.updateNextDeviceId(nd);
        CustomLog.print("dd nextDeviceId after association " + nd.getNextDeviceId());

        // Only 6G switches get default indicator ON and thermal shutdown OFF; the DEVICE_ACTIVE ON
        // status below is written for every device.
        if (d.getType().equals(DeviceType.SMART_SWITCH_6G.getDeviceShortName())) {
            dr.insertOrUpdateDeviceStatus(device, StatusType.SMART_SWITCH_INDICATOR.getStatusId(),
                    State.ON.getState());
            dr.insertOrUpdateDeviceStatus(device, StatusType.SMART_SWITCH_THERMAL_SHUTDOWN.getStatusId(),
                    State.OFF.getState());
        }

        dr.insertOrUpdateDeviceStatus(device, StatusType.DEVICE_ACTIVE.getStatusId(),
                State.ON.getState());

        CustomToast customToast = new CustomToast(context);
        customToast.showToast(device.getDeviceTitle(), "Added successfully", 0);

        // Only hardware versions "02" and "03" are asked for their MAC address.
        if (d.getHardwareVersion().equals("02") || d.getHardwareVersion().equals("03")) {
            int[] commandForMac = MacAddressApi.getMacAddressCommand(d.getHardwareVersion());

            MeshCommandSender.sendCommand(deviceID, commandForMac, true);
        }

        // Routers and gateways are linked to the default home's router info, the logged-in user is
        // made admin of the home, and the device's information is requested.
        if (d.getType().equals(DeviceType.ROUTER.getDeviceShortName()) ||
                d.getType().equals(DeviceType.SMART_GATEWAY.getDeviceShortName())) {
            //to save the router information in database
            BrokerRepository brokerRepository = new BrokerRepository();

            RouterInfo routerInfo = brokerRepository.getRouterInfoOfDefaultHome();
            routerInfo.setDeviceId(deviceID);
            routerInfo.setHome(LoggedInUser.userHomeLink.getHome());
            brokerRepository.setRouterInfo(routerInfo);

            LoggedInUser.userHomeLink.setIsAdmin(true);
            LoggedInUser.userHomeLink.save();

            final int[] routerInfoCommand;
            int[] command;
            final String headerTextCopy;
            String headerText;

            if (d.getType().equals(DeviceType.ROUTER.getDeviceShortName())) {
                command = RouterInformationApi.getRouterInformationCommand(d.getHardwareVersion());
                headerText = "Configuring Router. ";
            } else {
                command = GatewayApi.getGatewayInformationCommand(d.getHardwareVersion());
                headerText = "Configuring Gateway. ";
            }

            // Final copies are needed because the anonymous Runnable can capture only effectively
            // final locals.
            routerInfoCommand = command;
            headerTextCopy = headerText;

            //request the router/gateway information 0.5s after association
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MeshCommandSender.sendCommand(deviceID, routerInfoCommand, true);
                    updateHomeActivityViews.showAssociationProgress("Please wait... Do not close the app. \n Getting information through ble",
                            headerTextCopy);
                    updateHomeActivityViews.setProgressValue(0);
                    CustomLog.print("asso router info cmd send");
                }
            }, 500);
        }

        // Only devices that are neither router nor gateway reload the views and go to the scroll
        // layout manager as a one-item list.
        if (device.getDeviceType() != DeviceType.ROUTER.getDeviceType() &&
                device.getDeviceType() != DeviceType.SMART_GATEWAY.getDeviceType()) {
            List<Device> devices = new ArrayList<>();
            devices.add(device);
            updateHomeActivityViews.loadTopAndBottomViewData();
            HomeActivity.customScrollLayoutManager.setDeviceList(devices);
        }

        // The request uses id 1, the only id updateDbAndUi acts on.
        SendToServer apiRequest = DataSendingRequestGenerator.
                getNewDeviceAddedRequest(context, device, dr.getAllDeviceStatusOfADevice(device), this,1);
        apiRequest.sendToServer();
    }

    /**
     * Passes the service's association progress straight to the progress view.
     */
    public void associatingDevice(Message msg) {
        int progress = msg.getData().getInt("PROGRESSINFO");
        updateHomeActivityViews.setProgressValue(progress);
        CustomLog.print("switchcase associating " + progress);
    }

    /**
     * The ping goes to the stored next device id, which is not yet assigned, and the hash, auth
     * and flag stay in static fields for associateDevice. An AssociationFailedException from
     * sending the ping hides the progress and shows a failure toast.
     */
    public void pingDeviceBeforeAssociation(DiscoveredDeviceInfo discoveredDeviceInfo, long auth, boolean bool,
                                            int position) {
        int nextDeviceId;
        NextDeviceRepository ndRepo = new NextDeviceRepository();
        nextDeviceId = ndRepo.getNextDevice().getNextDeviceId();

        DeviceAssociator.uuidHashForAssociation = discoveredDeviceInfo.getUuidHash();
        DeviceAssociator.authForAssociation = auth;
        DeviceAssociator.boolForAssociation = bool;
        this.position = position;

        updateHomeActivityViews.showAssociationProgress("Please wait...", "Adding your Device");

        try {
            int[] data = PingApi.getPingCommand(discoveredDeviceInfo.getHardwareVersion());
            pingReqIdForAssociation = MeshCommandSender.sendCommand(nextDeviceId, data, true);
            CustomLog.print("vcf nextDeviceId for associaiton in pingDeviceBeforeAssociation " +
                    pingReqIdForAssociation + "  " + nextDeviceId);

        } catch (AssociationFailedException e) {
            updateHomeActivityViews.hideAssociationProgress();
            e.printStackTrace();
            CustomToast customToast = new CustomToast(context);
            customToast.showToast("Sorry!", "Device can't be added", 0);
        }
    }

    /**
     * Handles a timeout in one of three ways. The pending association ping leads to associating;
     * the pending delete request leads to a dialog if the device is not yet deleted. Any other
     * request with a UUIDHASH31 gets a failure toast and has its transaction cancelled and killed,
     * while one without that key is ignored.
     */
    public void timeout(Message msg) {
        int expectedMessage = msg.getData().getInt("EXPECTEDMESSAGE");
        int responseId = msg.getData().getInt("MESHREQUESTID");
        CustomLog.print("nextDeviceId for associaiton in timeout out " + responseId + " ");
        if (responseId == pingReqIdForAssociation) {
            associateDevice();
        } else if (HomeActivity.reqIdForDeleteDevice == responseId) {
            CustomLog.print("zxc in timeout");
            CustomLog.print("Can't delete");
            updateHomeActivityViews.hideAssociationProgress();
            if (HomeActivity.deletingDevice != null && !HomeActivity.deletingDevice.isDeviceDeleted()) {
                CommonTask.showDialogAfterDeletingDeviceWhenItIsNotAvailable((Context) updateHomeActivityViews, HomeActivity.deletingDevice);
            }
        } else {
            if (msg.getData().containsKey("UUIDHASH31")) {
                int id = msg.getData().getInt("UUIDHASH31");
                updateHomeActivityViews.hideAssociationProgress();
                // The toast names the discovered device when its hash is still mapped and falls
                // back to a generic text when it is not.
                if (DeviceAppearanceManager.mapDiscoveredDevice.get(id) != null) {
                    CustomToast customToast = new CustomToast(context);
                    customToast.showToast("Sorry!",
                            DeviceAppearanceManager.mapDiscoveredDevice.get(id).getTitle() + " can't be added", 1);

                    MeshObjectInstances.mService.cancelTransaction(responseId);
                    MeshObjectInstances.mService.killTransaction(responseId);
                } else {
                    CustomToast customToast = new CustomToast(context);
                    customToast.showToast("Sorry!", "Device can't be added", 0);
                    MeshObjectInstances.mService.cancelTransaction(responseId);
                    MeshObjectInstances.mService.killTransaction(responseId);
                }

            }
        }
    }

    /**
     * Passes the stored next id to the service, as dataSent may have raised it, before asking the
     * service to associate the saved hash, auth and flag.
     */
    public void associateDevice() {
        int nextDeviceId = -1;
        int responseId = -1;
        try {
            NextDeviceRepository ndRepo = new NextDeviceRepository();
            nextDeviceId = ndRepo.getNextDevice().getNextDeviceId();
            CustomLog.print("asso device " + nextDeviceId);
            MeshObjectInstances.mService.setNextDeviceId(nextDeviceId);
            responseId = MeshObjectInstances.mService.associateDevice(DeviceAssociator.uuidHashForAssociation,
                    DeviceAssociator.authForAssociation, DeviceAssociator.boolForAssociation);
            CustomLog.print("nextDeviceId for associaiton in timeout" + ndRepo.getNextDevice());
        } catch (AssociationFailedException e) {
            updateHomeActivityViews.hideAssociationProgress();
            e.printStackTrace();
            CustomToast customToast = new CustomToast(context);
            customToast.showToast("Sorry!", "Device can't be added", 0);
            MeshObjectInstances.mService.cancelTransaction(responseId);
            MeshObjectInstances.mService.killTransaction(responseId);
        }
    }

    /**
     * Success marks the device synced; failure and error show a toast and keep it unsynced.
     */
    @Override
    public void onApiCallSuccess(int reqId, JSONObject res) throws JSONException {
        updateDbAndUi(reqId,true);
    }

    @Override
    public void onApiCallFailure(int reqId, JSONObject res) throws JSONException {
        new CustomToast(context).showToast("Sorry","Could not connect to server ", 0);
        updateDbAndUi(reqId,false);
    }

    @Override
    public void onApiCallError(int reqId, VolleyError res) {
        new CustomToast(context).showToast("Sorry","Could not connect to server ", 0);
        updateDbAndUi(reqId,false);
    }

    /**
     * Acts on the device and repository from the latest deviceAssociated call, and only for reqId
     * 1.
     */
    private void updateDbAndUi(int reqId,boolean isSynced){
        if(reqId == 1){
            device.setIsSynced(isSynced);
            dr.updateDevice(device);
            updateHomeActivityViews.refreshDataset();
        }
    }
}
