/*
 * Reacts to mesh connection state changes by updating the dashboard and starting or stopping the
 * mesh service. The state is read as a string from shared preferences: "connected" pings the
 * selected device, "disconnected" disables the dashboard and tears the service down, and
 * "connecting" binds the service. Binding first creates the MeshHandlerBase singleton, whose
 * constructor builds the ServiceConnection and handler. Unbinding clears the command queues,
 * handler callbacks and those shared instances. A static running flag stops teardown from running
 * twice across observer instances, and the connection icon switches between static and rotating
 * forms to match the state.
 */
package com.solleria.greenhouse.mesh;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.csr.mesh.MeshService;
import com.solleria.greenhouse.ConnectivityHandler.ConnectivityManager;
import com.solleria.greenhouse.R;
import com.solleria.greenhouse.activities.HomeActivity;
import com.solleria.greenhouse.applicationbase.SmartHomeLiteBase;
import com.solleria.greenhouse.commonvalues.CommonTask;
import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.enums.MeshMode;
import com.solleria.greenhouse.fragments.ChannelConfigurationFragment;
import com.solleria.greenhouse.fragments.usagereport.UsageReportFragment;
import com.solleria.greenhouse.interfaces.ConnectionObserver;
import com.solleria.greenhouse.interfaces.UpdateHomeActivityViews;
import com.solleria.greenhouse.utils.ConnectionIconAnimation;
import com.solleria.greenhouse.utils.CustomScrollLayoutManager;

/*This class is notified by the connectivity manager to change the dashboard appearance*/

public class MeshConnectionObserver extends ConnectionIconAnimation implements ConnectionObserver {
    private final int identifier = MeshMode.BLE.getMode();          //identifier
    private GestureDetector gestureDetector;                        //gesture detector
    /**
     * context must be an activity that implements UpdateHomeActivityViews, since it is cast to
     * that type throughout; appContext is used only to bind and unbind the service.
     */
    private Context context, appContext;                                 //context of home activity
    /**
     * Static, so all instances share it; it is set on bind and cleared on unbind.
     */
    private static boolean meshServiceRunning = false;              //set if mesh service is running or not

    public MeshConnectionObserver(Context c, ImageView imageView) {
        // imageview is inherited from ConnectionIconAnimation.
        imageview = imageView;
        appContext = c.getApplicationContext();
        context = c;
    }

    /*Perform action when state changes*/
    @Override
    public void performActionForConnection() {
        ((UpdateHomeActivityViews) context).setTvBle(CommonTask.getMeshSharedPrefValue(context));
        // Any other value, or "connecting" while Bluetooth is off, changes only the label text.
        if (CommonTask.getMeshSharedPrefValue(context).equals("connected"))
            performOnConnectedAction();
        else if (CommonTask.getMeshSharedPrefValue(context).equals("disconnected"))
            performOnDisconnectedAction();
        else if (CommonTask.getMeshSharedPrefValue(context).equals("connecting") && (SmartHomeLiteBase.isBluetoothConnected()))
            performOnConnectingAction();
    }

