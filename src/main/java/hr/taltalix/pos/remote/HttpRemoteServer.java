/*
 * Creates and starts a JDK HttpServer in the constructor, with no separate start call. Every path
 * under "/" goes to the supplied handler, requests run on a fixed pool of threadCount threads, and
 * the connection backlog is 1000.
 */
package hr.taltalix.pos.remote;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class HttpRemoteServer implements PosRemoteServer {

    private HttpServer httpServer;

    public HttpRemoteServer(int port, int threadCount, HttpRequestHandler requestHandler) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(port), 1000);
        httpServer.createContext("/", requestHandler);
        httpServer.setExecutor(Executors.newFixedThreadPool(threadCount));
        httpServer.start();
    }
}
