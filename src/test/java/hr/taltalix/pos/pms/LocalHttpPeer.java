/*
 * A throwaway HTTP/1.1 server for tests. The constructor binds a loopback socket and starts a
 * background thread that accepts one connection at a time. For each connection it parses the
 * request line, the headers and a body sized by Content-Length, appends a Request to `requests`,
 * and writes back whatever Answer the supplied function returns. Each exchange then closes its
 * socket. Tests aim their client at getPort(), then inspect `requests` directly or through
 * last(marker). close() ends the accept loop, which also stops on its own at the deadline.
 */
package hr.taltalix.pos.pms;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Test double of an outside HTTP server on 127.0.0.1, a free port: reads each request as sent,
 * records it and answers through the function; stops when closed, by itself after 60 s.
 */
public class LocalHttpPeer implements AutoCloseable {

    /**
     * Headers sit in a case-insensitive map, so "content-length" and "Content-Length" find the
     * same entry. The body is decoded as UTF-8 and is the empty string when no Content-Length was
     * sent.
     */
    public record Request(String method, String uri, Map<String, String> headers, String body) {
    }

    /** Status, body (null: none and no length) and extra headers as name, value, ... */
    public record Answer(int status, String body, String... headers) {
    }

    /**
     * A copy-on-write list, because the accept thread appends while the test thread reads or
     * streams over it.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public LocalHttpPeer(Function<Request, Answer> answers) throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        // accept() gives up after 500 ms with a SocketTimeoutException, an IOException caught
        // below. This lets the loop recheck the closed flag and the deadline about twice a second.
        server.setSoTimeout(500);
        // The deadline is fixed once, at construction: 60000 ms later the loop exits and closes
        // the server.
        long stopAt = System.currentTimeMillis() + 60000;
        Thread loop = new Thread(() -> {
            while (!server.isClosed() && System.currentTimeMillis() < stopAt) {
                try (Socket socket = server.accept()) {
                    // A 5 s read timeout keeps a client that never finishes its request from
                    // blocking the single accept thread indefinitely.
                    socket.setSoTimeout(5000);
                    answer(socket.getInputStream(), socket.getOutputStream(), answers);
                } catch (IOException e) {
                    // nobody called yet, or the caller gave up
                }
            }
            close();
        });
        // A daemon thread does not keep the JVM alive once the tests end.
        loop.setDaemon(true);
        loop.start();
    }

    private void answer(InputStream in, OutputStream out, Function<Request, Answer> answers) throws IOException {
        // "POST /book HTTP/1.1" splits into method "POST" at index 0 and URI "/book" at index 1.
        // The protocol token is ignored.
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Header lines are read until the blank line that ends the head. A repeated header name
        // keeps only its last value.
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            headers.put(line.substring(0, line.indexOf(':')).trim(), line.substring(line.indexOf(':') + 1).trim());
        }
        // The body is read only by Content-Length, and a missing header reads 0 bytes. readNBytes
        // stops early only at end of stream, so a short body is simply truncated.
        byte[] content = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
        Request request = new Request(requestLine[0], requestLine[1], headers, new String(content, StandardCharsets.UTF_8));
        requests.add(request);
        // The request is recorded before the answer function runs, so a test can inspect it even
        // while the answer is being built.
        Answer answer = answers.apply(request);
        // The reason phrase is a fixed placeholder. "Connection: close" tells the client not to
        // reuse the socket, which try-with-resources closes after this one exchange.
        StringBuilder head = new StringBuilder("HTTP/1.1 " + answer.status() + " X\r\nConnection: close\r\n");
        // Extra headers are taken in name/value pairs; an odd trailing name is dropped. For
        // example, ("Location", "/a", "X") writes only "Location: /a".
        for (int i = 0; i + 1 < answer.headers().length; i += 2) {
            head.append(answer.headers()[i]).append(": ").append(answer.headers()[i + 1]).append("\r\n");
        }
        // A null body sends no bytes and no Content-Length, so the client reads until the
        // connection closes. An empty string sends "Content-Length: 0".
        byte[] body = answer.body() == null ? new byte[0] : answer.body().getBytes(StandardCharsets.UTF_8);
        // The length counts UTF-8 bytes, not characters, so a two-byte character adds 2.
        if (answer.body() != null) head.append("Content-Length: ").append(body.length).append("\r\n");
        // The head goes out as ISO-8859-1, one byte per header character, followed by the blank
        // line that separates it from the body.
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
    }

    /**
     * Reads byte by byte up to LF and drops every CR, so both CRLF and bare LF end a line. Hitting
     * end of stream first throws EOFException, which the accept loop swallows as an IOException.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) throw new EOFException();
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The last request whose body contains the text. */
    public Request last(String marker) {
        // reduce keeps the later of each pair, leaving the last matching request in arrival order.
        // When nothing matches, orElseThrow throws NoSuchElementException.
        return requests.stream().filter(r -> r.body().contains(marker)).reduce((a, b) -> b).orElseThrow();
    }

    @Override
    public void close() {
        // Closing the socket makes the loop's pending accept() fail. The loop then sees isClosed()
        // and exits.
        try {
            server.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void assertContains(String text, String... parts) {
        // Fails on a part the text does not contain, putting both the part and the whole text in
        // the message.
        Arrays.stream(parts).filter(p -> !text.contains(p)).findAny().ifPresent(p -> org.junit.Assert.fail(p + " missing in " + text));
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    public static int closedPort() throws IOException {
        // The socket is bound to get an ephemeral port number and is released when the try block
        // ends, so nothing of this JVM listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
