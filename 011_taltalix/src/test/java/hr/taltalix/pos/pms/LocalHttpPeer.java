package hr.taltalix.pos.pms;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Test double of an outside HTTP server (PMS interface, fiscal service, document server) on
 * 127.0.0.1 and a free port. It records every request and answers through the given function;
 * it stops when closed, and by itself after 60 s at the latest.
 */
public class LocalHttpPeer implements AutoCloseable {

    /** One request as the peer received it. */
    public static class Request {
        public final String method;
        public final String uri;
        public final Headers headers;
        public final String body;

        Request(String method, String uri, Headers headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }
    }

    /** An answer: status, extra headers (name, value, ...) and a body; a null body sends no length. */
    public static class Answer {
        final int status;
        final String body;
        final String[] headers;

        public Answer(int status, String body, String... headers) {
            this.status = status;
            this.body = body;
            this.headers = headers;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Thread guard;

    public LocalHttpPeer(String charset, Function<Request, Answer> answers) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                        exchange.getRequestHeaders(), buf.toString(charset));
                requests.add(request);
                Answer answer = answers.apply(request);
                for (int i = 0; i + 1 < answer.headers.length; i += 2) {
                    exchange.getResponseHeaders().add(answer.headers[i], answer.headers[i + 1]);
                }
                if (answer.body == null) {
                    exchange.sendResponseHeaders(answer.status, 0);
                } else {
                    byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        guard = new Thread(() -> {
            try {
                Thread.sleep(60000);
                server.stop(0);
            } catch (InterruptedException e) {
                // closed in time
            }
        });
        guard.setDaemon(true);
        guard.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The last request whose body contains the given text. */
    public Request last(String marker) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).body.contains(marker)) {
                return requests.get(i);
            }
        }
        throw new AssertionError("the peer received no request with " + marker);
    }

    @Override
    public void close() {
        guard.interrupt();
        server.stop(0);
    }

    /** A port on 127.0.0.1 that nothing listens on (bound, then released). */
    public static int closedPort() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
