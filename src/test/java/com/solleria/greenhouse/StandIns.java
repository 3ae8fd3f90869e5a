package com.solleria.greenhouse;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.server.ApiServer;

/**
 * Starts the stand-in hosts that runs need on this machine: the web API and e-mail service (in this JVM),
 * and Debian's mosquitto (MQTT broker), aiosmtpd (mail host) and pyftpdlib (firmware files) as processes.
 * Each starts once per JVM and is stopped when the JVM ends.
 */
public final class StandIns {
    public static final int SMTP_PORT = 2525;
    public static final int FTP_PORT = 2121;
    private static final List<Process> processes = new ArrayList<>();
    /**
     * Guarded by the synchronized methods below; startServer takes no lock and runs on every call.
     */
    private static boolean broker, mail, ftp;
    static File ftpDir;

    private StandIns() {
    }

    public static void startServer() throws Exception {
        ApiServer.start();
        // Runs on every call, so each run starts with an empty server and seeded accounts must be
        // added again.
        ApiServer.reset();
    }

    public static synchronized void startBroker() throws Exception {
        if (!broker) {
            start(1883, "mosquitto", "-p", "1883");
            broker = true;
        }
    }

    /** A mail host for MailSender, which keeps no mail: the app's mails are read at the e-mail service. */
    public static synchronized void startMailHost() throws Exception {
        if (!mail) {
            System.setProperty("mail.smtp.port", String.valueOf(SMTP_PORT));
            start(SMTP_PORT, "/usr/bin/python3", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + SMTP_PORT);
            mail = true;
        }
    }

    /** The firmware file host; files put into {@link #ftpDir} are served. */
    public static synchronized File startFileHost() throws Exception {
        if (!ftp) {
            ftpDir = Files.createTempDirectory("firmware").toFile();
            System.setProperty("greenhouse.ftp.port", String.valueOf(FTP_PORT));
            start(FTP_PORT, "/usr/bin/python3", "-m", "pyftpdlib", "-p", String.valueOf(FTP_PORT), "-i", "127.0.0.1",
                    "-d", ftpDir.getAbsolutePath());
            ftp = true;
        }
        return ftpDir;
    }

    private static void start(int port, String... command) throws Exception {
        // Output is discarded so a full pipe cannot stall the process.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        processes.add(process);
        if (processes.size() == 1) {
            // Registered once, with the first process; it reads the list at exit, so it also stops
            // processes started later.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> processes.forEach(Process::destroy)));
        }
        // Waits up to 100 * 100 ms = 10 s for the port to accept connections. Any listener there
        // counts, including one not started here.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        // The process stays in the list and is still destroyed at exit.
        throw new IllegalStateException("not listening on " + port + ": " + String.join(" ", command));
    }
}
