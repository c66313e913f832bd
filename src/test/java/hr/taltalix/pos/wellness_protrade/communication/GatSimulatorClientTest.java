package hr.taltalix.pos.wellness_protrade.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The GAT writer client talking to the project's simulator TestGatServer on
 * 127.0.0.1 at the port the connection provider uses by default, started by TestGatServer.main.
 * The simulator runs on a daemon thread for the rest of the run.
 */
public class GatSimulatorClientTest {

    private static final String CARD = "1234567";

    @BeforeClass
    public static void startSimulator() throws Exception {
        final int port = GatWriterConnectionProvider.DEFAULT_PORT;
        try {
            new ServerSocket(port).close();
        } catch (IOException busy) {
            Assume.assumeNoException("port " + port + " in use", busy);
        }
        Thread server = new Thread(() -> {
            try {
                TestGatServer.main(new String[] {String.valueOf(port)});
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }, "TestGatServer");
        server.setDaemon(true);
        server.start();
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        fail("simulator did not start");
    }

    @Test
    public void clientReadsCardNumberAndCardStateFromTheSimulator() throws Exception {
        GatWriterClient client = new GatWriterClient();
        assertEquals(CARD, client.getCardNumber());
        client.clearCard(CARD);
        assertFalse(client.isStationary(CARD));
        assertEquals("EXC#32142#1#900#$\nEXC#33454#2#600#$", client.getExcessList(CARD));
        client.clearExcessList(CARD);
        // several requests in a row over a connection the simulator closes after each reply
        assertEquals(CARD, client.getCardNumber());
    }

    /** The card's stored articles, status and debt, as the wellness card functions use them. */
    @Test
    public void cardKeepsItsDataAndDebtUntilCleared() throws Exception {
        GatWriterClient client = new GatWriterClient();
        assertTrue(client.isCardActive(CARD));
        client.writeArtikliToStorage(CARD, "7!2#9!1#");
        assertEquals("7!2#9!1#", client.getArtikliFromStorage(CARD));
        assertEquals("", client.getArtikliFromStorageTrosak(CARD));
        client.clearArtikliFromStorage(CARD);
        assertEquals("", client.getArtikliFromStorage(CARD));
        client.increaseDebt(CARD, new BigDecimal("12.50"));
        client.decreaseDebt(CARD, new BigDecimal("2.50"));
        assertEquals("1000", client.getDebt(CARD));
        client.clearDebt(CARD);
        assertEquals("0", client.getDebt(CARD));
    }

    /**
     * A card the writer refuses is reported as a failure with the writer's error code (the error
     * beep the client sends first cannot replace it).
     */
    @Test
    public void refusedCardIsReported() throws Exception {
        GatWriterClient client = new GatWriterClient();
        try {
            client.clearCard("7654321");
            fail("wrong card accepted");
        } catch (GatException e) {
            assertEquals(2, e.getCode());
        }
    }
}
