/*
 * Stand-in for an ESP Wi-Fi device (AC controller "SMWFAC", light controller "SMWFLC", light
 * sensor "SMWFLS", blind "SMWFCC"), run in-process on this machine:
 * - provisioning: listens for the ESP-Touch packets on UDP <ip>:7001, reads the Wi-Fi SSID and
 *   password from the packet lengths (guide lengths 0x303..0x300, then per data byte a packet of
 *   length 0x200 + index and one of length 0x100 + value) and answers the sender on port 18266
 *   with [checksum, its MAC (6), its IPv4 (4)];
 * - HTTP on <ip>:<port> (default 127.0.0.1:80): /config?command=device_cfg|mqtt|device_list, GET
 *   returns the stored JSON, POST stores the body and returns the result;
 * - MQTT, once it has broker settings: an AC controller listens on
 *   sh/command/<shMac>/sensors/wifi/esp/<hexId>/command_ac (frames [lenHi, lenLo, type, mac x6,
 *   payload..., XOR]: type 2 = status request, answered on .../esp_status with the status JSON below; type 1 =
 *   an IR code, which it "sends" (kept in getIrCodesSent())), and publishes a code learned from a
 *   remote on sh/feedback/<shMac>/sensors/wifi/esp/<hexId>/command_ac; light controller, sensor
 *   and blind publish {"IP":ip,"sensor_info":{"live":true}} on sh/<shMac>/sensors/wifi/<hexId>/status
 *   when connected, the sensor its lux
 *   readings on .../lightSensor/indoor/data and .../outdoor/data.
 */