    /*Set a tap listener for this image*/
    @Override
    public void setImageTapListener() {
        imageview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // setGestureDetector must be called before the first touch, since this
                // dereferences gestureDetector.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    //set the gesture detector
    @Override
    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    //Remove the tap listener
    @Override
    public void removeImageTapListener() {
        imageview.setOnTouchListener(null);
    }

    /*Set the icon image according to the different connectivity modes*/
    @Override
    public void setImageForConnection() {
        // An unknown value leaves the icon unchanged.
        if (CommonTask.getMeshSharedPrefValue(context).equals("connected"))
            stopRotatingAnimationAndSetIcon(R.mipmap.connection_icon_mesh);
        else if (CommonTask.getMeshSharedPrefValue(context).equals("disconnected"))
            stopRotatingAnimationAndSetIcon(R.mipmap.disconnected_icon);
        else if (CommonTask.getMeshSharedPrefValue(context).equals("connecting"))
            startRotatingAnimationAndSetIcon(R.mipmap.disconnected_icon);

    }


    /*Returns the identifier type*/
    @Override
    public int getIdentifier() {
        return identifier;
    }


    /*Action performed when connection is successful*/
    private void performOnConnectedAction() {
        // When MQTT is already connected, only the icon is updated here.
        if (HomeActivity.inDashBoard && !ConnectivityManager.isMqttConnected) {
            ((UpdateHomeActivityViews) context).enableHomeActivityButtons();
            CustomLog.print("xCmd xy ping after connected");
            HomeActivity.customScrollLayoutManager.ping(((HomeActivity) context).SELECTED_DEVICE_POSITION);
            // The pinged position is stored as the previous one.
            CustomScrollLayoutManager.previousPosition = ((HomeActivity) context).SELECTED_DEVICE_POSITION;
        }
        stopRotatingAnimationAndSetIcon(R.mipmap.connection_icon_mesh);
    }

    /*Disable home activity when mesh service disconnects*/
    private void performOnDisconnectedAction() {
        if (HomeActivity.inDashBoard) {
            ((UpdateHomeActivityViews) context).disableHomeActivityButtons();
            refreshHomeActivityView();
        }
        stopRotatingAnimationAndSetIcon(R.mipmap.disconnected_icon);
        CommonTask.setDefaultLoadStatusPreviousPosition();
        // Teardown happens only if the service is running and this class bound it.
        turnOffMeshService();
    }

    /*Start mesh service when connecting*/
    private void performOnConnectingAction() {
        turnOnMeshService();
        if (HomeActivity.inDashBoard) {
            ((UpdateHomeActivityViews) context).disableHomeActivityButtons();
            refreshHomeActivityView();
        }
        startRotatingAnimationAndSetIcon(R.mipmap.disconnected_icon);

    }

    /*Turn on mesh service*/
    private void turnOnMeshService() {

        // This must run before binding, because the singleton's constructor creates
        // mServiceConnection, which would otherwise be null when passed to bindService.
        MeshHandlerBase.getInstance(context);       //Set base instance
        meshServiceRunning = true;

        Intent bindIntent = new Intent(context, MeshService.class);
        // The result is discarded, so this call does not gate binding.
        CommonTask.isMyServiceRunning(MeshService.class, context);
        // Binding uses the application context, matching the unbindService call in
        // turnOffMeshService.
        appContext.bindService(bindIntent, MeshObjectInstances.mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /*Disconnect mesh service*/
    private boolean turnOffMeshService() {
        // Clearing meshServiceRunning below means a second call skips the unbind even if the
        // service still reports as running.
        if (CommonTask.isMyServiceRunning(MeshService.class, context) && meshServiceRunning) {
            meshServiceRunning = false;
            appContext.unbindService(MeshObjectInstances.mServiceConnection);
            // Disconnects the bridge and nulls every shared mesh instance, so the next
            // turnOnMeshService rebuilds them from scratch.
            releaseServiceInstances();

            try {
                // Each fragment callback is told to exit once and then cleared, so a later
                // disconnect does not call it again.
                if (ChannelConfigurationFragment.onBridgeDisconnected != null) {
                    ChannelConfigurationFragment.onBridgeDisconnected.exitActivity();
                    ChannelConfigurationFragment.onBridgeDisconnected = null;
                }
                if (UsageReportFragment.onBridgeDisconnected != null) {
                    UsageReportFragment.onBridgeDisconnected.exitActivity();
                    UsageReportFragment.onBridgeDisconnected = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((UpdateHomeActivityViews) context).hideAssociationProgress();
            ((UpdateHomeActivityViews) context).hideLoadRequestProgress();
        }
        // Always false.
        return false;
    }

    /*Release mesh object instances*/
    private void releaseServiceInstances() {

        if (BridgeConnector.isBridgeConnected) MeshObjectInstances.mService.disconnectBridge();
        // Clearing both lists discards commands still waiting to be sent or still awaiting
        // replies.
        CommonTask.commandSendingQueue.clear();
        CommonTask.pendingCommandList.clear();

        MeshObjectInstances.mMeshHandler.removeCallbacks(MeshObjectInstances.commandSendingRunnable);
        MeshObjectInstances.mMeshHandler.removeCallbacks(MeshObjectInstances.bridgeConnector.connectTimeout);
        // Removing all callbacks and messages ensures nothing still posted to this handler runs
        // after teardown.
        MeshObjectInstances.mMeshHandler.removeCallbacksAndMessages(null);
        MeshObjectInstances.bridgeConnector.stopSearching();
        // Detaching first leaves the service with no reference to the handler that is about to be
        // discarded.
        if (MeshObjectInstances.mService != null) MeshObjectInstances.mService.setHandler(null);

        // Must come last, since every line above dereferences these instances.
        MeshHandlerBase.setMeshInstancesNull();
    }

   /*Refresh home activity view*/
    private void refreshHomeActivityView() {
        // A NullPointerException from the refresh is printed and ignored.
        try {
            ((UpdateHomeActivityViews) context).refreshDataset();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
