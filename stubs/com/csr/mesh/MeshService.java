// Stand-in for the CSR mesh library's MeshService: a bound Service linking the app to the simulated
// mesh in stubs.mesh.SimulatedMesh. It connects to a bridge that is in range, shows unassociated
// devices to discovery, associates them, carries frames to the devices and hands their answers to the
// app's Handler as the numbered messages and Bundle keys the app reads (MeshHandlerBase.MeshHandler).
// Answers arrive later on the main looper, as a radio's would (SimulatedMesh.replyDelayMs, timeoutMs).
package com.csr.mesh;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.mesh.SimulatedMesh;

public class MeshService extends Service {

    private static final int LE_CONNECTED = 1;
    private static final int LE_DISCONNECTED = 2;
    private static final int LE_DISCONNECT_COMPLETE = 3;
    private static final int DEVICE_APPEARANCE = 100;
    private static final int DEVICE_DISCOVERED = 101;
    private static final int DEVICE_ASSOCIATED = 102;
    private static final int TIMEOUT = 201;
    private static final int DATA_SENT = 213;
    private static final int RECEIVE_STREAM_DATA = 214;
    private static final int RECEIVE_BLOCK_DATA = 215;
    private static final int RECEIVE_STREAM_DATA_END = 216;
    private static final int ASSOCIATING_DEVICE = 217;
    private static final int TRANSACTION_CANCELLED = 225;

    /** Bytes a stream answer carries per message 214. */
    private static final int STREAM_CHUNK = 8;

    private static MeshService current;

    private final IBinder binder = new LocalBinder();
    private final Handler clock = new Handler(Looper.getMainLooper());
    /** Associations in progress: mesh request id -> uuid hash. */
    private final Map<Integer, Integer> associations = new HashMap<>();
    private Handler appHandler;
    private boolean listening;
    private boolean discoveryFilter;
    private boolean continuousScan;
    private String networkPassPhrase;
    private int nextDeviceId;
    private String bridgeAddress;
    private int lastRequestId;

    public class LocalBinder extends Binder {
        public MeshService getService() {
            return MeshService.this;
        }
    }

    /** The running service, or null when none has been created. */
    public static MeshService current() {
        return current;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        current = this;
    }

