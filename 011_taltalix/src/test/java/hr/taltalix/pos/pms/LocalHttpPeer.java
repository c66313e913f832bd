package hr.taltalix.pos.pms;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Test double of an outside HTTP server (PMS interface, fiscal service) on 127.0.0.1 and a free
 * port: a plain socket that reads each request (request line, headers, Content-Length body),
 * records it and answers through the given function, one request a connection. It takes the
 * request target as sent, as the real interfaces do. It stops when closed, and by itself after 60 s.
 */
public class LocalHttpPeer implements AutoCloseable {

    /** One request as the peer received it. */
    public static class Request {
        public final String method;
        public final String uri;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public String body;

        Request(String method, String uri) {
            this.method = method;
            this.uri = uri;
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
    private final ServerSocket server;
    private final long stopAt = System.currentTimeMillis() + 60000;

    public LocalHttpPeer(String charset, Function<Request, Answer> answers) throws Exception {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(500);
        Thread loop = new Thread(() -> {
            while (!server.isClosed() && System.currentTimeMillis() < stopAt) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(5000);
                    answer(socket, Charset.forName(charset), answers);
                } catch (java.net.SocketTimeoutException e) {
                    // no caller yet
                } catch (Exception e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
            close();
        }, "LocalHttpPeer");
        loop.setDaemon(true);
        loop.start();
    }

    private void answer(Socket socket, Charset charset, Function<Request, Answer> answers) throws Exception {
        InputStream in = socket.getInputStream();
        String[] requestLine = readLine(in).split(" ");
        Request request = new Request(requestLine[0], requestLine[1]);
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(request.headers.getOrDefault("Content-Length", "0")));
        request.body = new String(body, charset);
        requests.add(request);
        Answer answer = answers.apply(request);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + answer.status + " X\r\nConnection: close\r\n");
        for (int i = 0; i + 1 < answer.headers.length; i += 2) {
            head.append(answer.headers[i]).append(": ").append(answer.headers[i + 1]).append("\r\n");
        }
        byte[] bytes = answer.body == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
        if (answer.body != null) {
            head.append("Content-Length: ").append(bytes.length).append("\r\n");
        }
        OutputStream out = socket.getOutputStream();
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new java.io.EOFException("request cut short");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    public int getPort() {
        return server.getLocalPort();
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
        try {
            server.close();
        } catch (java.io.IOException e) {
            // already closed
        }
    }

    /** A port on 127.0.0.1 that nothing listens on (bound, then released). */
    public static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
