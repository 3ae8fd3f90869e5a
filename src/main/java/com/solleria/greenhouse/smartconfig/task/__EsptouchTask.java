/*
 * Runs one ESP-Touch provisioning over UDP. round() lays out one full cycle of packets from the
 * generator, and executeForResults sends them one at a time, cycling, while listening on port
 * 18266. Each answer is checked against the generator's checksum and kept once per device MAC. The
 * loop ends on interrupt, timeout or enough results. interrupt() may come from another thread
 * because the flag is volatile.
 */
package com.solleria.greenhouse.smartconfig.task;

import com.solleria.greenhouse.entities.CustomLog;
import com.solleria.greenhouse.smartconfig.EsptouchResult;
import com.solleria.greenhouse.smartconfig.IEsptouchListener;
import com.solleria.greenhouse.smartconfig.IEsptouchResult;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the packets of an EsptouchGenerator to the target address, round after round (guide
 * packets, then the data), and collects the devices' answers until the expected count or the
 * timeout is reached. Waiting for an answer between two packets paces the sending.
 */
public class __EsptouchTask implements __IEsptouchTask {
    private static final String TAG = "EsptouchTask";
    public static final int TARGET_PORT = 7001;
    public static final int LISTEN_PORT = 18266;
    private static final int GUIDE_REPEAT = 25;
    private static final int PACKET_INTERVAL_MS = 8;

    private final EsptouchGenerator generator;
    private final InetAddress targetAddress;
    private final long timeoutMillis;
    private volatile boolean isInterrupted = false;
    private IEsptouchListener listener;

    public __EsptouchTask(EsptouchGenerator generator, InetAddress targetAddress, long timeoutMillis) {
        this.generator = generator;
        this.targetAddress = targetAddress;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public IEsptouchResult executeForResult() throws RuntimeException {
        // This never fails on an empty list, because executeForResults adds a failed result when
        // nothing was found.
        return executeForResults(1).get(0);
    }

    /**
     * expectedResultCount 0 (or less) = every device that answers before the timeout. With no
     * answer the list holds one unsuccessful result.
     */
    @Override
    public List<IEsptouchResult> executeForResults(int expectedResultCount) throws RuntimeException {
        List<IEsptouchResult> results = new ArrayList<>();
        List<String> bssids = new ArrayList<>();
        byte[][] rounds = round();
        long end = System.currentTimeMillis() + timeoutMillis;
        try (DatagramSocket sender = new DatagramSocket(); DatagramSocket receiver = new DatagramSocket(LISTEN_PORT)) {
            sender.setBroadcast(true);
            // The 8 ms receive timeout is also the pause between sends. With no answer, each loop
            // sends one packet and waits at most 8 ms, so a 150-row round takes up to about 1.2 s.
            receiver.setSoTimeout(PACKET_INTERVAL_MS);
            // Answers are 11 bytes (checksum, MAC (6), IPv4 (4)), and this one buffer is reused
            // for every receive.
            byte[] answer = new byte[11];
            int next = 0;
            while (!isInterrupted && System.currentTimeMillis() < end
                    && (expectedResultCount <= 0 || results.size() < expectedResultCount)) {
                byte[] row = rounds[next];
                // next wraps to 0 after the last data row, so the guide packets are sent again at
                // the start of every round.
                next = (next + 1) % rounds.length;
                sender.send(new DatagramPacket(row, row.length, targetAddress, TARGET_PORT));
                DatagramPacket packet = new DatagramPacket(answer, answer.length);
                try {
                    receiver.receive(packet);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                IEsptouchResult result = parseAnswer(packet);
                // A device that answers several times is counted once, by its MAC.
                if (result != null && !bssids.contains(result.getBssid())) {
                    bssids.add(result.getBssid());
                    results.add(result);
                    if (DEBUG) {
                        CustomLog.logD(TAG, "device found: " + result);
                    }
                    if (listener != null) {
                        listener.onEsptouchResultAdded(result);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (results.isEmpty()) {
            // An empty list is never returned, and the failed result carries whether the run was
            // interrupted.
            results.add(new EsptouchResult(false, isInterrupted, null, null));
        }
        return results;
    }

    private byte[][] round() {
        byte[][] guide = generator.getGCBytes2();
        byte[][] datum = generator.getDCBytes2();
        // For example, SSID "abc" and an 8-byte password give 3+3+8+6+4+1 = 25 data bytes, so 50
        // data rows follow 25 × 4 = 100 guide rows, 150 rows in all.
        byte[][] rows = new byte[guide.length * GUIDE_REPEAT + datum.length][];
        int i = 0;
        for (int r = 0; r < GUIDE_REPEAT; r++) {
            for (byte[] row : guide) {
                rows[i++] = row;
            }
        }
        for (byte[] row : datum) {
            rows[i++] = row;
        }
        return rows;
    }

    /**
     * An answer to this provisioning starts with its checksum, then the device's MAC and IPv4.
     */
    private IEsptouchResult parseAnswer(DatagramPacket packet) throws IOException {
        byte[] data = packet.getData();
        // Packets of another length, or whose first byte is not this run's checksum, give null and
        // are ignored, and the loop keeps sending.
        if (packet.getLength() != 11 || data[0] != generator.getChecksum()) {
            return null;
        }
        StringBuilder bssid = new StringBuilder();
        for (int i = 1; i < 7; i++) {
            // Each MAC byte becomes two lowercase hex digits, so 0x1A gives "1a".
            bssid.append(String.format("%02x", data[i] & 0xFF));
        }
        byte[] ip = new byte[]{data[7], data[8], data[9], data[10]};
        return new EsptouchResult(true, isInterrupted, bssid.toString(), InetAddress.getByAddress(ip));
    }

    @Override
    public boolean isCancelled() {
        return isInterrupted;
    }

    @Override
    public void interrupt() {
        isInterrupted = true;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }
}