    @Override
    public void onDestroy() {
        if (current == this) current = null;
        clock.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setHandler(Handler handler) {
        appHandler = handler;
    }

    /** While not listening, nothing the devices send reaches the app. */
    public void setMeshListeningMode(boolean listen, boolean scan) {
        listening = listen;
    }

    public void setNetworkPassPhrase(String passPhrase) {
        networkPassPhrase = passPhrase;
    }

    public void setNextDeviceId(int deviceId) {
        nextDeviceId = deviceId;
    }

    public void setDeviceDiscoveryFilterEnabled(boolean enabled) {
        discoveryFilter = enabled;
        showUnassociatedDevices();
    }

    public void setContinuousLeScanEnabled(boolean enabled) {
        continuousScan = enabled;
        showUnassociatedDevices();
    }

    /** Connects when a device with this address is in range; otherwise no message comes. */
    public void connectBridge(BluetoothDevice device) {
        SimulatedMesh.Device node = SimulatedMesh.byMac(device.getAddress());
        if (node == null) return;
        bridgeAddress = node.getMac();
        Bundle data = new Bundle();
        data.putString("DEVICEADDRESS", device.getAddress());
        data.putInt("NUMCONNECTIONS", 1);
        post(LE_CONNECTED, data, SimulatedMesh.replyDelayMs);
    }

    public void disconnectBridge() {
        if (bridgeAddress == null) return;
        bridgeAddress = null;
        post(LE_DISCONNECT_COMPLETE, new Bundle(), SimulatedMesh.replyDelayMs);
    }

    /**
     * Starts associating the unassociated device with this uuid hash under the id given by
     * setNextDeviceId: progress (217), then 102; or 201 with the hash when no such device answers.
     */
    public int associateDevice(int uuidHash, long authCode, boolean useAuth) {
        if (bridgeAddress == null) throw new AssociationFailedException("No bridge connected");
        final int requestId = ++lastRequestId;
        final int hash = uuidHash;
        final SimulatedMesh.Device node = SimulatedMesh.byUuidHash(uuidHash);
        if (node == null || node.isAssociated()) {
            Bundle data = new Bundle();
            data.putInt("EXPECTEDMESSAGE", DEVICE_ASSOCIATED);
            data.putInt("MESHREQUESTID", requestId);
            data.putInt("UUIDHASH31", uuidHash);
            post(TIMEOUT, data, SimulatedMesh.timeoutMs);
            return requestId;
        }
        associations.put(requestId, uuidHash);
        for (int step = 1; step <= 4; step++) {
            Bundle progress = new Bundle();
            progress.putInt("PROGRESSINFO", step * 25);
            post(ASSOCIATING_DEVICE, progress, step * SimulatedMesh.replyDelayMs);
        }
        final int deviceId = nextDeviceId;
        final String key = networkPassPhrase;
        clock.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (associations.remove(requestId) == null) return;    // cancelled meanwhile
                node.associate(deviceId, key);
                Bundle data = new Bundle();
                data.putInt("UUIDHASH31", hash);
                data.putInt("DEVICEID", deviceId);
                deliver(DEVICE_ASSOCIATED, data);
            }
        }, 5L * SimulatedMesh.replyDelayMs);
        return requestId;
    }

    public void cancelTransaction(int requestId) {
        if (associations.remove(requestId) != null) post(TRANSACTION_CANCELLED, new Bundle(), 0);
    }

    public void killTransaction(int requestId) {
        associations.remove(requestId);
    }

    /** DataModelApi.sendData: the frame goes through the bridge to the device with this id. */
    int sendData(int deviceId, byte[] data, boolean acknowledged) {
        int requestId = ++lastRequestId;
        SimulatedMesh.Device node = reachable(deviceId);
        if (node != null) {
            if (acknowledged) {
                Bundle ack = new Bundle();
                ack.putInt("DEVICEID", deviceId);
                ack.putInt("MESHREQUESTID", requestId);
                ack.putByteArray("DATA", data.clone());
                post(DATA_SENT, ack, SimulatedMesh.replyDelayMs);
            }
            for (byte[] answer : node.receive(data)) toApp(deviceId, answer, requestId);
        } else if (acknowledged) {
            Bundle timeout = new Bundle();
            timeout.putInt("EXPECTEDMESSAGE", DATA_SENT);
            timeout.putInt("MESHREQUESTID", requestId);
            post(TIMEOUT, timeout, SimulatedMesh.timeoutMs);
        }
        return requestId;
    }

    /** ConfigModelApi.resetDevice: the device forgets its network and advertises again. */
    void resetDevice(int deviceId) {
        SimulatedMesh.Device node = reachable(deviceId);
        if (node == null) return;
        node.factoryReset();
        showUnassociatedDevice(node);
    }

    /** A device on this network sends a frame of its own accord (not as an answer). */
    public void deviceSends(SimulatedMesh.Device node, byte[] frame) {
        if (node.isAssociated() && node.isOnNetwork(networkPassPhrase)) toApp(node.getDeviceId(), frame, 0);
    }

    /** Frames of 10 bytes come as block data (215), longer ones as a stream (214..., 216). */
    private void toApp(int deviceId, byte[] frame, int requestId) {
        if (!listening || bridgeAddress == null) return;
        if (frame.length == 10) {
            Bundle block = new Bundle();
            block.putInt("DEVICEID", deviceId);
            block.putByteArray("DATA", frame);
            block.putInt("MESHREQUESTID", requestId);
            post(RECEIVE_BLOCK_DATA, block, SimulatedMesh.replyDelayMs);
            return;
        }
        for (int offset = 0; offset < frame.length; offset += STREAM_CHUNK) {
            Bundle chunk = new Bundle();
            chunk.putInt("DEVICEID", deviceId);
            chunk.putByteArray("DATA", Arrays.copyOfRange(frame, offset, Math.min(frame.length, offset + STREAM_CHUNK)));
            chunk.putInt("DATASQN", offset);
            post(RECEIVE_STREAM_DATA, chunk, SimulatedMesh.replyDelayMs);
        }
        Bundle end = new Bundle();
        end.putInt("DEVICEID", deviceId);
        end.putInt("DATALENGTH", frame.length);
        end.putInt("MESHREQUESTID", requestId);
        post(RECEIVE_STREAM_DATA_END, end, SimulatedMesh.replyDelayMs);
    }

    /** A device came into range: shown to discovery when unassociated. */
    public void deviceInRange(SimulatedMesh.Device node) {
        if (!node.isAssociated()) showUnassociatedDevice(node);
    }

    /** A device went out of range: losing the bridge drops the link. */
    public void deviceOutOfRange(SimulatedMesh.Device node) {
        if (node.getMac().equalsIgnoreCase(String.valueOf(bridgeAddress))) {
            bridgeAddress = null;
            post(LE_DISCONNECTED, new Bundle(), SimulatedMesh.replyDelayMs);
        }
    }

    /** A device with this id that is in range and on this network, while a bridge is connected. */
    private SimulatedMesh.Device reachable(int deviceId) {
        if (bridgeAddress == null) return null;
        SimulatedMesh.Device node = SimulatedMesh.byDeviceId(deviceId);
        return node != null && node.isOnNetwork(networkPassPhrase) ? node : null;
    }

    private void showUnassociatedDevices() {
        List<SimulatedMesh.Device> inRange = SimulatedMesh.devices();
        for (SimulatedMesh.Device node : inRange) {
            if (!node.isAssociated()) showUnassociatedDevice(node);
        }
    }

    private void showUnassociatedDevice(SimulatedMesh.Device node) {
        if (bridgeAddress == null || !discoveryFilter || !continuousScan) return;
        Bundle appearance = new Bundle();
        appearance.putString("SHORTNAME", node.getShortName() + "-" + node.getFirmware());
        appearance.putInt("UUIDHASH31", node.getUuidHash());
        post(DEVICE_APPEARANCE, appearance, SimulatedMesh.replyDelayMs);
        Bundle discovered = new Bundle();
        discovered.putParcelable("UUID", new ParcelUuid(node.getUuid()));
        post(DEVICE_DISCOVERED, discovered, SimulatedMesh.replyDelayMs);
    }

    private void post(final int what, final Bundle data, long delayMs) {
        clock.postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(what, data);
            }
        }, delayMs);
    }

    private void deliver(int what, Bundle data) {
        if (appHandler == null) return;
        Message message = appHandler.obtainMessage(what);
        message.setData(data);
        appHandler.sendMessage(message);
    }
}
