// Stands in for the app's Openfire XMPP server (192.168.1.132:5222, domain example.local): starts and stops
// Debian's prosody with stubs/prosody/prosody.cfg.lua (data, pid file and log in target/prosody) and adds
// accounts to it with prosodyctl. Point the app at it with -Dbragtrack.xmpp.host=127.0.0.1.
// Each start is a fresh server, as the REST stand-in is: the accounts and rooms of an earlier run are dropped.
package com.belrofen.employee.stubs.xmpp;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class Prosody {

    public static final String CONFIG = new File(System.getProperty("bragtrack.prosody.config", "stubs/prosody/prosody.cfg.lua"))
            .getAbsolutePath();
    public static final String DOMAIN = "example.local";
    /** Where prosody.cfg.lua puts the data: target/prosody of the checkout that holds stubs/prosody, else beside the file. */
    private static final Path DATA = new File(new File(CONFIG).getParent().replaceAll("/stubs/prosody$", ""), "target/prosody").toPath();

    private static Process process;

    /**
     * Starts prosody afresh (no accounts, no rooms) in the foreground of a child process and waits until
     * 127.0.0.1:5222 accepts; no-op if it already does.
     */
    public static synchronized void start() throws IOException, InterruptedException {
        if (accepts()) {
            return;
        }
        if (Files.exists(DATA)) {
            try (Stream<Path> files = Files.walk(DATA)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
        }
        process = new ProcessBuilder("prosody", "-F", "--config", CONFIG).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(Prosody::stop));
        for (int i = 0; i < 100 && !accepts(); i++) {
            if (!process.isAlive()) {
                throw new IOException("prosody exited with " + process.exitValue() + ", see target/prosody/prosody.log");
            }
            Thread.sleep(100);
        }
        if (!accepts()) {
            throw new IOException("prosody does not accept on 127.0.0.1:5222");
        }
    }

    /** Stops the prosody that start() launched. */
    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /** Creates the account user@example.local, or sets its password if it exists; true on success. */
    public static boolean register(String user, String password) throws IOException, InterruptedException {
        return new ProcessBuilder("prosodyctl", "--config", CONFIG, "register", user, DOMAIN, password)
                .inheritIO().start().waitFor() == 0;
    }

    private static boolean accepts() {
        try (Socket socket = new Socket("127.0.0.1", 5222)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
