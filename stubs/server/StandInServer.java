/*
 * Stand-in for the app's servers, which cannot be had here: its API (FeedApiService, ProfileApi, MSApi, the
 * token services, uploads), the consent service and the PubNub chat service. One small HTTP server on this
 * machine's loopback address, on a free port, keeping everything in memory. Accounts, Cases, ChatStandIn and
 * Network register its routes; data.json beside this file lists what only a server can list.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {

    private final HttpServer http;
    final Store store = new Store();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the stand-in on a free port of the loopback address. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer server = new StandInServer(http);
        server.store.baseUrl = server.url();
        Routes routes = new Routes();
        Accounts.register(routes, server.store);
        Network.register(routes, server.store);
        Cases.register(routes, server.store);
        ChatStandIn.register(routes, server.store);
        http.createContext("/", routes);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return server;
    }

    /** The root URL, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }
}
