package com.solleria.greenhouse;

import stubs.server.ApiServer;

/** Starts the stand-in hosts that runs need on this machine. */
public final class StandIns {
    private StandIns() {
    }

    static void startServer() throws Exception {
        ApiServer.start();
        ApiServer.reset();
    }
}
