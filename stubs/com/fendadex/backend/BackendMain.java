// Stand-in for the app's servers: starts BackendServer (see there) on 127.0.0.1, prints its base URL and
// runs until killed. Usage: BackendMain [port] (0 or none = a free port).
package com.fendadex.backend;

public class BackendMain {
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // One account to log in with by password; any other mobile logs in (and is registered) by SMS code.
        server.addUser("13800000000", "abc123", "Demo");
        System.out.println("[backend] listening on " + server.getBaseUrl());
        System.out.println("[backend] demo account 13800000000 / abc123; SMS codes are printed here when sent");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
