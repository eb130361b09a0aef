// Stands in for the app's Openfire XMPP server (192.168.1.132:5222, domain example.local): starts and stops
// Debian's prosody with stubs/prosody/prosody.cfg.lua (data, pid file and log in target/prosody) and adds
// accounts to it with prosodyctl. Point the app at it with -Dbragtrack.xmpp.host=127.0.0.1, and have the app's JVM
// trust TRUST_STORE (javax.net.ssl.trustStore) for its TLS.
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

    /** The trust store (PKCS12, password "changeit") holding the certificate that start() makes for DOMAIN. */
    public static final String TRUST_STORE = DATA.resolve("truststore.p12").toString();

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
        // TLS, which the app requires: a certificate for the domain, where prosody.cfg.lua looks for it, and a
        // trust store with it for the app's JVM.
        Files.createDirectories(DATA);
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=" + DOMAIN,
                "-addext", "subjectAltName=DNS:" + DOMAIN, "-keyout", DATA.resolve(DOMAIN + ".key").toString(),
                "-out", DATA.resolve(DOMAIN + ".crt").toString());
        run("keytool", "-importcert", "-noprompt", "-alias", DOMAIN, "-file", DATA.resolve(DOMAIN + ".crt").toString(),
                "-keystore", TRUST_STORE, "-storetype", "PKCS12", "-storepass", "changeit");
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

    private static void run(String... command) throws IOException, InterruptedException {
        Process run = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (run.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed");
        }
    }

    private static boolean accepts() {
        try (Socket socket = new Socket("127.0.0.1", 5222)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
