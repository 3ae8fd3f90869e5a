// Stand-in for Hikvision's PlayM4 player (the library is not served here). It plays the stream
// that the HCNetSDK stand-in sends: a port is taken, opened with the stream header, given a
// surface and then fed frames, each drawn as a card naming the channel and frame number (a real
// decoder is out of reach). Data that come before play are kept up to the buffer pool size.
// Written from the app's calls only.
package org.MediaPlayer.PlayM4;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import com.hikvision.netsdk.HCNetSDK;

import java.nio.ByteBuffer;

public class Player {

    /** Open mode for a live stream. */
    public static final int STREAM_REALTIME = 0;

    private static final int MAX_PORTS = 16;

    private static final int ERROR_NONE = 0;
    private static final int ERROR_PARAMETER = 2;
    private static final int ERROR_ORDER = 3;
    private static final int ERROR_BUFFER_FULL = 11;
    private static final int ERROR_NO_PORT = 12;
    private static final int ERROR_HEADER = 26;

    private static Player instance;

    private final PortState[] ports = new PortState[MAX_PORTS];
    private int soundPort = -1;
    private int lastError = ERROR_NONE;

    private static class PortState {
        int openMode = -1;
        boolean streamOpen;
        int channel;
        int bufferPoolSize;
        int bufferedBytes;
        boolean playing;
        SurfaceHolder holder;
        int errorCode = ERROR_NONE;
    }

    public static synchronized Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Takes the lowest free port, or returns -1 when all are in use.
     */
    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (ports[i] == null) {
                ports[i] = new PortState();
                lastError = ERROR_NONE;
                return i;
            }
        }
        lastError = ERROR_NO_PORT;
        return -1;
    }

    public synchronized boolean freePort(int port) {
        if (state(port) == null) {
            return false;
        }
        if (soundPort == port) {
            soundPort = -1;
        }
        ports[port] = null;
        return true;
    }

    /**
     * The last error of a port; for a port not in use, the last error of the player.
     */
    public synchronized int getLastError(int port) {
        PortState state = (port >= 0 && port < MAX_PORTS) ? ports[port] : null;
        return state == null ? lastError : state.errorCode;
    }

    public synchronized boolean setStreamOpenMode(int port, int mode) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (state.streamOpen) {
            return fail(state, ERROR_ORDER);
        }
        state.openMode = mode;
        return ok(state);
    }

    /**
     * Opens the stream with its header, which must be the HCNetSDK stand-in's header.
     */
    public synchronized boolean openStream(int port, byte[] header, int headerSize, int bufferPoolSize) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (state.streamOpen || state.openMode != STREAM_REALTIME) {
            return fail(state, ERROR_ORDER);
        }
        if (header == null || headerSize < HCNetSDK.HEADER_MAGIC.length + 4 || headerSize > header.length) {
            return fail(state, ERROR_HEADER);
        }
        for (int i = 0; i < HCNetSDK.HEADER_MAGIC.length; i++) {
            if (header[i] != HCNetSDK.HEADER_MAGIC[i]) {
                return fail(state, ERROR_HEADER);
            }
        }
        state.channel = ByteBuffer.wrap(header).getInt(HCNetSDK.HEADER_MAGIC.length);
        state.bufferPoolSize = bufferPoolSize;
        state.bufferedBytes = 0;
        state.streamOpen = true;
        return ok(state);
    }

    public synchronized boolean closeStream(int port) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (!state.streamOpen) {
            return fail(state, ERROR_ORDER);
        }
        state.streamOpen = false;
        state.playing = false;
        state.bufferedBytes = 0;
        state.openMode = -1;
        return ok(state);
    }

    /**
     * Starts showing the stream on the surface; data kept so far are taken as shown.
     */
    public synchronized boolean play(int port, SurfaceHolder holder) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (!state.streamOpen) {
            return fail(state, ERROR_ORDER);
        }
        state.holder = holder;
        state.playing = true;
        state.bufferedBytes = 0;
        return ok(state);
    }

    public synchronized boolean stop(int port) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        state.playing = false;
        state.holder = null;
        if (soundPort == port) {
            soundPort = -1;
        }
        return ok(state);
    }

    /**
     * Sets or, with null, removes the surface the port draws on.
     */
    public synchronized boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (regionNum != 0) {
            return fail(state, ERROR_PARAMETER);
        }
        state.holder = holder;
        return ok(state);
    }

    /**
     * Sound plays on one port at a time.
     */
    public synchronized boolean playSound(int port) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (!state.playing) {
            return fail(state, ERROR_ORDER);
        }
        soundPort = port;
        return ok(state);
    }

    public synchronized boolean stopSound() {
        soundPort = -1;
        return true;
    }

    /**
     * Takes a block of the opened stream. While playing each frame is drawn; before play, data
     * are kept until the buffer pool is full, and then refused.
     */
    public synchronized boolean inputData(int port, byte[] data, int size) {
        PortState state = state(port);
        if (state == null) {
            return false;
        }
        if (!state.streamOpen) {
            return fail(state, ERROR_ORDER);
        }
        if (data == null || size <= 0 || size > data.length) {
            return fail(state, ERROR_PARAMETER);
        }
        if (!state.playing) {
            if (state.bufferedBytes + size > state.bufferPoolSize) {
                return fail(state, ERROR_BUFFER_FULL);
            }
            state.bufferedBytes += size;
            return ok(state);
        }
        if (size >= 4) {
            drawFrame(state, ByteBuffer.wrap(data).getInt(0));
        }
        return ok(state);
    }

    private void drawFrame(PortState state, int frameNumber) {
        if (state.holder == null) {
            return;
        }
        Canvas canvas = state.holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(canvas.getHeight() / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Camera " + state.channel + "  #" + frameNumber,
                canvas.getWidth() / 2f, canvas.getHeight() / 2f, paint);
        state.holder.unlockCanvasAndPost(canvas);
    }

    private PortState state(int port) {
        if (port < 0 || port >= MAX_PORTS || ports[port] == null) {
            lastError = ERROR_PARAMETER;
            return null;
        }
        return ports[port];
    }

    private boolean ok(PortState state) {
        state.errorCode = ERROR_NONE;
        return true;
    }

    private boolean fail(PortState state, int errorCode) {
        state.errorCode = errorCode;
        return false;
    }
}
