/*
 * Starts the server replacements on this machine, once per JVM: the information service (8080),
 * the balance service (50081) and the card server (39080). The names the app calls reach them
 * through the hosts file stubs/hosts (-Djdk.net.hosts.file).
 */
package stubs.web;

import java.io.IOException;

public final class Servers {

    private Servers() {
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty("stubs.servers") != null) {
            return;
        }
        new InformationServer().start();
        new BalanceServer().start();
        new CardServer().start();
        System.setProperty("stubs.servers", "started");
    }
}
