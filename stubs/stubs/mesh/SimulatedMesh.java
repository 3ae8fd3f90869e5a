// Stand-in for the mesh devices around the phone (used by the com.csr.mesh stand-in): a registry of
// devices a run puts in range, each keeping the state of its type and answering the app's frames as that
// device does. Frame layout, from the app's encoders (api/*Api) and decoders (mesh/HandlerFunctions):
// request [version|1, command, channel (bit 7 = no answer wanted), d0..d4, request id, 0xFF];
// answer  [version|1, command + 1, ..., request id, 0xFF]; a frame a device sends of its own accord has
// direction bit 0 of byte 0 clear. Streams (34 bytes or more) carry status tables and router info.
//
// A run:  SimulatedMesh.Device sw = SimulatedMesh.add("SMSW6G", "01", uuid, "A4:0B:00:1F:22:9C");
//         (the bridge BridgeFinder finds is any device in range: its LE advert is bridgeAdvert()),
//         SimulatedMesh.add("SMRWTR", "02", uuid2, mac2).setInfo(json) for a router's info stream,
//         SimulatedMesh.add(...).onNetwork(0x8001, passPhrase) for a device associated before the run.
package stubs.mesh;

import android.os.SystemClock;

import com.csr.mesh.MeshService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class SimulatedMesh {

    /** Delay of every answer, and of an acknowledgement that did not come. */
    public static int replyDelayMs = 100;
    public static int timeoutMs = 3000;

    private static final List<Device> inRange = new ArrayList<>();

    private SimulatedMesh() {
    }

    /** Puts an unassociated device in range; shortName as "SMSW6G", firmware as "01". */
    public static Device add(String shortName, String firmware, UUID uuid, String mac) {
        Device node = new Device(shortName, firmware, uuid, mac);
        inRange.add(node);
        MeshService service = MeshService.current();
        if (service != null) service.deviceInRange(node);
        return node;
    }

    /** Takes a device out of range (a bridge going out of range drops the link). */
    public static void remove(Device node) {
        inRange.remove(node);
        MeshService service = MeshService.current();
        if (service != null) service.deviceOutOfRange(node);
    }

    /** Empties the mesh without any message, for the start of a run. */
    public static void clear() {
        inRange.clear();
    }

    public static List<Device> devices() {
        return new ArrayList<>(inRange);
    }

    public static Device byMac(String mac) {
        for (Device node : inRange) if (node.mac.equalsIgnoreCase(mac)) return node;
        return null;
    }

    public static Device byUuidHash(int uuidHash) {
        for (Device node : inRange) if (node.getUuidHash() == uuidHash) return node;
        return null;
    }

    /** The associated device with this mesh id. */
    public static Device byDeviceId(int deviceId) {
        for (Device node : inRange) if (node.associated && node.deviceId == deviceId) return node;
        return null;
    }

    /** LE advert of a mesh device: a flags record, then the 16-bit service UUID 0xFEF1 (bytes 5, 6). */
    public static byte[] bridgeAdvert() {
        return new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xF1, (byte) 0xFE};
    }

    public static final class Device {
        private final String shortName;
        private final String firmware;
        private final UUID uuid;
        private final String mac;
        private boolean associated;
        private int deviceId;
        private String networkKey;

        // switch: channels 1..6
        private final boolean[] on = new boolean[7];
        private final int[] dimming = new int[7];
        private final int[] loadType = new int[7];
        private final boolean[] hardwareDimming = new boolean[7];
        private final long[] onMillis = new long[7];
        private final long[] onSince = new long[7];
        private boolean indicator;
        private boolean thermalShutdown;
        // RGB light (its on-time is kept on channel 1)
        private int red, green, blue, mode, level;
        // door lock
        private boolean locked;
        // router, gateway
        private String info;

        private Device(String shortName, String firmware, UUID uuid, String mac) {
            this.shortName = shortName;
            this.firmware = firmware;
            this.uuid = uuid;
            this.mac = mac;
            factoryState();
        }

        public String getShortName() {
            return shortName;
        }

        public String getFirmware() {
            return firmware;
        }

        public UUID getUuid() {
            return uuid;
        }

        /** The 31-bit hash of the UUID the device advertises with. */
        public int getUuidHash() {
            return uuid.hashCode() & 0x7FFFFFFF;
        }

        public String getMac() {
            return mac;
        }

        public boolean isAssociated() {
            return associated;
        }

        public int getDeviceId() {
            return deviceId;
        }

        /** Already associated before the run; a null pass phrase hears any network. */
        public Device onNetwork(int deviceId, String passPhrase) {
            associate(deviceId, passPhrase);
            return this;
        }

        /** The JSON a router or gateway streams as its information (after a 4-byte header). */
        public Device setInfo(String json) {
            info = json;
            return this;
        }

        public boolean isOn(int channel) {
            return on[channel];
        }

        /** Hardware dimming value (0, or 15..85). */
        public int getDimming(int channel) {
            return dimming[channel];
        }

        public int getLoadType(int channel) {
            return loadType[channel];
        }

        public boolean isHardwareDimming(int channel) {
            return hardwareDimming[channel];
        }

        public boolean isIndicatorOn() {
            return indicator;
        }

        public int[] getColor() {
            return new int[]{red, green, blue};
        }

        public int getMode() {
            return mode;
        }

        public int getLevel() {
            return level;
        }

        public boolean isLocked() {
            return locked;
        }

        /** Overheating switches every load off; the switch reports it of its own accord. */
        public void setThermalShutdown(boolean shutdown) {
            thermalShutdown = shutdown;
            if (shutdown) for (int ch = 1; ch <= 6; ch++) setOn(ch, false);
            send(new byte[]{(byte) (versionByte() & ~1), 56, (byte) 0xFF, (byte) (shutdown ? 1 : 0),
                    (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, (byte) 0xFF});
        }

        /** Joins a network under this id (association). */
        public void associate(int deviceId, String passPhrase) {
            this.deviceId = deviceId;
            this.networkKey = passPhrase;
            this.associated = true;
        }

        public boolean isOnNetwork(String passPhrase) {
            return associated && (networkKey == null || networkKey.equals(passPhrase));
        }

        /** Leaves the network and forgets its settings. */
        public void factoryReset() {
            associated = false;
            deviceId = 0;
            networkKey = null;
            factoryState();
        }

        private void factoryState() {
            for (int ch = 1; ch <= 6; ch++) {
                on[ch] = false;
                dimming[ch] = 85;
                loadType[ch] = 0;
                hardwareDimming[ch] = false;
                onMillis[ch] = 0;
            }
            indicator = true;
            thermalShutdown = false;
            red = green = blue = 255;
            mode = 0;
            level = 255;
            locked = false;
        }

        /** Answers one frame from the phone; an 8-byte ping has no answer beyond its delivery. */
        public List<byte[]> receive(byte[] f) {
            List<byte[]> answers = new ArrayList<>();
            if (f.length < 9) return answers;
            int command = f[1] & 0xFF;
            int b2 = f[2] & 0x7F;
            int d0 = f[3] & 0xFF, d1 = f[4] & 0xFF, d2 = f[5] & 0xFF, d3 = f[6] & 0xFF, d4 = f[7] & 0xFF;
            boolean isSwitch = shortName.equals("SMSW6G");
            boolean isRgb = shortName.equals("SMRB12") || shortName.equals("SRGB12");
            boolean isCurtain = Arrays.asList("SMWFCC", "SCRTBV", "SCRTRL", "SCRTRH").contains(shortName);
            boolean channelOk = b2 >= 1 && b2 <= 6;
            byte[] answer = null;

            if (command == 1 && isSwitch && (channelOk || b2 == 0)) {                  // load on/off
                if (thermalShutdown) {
                    answer = frame(f, 2, b2, 2);
                } else {
                    for (int ch = 1; ch <= 6; ch++) if (b2 == 0 || ch == b2) setOn(ch, d0 == 1);
                    answer = frame(f, 2, b2, d0);
                }
            } else if (command == 5 && isSwitch && b2 == 0) {                          // status table
                answers.add(statusStream(f));
            } else if (command == 5 && isSwitch && channelOk) {                        // one channel
                answer = frame(f, 6, b2, thermalShutdown ? 1 : 0, b2, on[b2] ? 1 : 0, dimming[b2], indicator ? 1 : 0);
            } else if (command == 51 && isSwitch && channelOk) {                       // dimming
                dimming[b2] = d0;
                setOn(b2, d0 > 0 && !thermalShutdown);
                answer = frame(f, 52, b2, d0);
            } else if (command == 53 && isSwitch) {                                    // indicator LED
                indicator = d0 == 1;
                answer = frame(f, 54, b2, d0);
            } else if (command == 57 && isSwitch && channelOk) {                       // load type
                loadType[b2] = d0;
                if (d0 == 0) setOn(b2, false);
                if (d1 == 1) takeMinutes(b2);
                answer = frame(f, 58, b2, d0, d1);
            } else if (command == 63 && isSwitch && channelOk) {                       // hardware dimming
                hardwareDimming[b2] = d0 == 1;
                answer = frame(f, 64, b2, d0);
            } else if (command == 65 && isSwitch) {                                    // status bit field
                int bits = (indicator ? 0x40 : 0) | (thermalShutdown ? 0x80 : 0);
                for (int ch = 1; ch <= 6; ch++) if (on[ch]) bits |= 1 << (ch - 1);
                answer = frame(f, 66, b2, bits);
            } else if (command == 67 && isSwitch) {                                    // all dimming values
                answer = frame(f, 68, dimming[1] & 0x7F, dimming[2] & 0x7F, dimming[3] & 0x7F,
                        dimming[4] & 0x7F, dimming[5] & 0x7F, dimming[6] & 0x7F);
            } else if ((command == 109 || command == 111) && (isSwitch || isRgb)) {   // minutes on
                int first = command == 109 ? 1 : 4;
                int m1 = takeMinutes(first), m2 = isRgb ? 0 : takeMinutes(first + 1), m3 = isRgb ? 0 : takeMinutes(first + 2);
                answer = frame(f, command + 1, m1 >> 8, m1, m2 >> 8, m2, m3 >> 8, m3);
            } else if (command == 41 && shortName.equals("SMDRLK")) {                  // lock / unlock
                locked = d0 == 1;
                answer = frame(f, 42, b2, d0);
            } else if (command == 45 && shortName.equals("SMDRLK")) {                  // lock status
                answer = frame(f, 46, b2, locked ? 1 : 0, 1); // the door is closed
            } else if (command == 71 && isCurtain) {                                   // open / close
                answer = frame(f, 72, b2, d0);
            } else if (command == 77 && isCurtain) {                                   // stop
                answer = frame(f, 78, b2);
            } else if (command == 91 && isRgb) {                                       // mode
                mode = d3;
                level = d4;
                setOn(1, true);
                answer = frame(f, 92, b2, 0xFF, 0xFF, 0xFF, mode, level);
            } else if (command == 93 && isRgb) {                                       // colour
                red = d0;
                green = d1;
                blue = d2;
                setOn(1, true);
                answer = frame(f, 94, b2, red, green, blue);
            } else if (command == 95 && isRgb) {                                       // brightness
                level = d4;
                setOn(1, true);
                answer = frame(f, 96, b2, 0xFF, 0xFF, 0xFF, 0xFF, level);
            } else if (command == 97 && isRgb) {                                       // power (in byte 2)
                setOn(1, b2 == 1);
                answer = frame(f, 98, b2);
            } else if (command == 99 && isRgb) {                                       // full status
                answer = frame(f, 100, on[1] ? 1 : 0, red, green, blue, mode, level);
            } else if (command == 115) {                                               // MAC address
                String[] parts = mac.split(":");
                int[] bytes = new int[6];
                for (int i = 0; i < 6; i++) bytes[i] = Integer.parseInt(parts[i], 16);
                answer = frame(f, 116, bytes[0], bytes[1], bytes[2], bytes[3], bytes[4], bytes[5]);
            } else if ((command == 201 && shortName.equals("SMRWTR") || command == 203 && shortName.equals("SMGTWY"))
                    && info != null) {                                                 // router / gateway info
                byte[] json = info.getBytes(StandardCharsets.UTF_8);
                byte[] stream = new byte[4 + json.length];
                stream[0] = f[0];
                stream[1] = (byte) (command + 1);
                stream[2] = f[8];
                System.arraycopy(json, 0, stream, 4, json.length);
                answers.add(stream);
            } else if (command == 205 && shortName.equals("SMGTWY")) {                // gateway IP
                answer = frame(f, 206, 0, 0, 0, 0); // no address set
            }
            if (answer != null) answers.add(answer);
            return (f[2] & 0x80) == 0 ? answers : new ArrayList<byte[]>();
        }

        /** 34 bytes: thermal at 3, indicator at 7, (channel, on, dimming, -) from 8, request id at 32. */
        private byte[] statusStream(byte[] f) {
            byte[] s = new byte[34];
            Arrays.fill(s, (byte) 0xFF);
            s[0] = f[0];
            s[1] = 6;
            s[3] = (byte) (thermalShutdown ? 1 : 0);
            s[7] = (byte) (indicator ? 1 : 0);
            for (int ch = 1; ch <= 6; ch++) {
                int at = 4 + 4 * ch;
                s[at] = (byte) ch;
                s[at + 1] = (byte) (on[ch] ? 1 : 0);
                s[at + 2] = (byte) dimming[ch];
            }
            s[32] = f[8];
            return s;
        }

        /** An answer: byte 0 as asked, the command, up to six bytes (rest 0xFF), the request id, 0xFF. */
        private static byte[] frame(byte[] request, int command, int... bytes) {
            byte[] answer = new byte[10];
            Arrays.fill(answer, (byte) 0xFF);
            answer[0] = request[0];
            answer[1] = (byte) command;
            for (int i = 0; i < bytes.length; i++) answer[2 + i] = (byte) bytes[i];
            answer[8] = request[8];
            return answer;
        }

        private int versionByte() {
            return (Integer.parseInt(firmware) << 3) | 1;
        }

        private void setOn(int channel, boolean state) {
            long now = SystemClock.uptimeMillis();
            if (on[channel] && !state) onMillis[channel] += now - onSince[channel];
            if (!on[channel] && state) onSince[channel] = now;
            on[channel] = state;
        }

        /** Whole minutes the channel was on since the last report; the rest is kept. */
        private int takeMinutes(int channel) {
            long now = SystemClock.uptimeMillis();
            long total = onMillis[channel] + (on[channel] ? now - onSince[channel] : 0);
            int minutes = (int) (total / 60000);
            onMillis[channel] = total - minutes * 60000L;
            onSince[channel] = now;
            return minutes;
        }

        private void send(byte[] frame) {
            MeshService service = MeshService.current();
            if (service != null) service.deviceSends(this, frame);
        }
    }
}
