/*
 * Handles bridge connect and disconnect events from mesh service messages, keeping the shared
 * connection flags, the stored mesh state and the command-sending loop in step. leConnected
 * records the peer address and connection count, runs onBridgeConnected and cancels the
 * connector's retry timeout. onBridgeConnected sets the flags, enables discovery, clears stale
 * pending commands, starts the send loop, and queues gateway-IP and ping commands. leDisconnected
 * stops the loop, empties both command lists and refreshes the views. The constructor's context
 * must implement UpdateHomeActivityViews.
 */
package com.solleria.greenhouse.mesh;

import android.content.Context;
import android.os.Message;

import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.activities.CommandTest;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.api.GatewayApi;
import com.solleria.greenhouse.api.PingApi;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.commonvalues.LoggedInUser;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.entities.database.Device;
import com.solleria.greenhouse.enums.DeviceType;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.repositories.DeviceRepository;

import java.util.List;

public class ConnectionFeedback {
    Context context;
    UpdateHomeActivityViews updateHomeActivityViews;
    private int threshold = 1;

    public ConnectionFeedback(Context con){
        this.context=con;
        this.updateHomeActivityViews = (UpdateHomeActivityViews)con;
    }


    public void leConnected(Message msg) {

        if (MeshObjectInstances.mMeshHandler != null) {
            // The address and connection count come from the message bundle keys "DEVICEADDRESS"
            // and "NUMCONNECTIONS".
            CommandTest.address = msg.getData().getString("DEVICEADDRESS");
            CommandTest.noOfdevice = msg.getData().getInt("NUMCONNECTIONS");
            onBridgeConnected();
            CommonTask.changeMeshState(context,"connected");

            // Removing the timeout stops the connector from starting another attempt while a
            // bridge is connected.
            MeshObjectInstances.mMeshHandler.removeCallbacks(MeshObjectInstances.bridgeConnector.connectTimeout);

        }
    }

    public void leDisconnected(Message msg) {
        BridgeConnector.isBridgeConnected = false;
        // The cleanup runs only when Bluetooth is on and the handler exists; the view updates
        // below run every time.
        if (SmartHomeLiteBase.isBluetoothOn && MeshObjectInstances.mMeshHandler != null) {
            MeshObjectInstances.mMeshHandler.removeCallbacks(MeshObjectInstances.bridgeConnector.connectTimeout);
            MeshObjectInstances.mMeshHandler.removeCallbacks(MeshObjectInstances.commandSendingRunnable);
            CommonTask.commandSendingQueue.clear();
            CommonTask.pendingCommandList.clear();
            CommonTask.changeMeshState(context,"disconnected");
            // The state is written twice, so the value left stored is "connecting".
            CommonTask.changeMeshState(context,"connecting");
        }
        updateHomeActivityViews.hideLoadRequestProgress();
        updateHomeActivityViews.hideAssociationProgress();
        updateHomeActivityViews.refreshDataset();
        LoggedInUser.isUserInHome = false;
        CustomLog.print("switchcase le disconnected");
    }

    public void leDisconnectedComplete() {
        BridgeConnector.isBridgeConnected = false;
        LoggedInUser.isUserInHome = false;
        CommonTask.changeMeshState(context,"disconnected");
        CustomLog.print("switchcase le disconnected complete");

    }

    private void onBridgeConnected() {
        BridgeConnector.isBridgeConnected = true;
        setIsUserInHome();
        setDeviceDiscovery();
        // Pending entries from the earlier link carry old timestamps and would otherwise be
        // retried as soon as the loop starts.
        CommonTask.pendingCommandList.clear();
        startPeriodicTransmit();
        getIpFromGatewayIfItChanged();
        pingDeletedDevices();

    }

    private void setIsUserInHome() {
        try{
            // Any exception, for example when no connect attempt has set the bridge device, is
            // caught and leaves isUserInHome unchanged.
            boolean result = new DeviceRepository().isDeviceInDb(MeshObjectInstances.bridgeConnector.bridgeDeviceUsedForConnectingBridge.getAddress());
            if(result){
                LoggedInUser.isUserInHome = true;

            }
        }catch (Exception e){

        }

    }

    private void getIpFromGatewayIfItChanged() {
        if(LoggedInUser.isDefaultRouterExist){
            Device device = new DeviceRepository().getRouterOfDefaultHome();
            if(device!=null && device.getDeviceType() == DeviceType.SMART_GATEWAY.getDeviceType()){
                // The IP request is sent only when the default home's router is a smart gateway
                // and the connectivity handler says the command should be sent.
                if(ConnectivityManager.getInstance().getConnectivityHandler().isShouldGateWayIpCommandSend()){
                    int[] data = GatewayApi.getGatewayIpCommand(device.getFirmwareVersion());
                    MeshCommandSender.sendCommand(device.getDeviceId(),data,true);
                }
            }

        }
    }

    private void pingDeletedDevices() {
        List<Device> deviceList = new DeviceRepository().getDeletedDevices();
        for (Device device : deviceList){
            int[] data = PingApi.getPingCommand(device.getFirmwareVersion());
            // With several deleted devices, only the request id from the last ping is kept.
            HomeActivity.reqIdForDeleteDevice =  MeshCommandSender.sendCommand(device.getDeviceId(),data,true);
        }
    }


    private void setDeviceDiscovery() {

        if (MeshObjectInstances.mService != null) {
            MeshObjectInstances.mService.setDeviceDiscoveryFilterEnabled(true);
            MeshObjectInstances.mService.setContinuousLeScanEnabled(true);
        }
    }


    private void startPeriodicTransmit() {

        if (MeshObjectInstances.mMeshHandler != null) {
            MeshObjectInstances.mMeshHandler.postDelayed(MeshObjectInstances.commandSendingRunnable
                    , CommonTask.COMMAND_SEND_DELAY);
        }
    }
}