package stubs.esp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EspDevice {
    public static final String AC_CONTROLLER = "SMWFAC-01";
    public static final String LIGHT_CONTROLLER = "SMWFLC-01";
    public static final String LIGHT_SENSOR = "SMWFLS-01";
    public static final String BLIND = "SMWFCC-01";

    private static final int PROVISIONING_PORT = 7001;
    private static final int ANSWER_PORT = 18266;
    private static final int[] GUIDE = {0x303, 0x302, 0x301, 0x300};

    private final String ip;
    private final int httpPort;
    private final String mac;
    private final String type;
    private final JsonObject deviceCfg = new JsonObject();
    private JsonObject mqttCfg;
    private JsonObject deviceList;
    private String ssid;
    private String password;
    private final List<byte[]> irCodesSent = new ArrayList<>();

    private volatile boolean started;
    private HttpServer httpServer;
    private DatagramSocket provisioningSocket;
    private MqttAsyncClient mqttClient;

    /**
     * @param strId the device id in hex, as the device reports it
     * @param mac   the device's own MAC, "aa:bb:cc:dd:ee:ff"
     * @param type  AC_CONTROLLER, LIGHT_CONTROLLER, LIGHT_SENSOR or BLIND
     */
    public EspDevice(String strId, String mac, String type) {
        this(strId, mac, type, "127.0.0.1", 80);
    }

    public EspDevice(String strId, String mac, String type, String ip, int httpPort) {
        this.ip = ip;
        this.httpPort = httpPort;
        this.mac = mac;
        this.type = type;
        deviceCfg.addProperty("strId", strId);
        deviceCfg.addProperty("shMac", mac);
        deviceCfg.addProperty("type_device", type);
        deviceCfg.addProperty("name_device", type.split("-")[0] + " " + strId);
        deviceCfg.addProperty("com_mode_device", "1");
        deviceCfg.addProperty("local_ip", ip);
    }

    public synchronized void start() throws IOException {
        started = true;
        provisioningSocket = new DatagramSocket(new InetSocketAddress(ip, PROVISIONING_PORT));
        Thread provisioning = new Thread(new Runnable() {
            @Override
            public void run() {
                listenForProvisioning();
            }
        }, "esp-provisioning");
        provisioning.setDaemon(true);
        provisioning.start();
        httpServer = HttpServer.create(new InetSocketAddress(ip, httpPort), 0);
        httpServer.createContext("/config", this::handleConfig);
        httpServer.start();
        connectMqtt();
    }

    public synchronized void stop() {
        started = false;
        if (provisioningSocket != null) {
            provisioningSocket.close();
        }
        if (httpServer != null) {
            httpServer.stop(0);
        }
        disconnectMqtt();
    }

    /**
     * Broker settings as if the app had posted them before (a device added earlier).
     */
    public synchronized void setMqtt(String host, int port, String user, String pass) {
        JsonObject cfg = new JsonObject();
        cfg.addProperty("host_mqtt", host);
        cfg.addProperty("port_mqtt", port);
        cfg.addProperty("user_mqtt", user);
        cfg.addProperty("pass_mqtt", pass);
        cfg.addProperty("ssl_mqtt", "0");
        mqttCfg = cfg;
        if (started) {
            connectMqtt();
        }
    }

    /**
     * The MAC used in the topics (the home router's once the app has posted it).
     */
    public synchronized void setShMac(String shMac) {
        deviceCfg.addProperty("shMac", shMac);
    }

    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized JsonObject getDeviceCfg() {
        return deviceCfg.deepCopy();
    }

    public synchronized JsonObject getMqttCfg() {
        return mqttCfg == null ? null : mqttCfg.deepCopy();
    }

    public synchronized JsonObject getDeviceList() {
        return deviceList == null ? null : deviceList.deepCopy();
    }

    public synchronized boolean isMqttConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    public synchronized List<byte[]> getIrCodesSent() {
        return new ArrayList<>(irCodesSent);
    }

    /**
     * A remote pointed at the AC controller: the code it read is published for the app's training
     * mode.
     */
    public void learnIrCode(byte[] code) throws MqttException {
        publish(espTopic("sh/feedback/", "command_ac"), frame((byte) 1, code));
    }

    /**
     * A light sensor's readings, in lux.
     */
    public void setLux(int indoor, int outdoor) throws MqttException {
        publish(wifiTopic("lightSensor/indoor/data"), String.valueOf(indoor).getBytes(StandardCharsets.UTF_8));
        publish(wifiTopic("lightSensor/outdoor/data"), String.valueOf(outdoor).getBytes(StandardCharsets.UTF_8));
    }

    // ---- provisioning

    private void listenForProvisioning() {
        byte[] buffer = new byte[2048];
        int guideStep = 0;
        boolean locked = false;
        int index = -1;
        int[] data = new int[256];
        boolean[] have = new boolean[256];
        while (started) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                provisioningSocket.receive(packet);
            } catch (IOException e) {
                return;
            }
            int length = packet.getLength();
            if (length >= GUIDE[3] && length <= GUIDE[0]) {
                guideStep = length == GUIDE[guideStep] ? guideStep + 1 : (length == GUIDE[0] ? 1 : 0);
                if (guideStep == GUIDE.length) {
                    locked = true;
                    guideStep = 0;
                }
            } else if (locked && length >= 0x200 && length < 0x300) {
                index = length - 0x200;
            } else if (locked && length >= 0x100 && length < 0x200 && index >= 0) {
                data[index] = length - 0x100;
                have[index] = true;
                index = -1;
                if (isComplete(data, have)) {
                    acceptProvisioning(data, packet.getAddress());
                    Arrays.fill(have, false);
                }
            }
        }
    }

    private boolean isComplete(int[] data, boolean[] have) {
        if (!have[0] || data[0] < 14) {
            return false;
        }
        int checksum = 0;
        for (int i = 0; i < data[0]; i++) {
            if (!have[i]) {
                return false;
            }
            if (i < data[0] - 1) {
                checksum ^= data[i];
            }
        }
        return checksum == data[data[0] - 1] && 3 + data[1] + data[2] + 11 == data[0];
    }

    /**
     * On the loopback the sender of the packets is the phone, so the answer goes there.
     */
    private void acceptProvisioning(int[] data, InetAddress phone) {
        byte[] ssidBytes = new byte[data[1]];
        byte[] passwordBytes = new byte[data[2]];
        for (int i = 0; i < ssidBytes.length; i++) {
            ssidBytes[i] = (byte) data[3 + i];
        }
        for (int i = 0; i < passwordBytes.length; i++) {
            passwordBytes[i] = (byte) data[3 + ssidBytes.length + i];
        }
        synchronized (this) {
            ssid = new String(ssidBytes, StandardCharsets.UTF_8);
            password = new String(passwordBytes, StandardCharsets.UTF_8);
        }
        byte[] answer = new byte[11];
        answer[0] = (byte) data[data[0] - 1];
        System.arraycopy(macBytes(), 0, answer, 1, 6);
        try {
            System.arraycopy(InetAddress.getByName(ip).getAddress(), 0, answer, 7, 4);
            provisioningSocket.send(new DatagramPacket(answer, answer.length, phone, ANSWER_PORT));
        } catch (IOException e) {
            // the phone stopped listening
        }
    }

    // ---- HTTP

    private void handleConfig(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String command = query != null && query.startsWith("command=") ? query.substring("command=".length()) : "";
        boolean post = "POST".equals(exchange.getRequestMethod());
        JsonObject body = post ? JsonParser.parseString(readBody(exchange.getRequestBody())).getAsJsonObject() : null;
        JsonObject reply;
        boolean reconnect = false;
        synchronized (this) {
            if (command.equals("device_cfg")) {
                if (post) {
                    // id, MAC, type and address are the device's own; the app sets name, home MAC and mode
                    copy(body, deviceCfg, "shMac", "name_device", "com_mode_device");
                    reconnect = mqttCfg != null;
                }
                reply = new JsonObject();
                reply.add("DeviceCfgInfo", deviceCfg.deepCopy());
            } else if (command.equals("mqtt")) {
                if (post) {
                    mqttCfg = body;
                    reconnect = true;
                }
                reply = mqttCfg == null ? new JsonObject() : mqttCfg.deepCopy();
            } else if (command.equals("device_list")) {
                if (post) {
                    deviceList = body;
                }
                reply = deviceList == null ? emptyDeviceList() : deviceList.deepCopy();
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        if (reconnect) {
            connectMqtt();
        }
    }

    private static JsonObject emptyDeviceList() {
        JsonObject list = new JsonObject();
        list.add("dimmer_list", new com.google.gson.JsonArray());
        list.add("light_sensor_list", new com.google.gson.JsonArray());
        list.add("curtain_list", new com.google.gson.JsonArray());
        return list;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key));
            }
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    // ---- MQTT

    private synchronized void connectMqtt() {
        disconnectMqtt();
        if (!started || mqttCfg == null) {
            return;
        }
        String uri = "tcp://" + mqttCfg.get("host_mqtt").getAsString() + ":" + mqttCfg.get("port_mqtt").getAsInt();
        final MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setAutomaticReconnect(true);
        if (mqttCfg.has("user_mqtt") && !mqttCfg.get("user_mqtt").isJsonNull()) {
            options.setUserName(mqttCfg.get("user_mqtt").getAsString());
        }
        if (mqttCfg.has("pass_mqtt") && !mqttCfg.get("pass_mqtt").isJsonNull()) {
            options.setPassword(mqttCfg.get("pass_mqtt").getAsString().toCharArray());
        }
        try {
            final MqttAsyncClient client = new MqttAsyncClient(uri, "esp-" + deviceCfg.get("strId").getAsString(), new MemoryPersistence());
            client.setCallback(new DeviceCallback());
            mqttClient = client;
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    retryLater(client);
                }
            });
        } catch (MqttException e) {
            mqttClient = null;
        }
    }

    /**
     * The first connection is tried again every second until the broker answers (later losses are
     * handled by the client's automatic reconnect).
     */
    private void retryLater(final MqttAsyncClient client) {
        Thread retry = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (EspDevice.this) {
                    if (started && mqttClient == client) {
                        connectMqtt();
                    }
                }
            }
        }, "esp-mqtt-retry");
        retry.setDaemon(true);
        retry.start();
    }

    private synchronized void disconnectMqtt() {
        if (mqttClient == null) {
            return;
        }
        try {
            if (mqttClient.isConnected()) {
                mqttClient.disconnectForcibly(0, 1000);
            }
            mqttClient.close(true);
        } catch (MqttException e) {
            // already gone
        }
        mqttClient = null;
    }

    private class DeviceCallback implements MqttCallbackExtended {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            try {
                if (type.startsWith("SMWFAC")) {
                    connectedClient().subscribe(espTopic("sh/command/", "command_ac"), 2);
                    publishStatus();
                } else {
                    publish(wifiTopic("status"), statusJson());
                }
            } catch (MqttException e) {
                // lost again: the next connectComplete repeats this
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws MqttException {
            byte[] frame = message.getPayload();
            if (!isValidFrame(frame)) {
                return;
            }
            if (frame[2] == 2) {
                publishStatus();
            } else if (frame[2] == 1) {
                synchronized (EspDevice.this) {
                    irCodesSent.add(Arrays.copyOfRange(frame, 9, frame.length - 1));
                }
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    }

    private void publishStatus() throws MqttException {
        publish(espTopic("sh/feedback/", "esp_status"), statusJson());
    }

    private byte[] statusJson() {
        JsonObject status = new JsonObject();
        status.addProperty("IP", ip);
        JsonObject sensorInfo = new JsonObject();
        sensorInfo.addProperty("live", true);
        status.add("sensor_info", sensorInfo);
        return status.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void publish(String topic, byte[] payload) throws MqttException {
        connectedClient().publish(topic, payload, 2, false);
    }

    private synchronized MqttAsyncClient connectedClient() throws MqttException {
        if (mqttClient == null || !mqttClient.isConnected()) {
            throw new MqttException(MqttException.REASON_CODE_CLIENT_NOT_CONNECTED);
        }
        return mqttClient;
    }

    // ---- topics and frames

    private synchronized String hexId() {
        return Integer.toHexString(Integer.parseInt(deviceCfg.get("strId").getAsString(), 16));
    }

    private synchronized String espTopic(String prefix, String leaf) {
        return prefix + deviceCfg.get("shMac").getAsString() + "/sensors/wifi/esp/" + hexId() + "/" + leaf;
    }

    private synchronized String wifiTopic(String leaf) {
        return "sh/" + deviceCfg.get("shMac").getAsString() + "/sensors/wifi/" + hexId() + "/" + leaf;
    }

    private byte[] macBytes() {
        String[] parts = mac.split(":");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private byte[] frame(byte frameType, byte[] payload) {
        byte[] frame = new byte[payload.length + 10];
        frame[0] = (byte) (frame.length >> 8);
        frame[1] = (byte) frame.length;
        frame[2] = frameType;
        System.arraycopy(macBytes(), 0, frame, 3, 6);
        System.arraycopy(payload, 0, frame, 9, payload.length);
        byte xor = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            xor ^= frame[i];
        }
        frame[frame.length - 1] = xor;
        return frame;
    }

    private static boolean isValidFrame(byte[] frame) {
        if (frame.length < 10 || (((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF)) != frame.length) {
            return false;
        }
        byte xor = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            xor ^= frame[i];
        }
        return xor == frame[frame.length - 1];
    }
}
