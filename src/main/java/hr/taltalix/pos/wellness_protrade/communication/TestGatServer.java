/*
 * Runs a blocking TCP server on the loopback address that gives each accepted socket its own
 * thread. The thread reads one request up to its closing tag, cuts out the gatwriter element,
 * passes it to the RequestProcessor chain and writes back the single response. The constructor
 * never returns, because initialize loops on accept forever.
 */
package hr.taltalix.pos.wellness_protrade.communication;

import hr.taltalix.pos.communication.CommunicationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for the GAT wristband writer (the proxy of the Gantner card writer that GatWriterClient
 * talks to over TCP with gatwriter XML): a simulator of one writer with the card 1234567 on it, on
 * 127.0.0.1, port from the first argument (default 16006). Each request id has its processor in the
 * chain of main; a request no processor knows gets an error reply.
 */
public class TestGatServer {

    /**
     * Total idle time allowed while reading one request, summed over all waits: after 300 sleeps
     * of 100 ms the next empty check throws.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Poll interval used while no bytes are available.
     */
    private static final int SLEEP_MILLIS = 100;

    private int port;

    /**
     * Head of the chain. Each link answers its own request id or delegates to the next.
     */
    private RequestProcessor requestProcessor;

    public TestGatServer(int port, RequestProcessor requestProcessor) throws IOException {
        this.port = port;
        this.requestProcessor = requestProcessor;

        initialize();
    }

    private void initialize() throws IOException {
        // The backlog is 50 pending connections, and binding to the loopback address keeps the
        // server reachable only from the same machine.
        ServerSocket serverSocket = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());

        System.out.println("Listeneing to port " + port);

        // Each connection is handled on a new thread, so a slow client does not block accept for
        // the others.
        while (true) {
            final Socket socket = serverSocket.accept();
            if (null == socket) {
                continue;
            }

            // Thread start
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Any failure, including a request with no gatwriter element, is only printed.
                    // The finally block still closes the socket so the client sees the connection
                    // end.
                    try {
                        processRequest(socket);
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("Thread will be destroyed!");
                    } finally {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
    }

    public static void main(String[] args) throws IOException {
        // Integer.parseInt throws NumberFormatException on a non-numeric first argument, and the
        // server does not start.
        final int PORT = args.length > 0 ? Integer.parseInt(args[0]) : 16006;

        // The order of the chain decides which processor answers first. Each link checks only its
        // own id, so the order matters only if two links share an id.
        new TestGatServer(PORT, new GetCardNumberRequestProcessor(
                new ClearCardRequestProcessor(
                        new WriteCardRequestProcessor(
                                new ClearExcessListRequestProcessor(
                                        new GetExcessListRequestProcessor(
                                                new IsStationaryRequestProcessor(
                                                        new SetCardDataRequestProcessor(
                                                                new GetCardDataRequestProcessor(
                                                                        new GetCardStatusRequestProcessor(
                                                                                new DebtRequestProcessor(
                                                                                        new DefaultRequestProcessor())))))))))));
    }

    /**
     * Handles exactly one request per connection: read, answer, close both streams.
     */
    private void processRequest(Socket s) throws IOException, CommunicationException {
        System.out.println("Accepted");

        InputStream inputStream = s.getInputStream();
        PrintStream printStream = new PrintStream(s.getOutputStream());

        String request = read(inputStream);
        // the client sends the gatwriter request inside a Transmission envelope: handle the inner part
        request = request.substring(request.indexOf("<gatwriter"), request.indexOf("</gatwriter>") + "</gatwriter>".length());
        // If the request has no gatwriter start tag, indexOf gives -1 and substring throws before
        // this line. If the closing tag comes before the start tag, substring also throws.
        String response = requestProcessor.processRequest(request);
        System.out.println(request.replaceAll("\\s+", " ") + " -> " + response.replaceAll("\\s+", " "));

        // The response is written without a trailing terminator. Closing the stream right after
        // marks its end for the client.
        printStream.print(response);
        inputStream.close();
        printStream.close();
    }

    /**
     * Reads one byte at a time only while bytes are available, so it never blocks inside read.
     * Each byte becomes one char, so only single-byte text comes through intact.
     */
    private String read(InputStream inputStream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        int pauseLength = 0;

        while (true) {
            // available() guards the read, so read never returns -1 here. A client that closes
            // early just lets the idle time run to the timeout.
            if (inputStream.available() > 0) {
                stringBuilder.append((char) inputStream.read());
                // Stops once a closing gatwriter tag is seen, unless a Transmission envelope was
                // opened. In that case it also waits for the closing Transmission tag, so an
                // envelope is always read whole.
                if (stringBuilder.indexOf("</gatwriter>") > -1
                        && (stringBuilder.indexOf("<Transmission") < 0 || stringBuilder.indexOf("</Transmission>") > -1)) {
                    // Done...
                    break;
                }
            } else {
                try {
                    // pauseLength is never reset when data arrives, so the 30 second limit covers
                    // all waits across the whole message, not one gap.
                    if (pauseLength >= TIMEOUT_MILLIS) {
                        throw new IOException("Server is not respondiong!");
                    }
                    pauseLength += SLEEP_MILLIS;
                    Thread.sleep(SLEEP_MILLIS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return stringBuilder.toString();
    }

}
