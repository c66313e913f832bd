package hr.taltalix.orderman.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Telegrams go out through TelegramSender and DLEAppendStream, come back through
 * TelegramReceiver (assembler, DLE strip, introspector) and are checked and acknowledged by
 * AcknowledgerClient, as BaseStationFactory wires them.
 */
public class TelegramDriverTest {

    /** Receives telegrams the acknowledger passes on. */
    private static class Collecting extends AbstractTelegramReceiverClient {
        final List<Telegram> received = new ArrayList<Telegram>();
        public void telegramReceived(Telegram telegram) {
            received.add(telegram);
        }
    }

    private static byte[] frame(ChecksumCalculator calc, int serial, OmanInstruction instr, int nr, int[] data) {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        TelegramSender sender = sender(wire, calc);
        send(sender, serial, instr, nr, data);
        return wire.toByteArray();
    }

    private static TelegramSender sender(ByteArrayOutputStream wire, ChecksumCalculator calc) {
        TelegramSender sender = new TelegramSender();
        sender.setOutputStream(new DLEAppendStream(wire));
        sender.setChecksumCalculator(calc);
        return sender;
    }

    private static void send(TelegramSender sender, int serial, OmanInstruction instr, int nr, int[] data) {
        sender.reset();
        sender.setSerial(serial);
        sender.setInstruction(instr);
        sender.setInstructionData(data);
        sender.setTelegramNumber(nr);
        sender.transmit();
    }

    /** Receiver whose client is an acknowledger (answering into ackWire) followed by sink. */
    private static TelegramReceiver receiver(ByteArrayOutputStream ackWire, Collecting sink, ChecksumCalculator calc) {
        AcknowledgerClient ack = new AcknowledgerClient();
        ack.setSender(sender(ackWire, calc));
        ack.setSuccessorClient(sink);
        TelegramReceiver receiver = new TelegramReceiver();
        receiver.setReceiverClient(ack);
        return receiver;
    }

    @Test
    public void telegramWithDleBytesCrossesTheLineAndIsAcknowledged() throws Exception {
        int[] data = {0x1b, 0x10, 'A', 0x10, 0x10, 'B'};
        byte[] wire = frame(new CrcChecksumCalculator(), 0x1010, OmanInstruction.ASCII_SCREEN_INSTR, 7, data);

        ByteArrayOutputStream ackWire = new ByteArrayOutputStream();
        Collecting sink = new Collecting();
        TelegramReceiver receiver = receiver(ackWire, sink, new CrcChecksumCalculator());
        receiver.setInputStream(new ByteArrayInputStream(wire));
        Thread t = new Thread(receiver);
        t.start();
        for (int i = 0; i < 100 && sink.received.isEmpty(); i++) {
            Thread.sleep(20);
        }
        receiver.stop();
        t.join(2000);

        assertEquals(1, sink.received.size());
        Telegram got = sink.received.get(0);
        assertEquals(0x1010, got.getSerialNumber());
        assertEquals(OmanInstruction.ASCII_SCREEN_INSTR, got.getInstruction());
        assertEquals(7, got.getTelegramNumber());
        assertArrayEquals(data, got.getInstructionData());
        assertEquals(wire.length, got.sendingSize());

        // the answer is an ACK for the same serial and telegram number
        Collecting ackSink = new Collecting();
        receiver(new ByteArrayOutputStream(), ackSink, new CrcChecksumCalculator())
                .getAssembler().write(ackWire.toByteArray());
        assertEquals(1, ackSink.received.size());
        assertEquals(OmanInstruction.ACK_INSTR, ackSink.received.get(0).getInstruction());
        assertEquals(0x1010, ackSink.received.get(0).getSerialNumber());
        assertEquals(7, ackSink.received.get(0).getTelegramNumber());
    }

    /**
     * A stream of telegrams back to back, every telegram number once, so some checksums hold 0x10
     * in either byte; each must arrive whatever the one before it ended with. Both checksum
     * algorithms the base-station probe tries are run.
     */
    @Test
    public void backToBackTelegramsAllArriveWhateverTheirChecksumBytes() throws Exception {
        ChecksumCalculator[] algorithms = {new CrcChecksumCalculator(), new Inverted16BitChecksumCalculator()};
        for (ChecksumCalculator calc : algorithms) {
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            TelegramSender sender = sender(wire, calc);
            int dleChecksums = 0;
            for (int nr = 0; nr < 256; nr++) {
                send(sender, 0x0203, OmanInstruction.KEYB_INSTR, nr, new int[]{nr, 0x10, 1});
                int[] sent = sender.getCurrentSequence();
                if (sent[sent.length - 1] == 0x10 || sent[sent.length - 2] == 0x10) {
                    dleChecksums++;
                }
            }

            Collecting sink = new Collecting();
            receiver(new ByteArrayOutputStream(), sink, calc).getAssembler().write(wire.toByteArray());

            assertTrue(calc.getAlgorithm(), dleChecksums > 0);
            assertEquals(calc.getAlgorithm(), 256, sink.received.size());
            for (int nr = 0; nr < 256; nr++) {
                assertEquals(nr, sink.received.get(nr).getTelegramNumber());
                assertArrayEquals(new int[]{nr, 0x10, 1}, sink.received.get(nr).getInstructionData());
            }
        }
    }

    /**
     * Noise before a frame is dropped and the frame still assembles; a frame whose checksum does
     * not match is refused and not acknowledged; an ACK is passed on but never answered.
     */
    @Test
    public void acknowledgerChecksAndAnswersOnlyWhatItMust() throws Exception {
        ByteArrayOutputStream ackWire = new ByteArrayOutputStream();
        Collecting sink = new Collecting();
        TelegramReceiver receiver = receiver(ackWire, sink, new CrcChecksumCalculator());

        byte[] good = frame(new CrcChecksumCalculator(), 5, OmanInstruction.KEYB_INSTR, 1, new int[]{0x31});
        try {
            receiver.getAssembler().write(new byte[]{0x55, 0x03});
            fail("noise must be rejected by the frame state machine");
        } catch (hr.taltalix.orderman.common.StateMachineException expected) {
        }
        receiver.getAssembler().write(good);
        assertEquals(1, sink.received.size());
        assertTrue(ackWire.size() > 0);

        ackWire.reset();
        byte[] bad = good.clone();
        bad[bad.length - 1] ^= 0x01;
        receiver.getAssembler().write(bad);
        assertEquals(1, sink.received.size());
        assertEquals(0, ackWire.size());

        receiver.getAssembler().write(frame(new CrcChecksumCalculator(), 5, OmanInstruction.ACK_INSTR, 1, new int[0]));
        assertEquals(2, sink.received.size());
        assertEquals(0, ackWire.size());
    }

    /**
     * Noise and a frame that come in the same read: the noise is refused, the frame still arrives
     * and is acknowledged.
     */
    @Test
    public void frameAfterNoiseInTheSameReadArrives() throws Exception {
        ByteArrayOutputStream ackWire = new ByteArrayOutputStream();
        Collecting sink = new Collecting();
        TelegramReceiver receiver = receiver(ackWire, sink, new CrcChecksumCalculator());

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        read.write(new byte[]{0x55, 0x03});
        read.write(frame(new CrcChecksumCalculator(), 5, OmanInstruction.KEYB_INSTR, 1, new int[]{0x31}));
        try {
            receiver.getAssembler().write(read.toByteArray());
            fail("noise must be rejected by the frame state machine");
        } catch (hr.taltalix.orderman.common.StateMachineException expected) {
        }
        assertEquals(1, sink.received.size());
        assertArrayEquals(new int[]{0x31}, sink.received.get(0).getInstructionData());
        assertTrue(ackWire.size() > 0);
    }

    /**
     * Read byte by byte as from a line: a frame longer than any telegram (noise without
     * ETX) is dropped, and a full telegram whose 200 data bytes are all DLE (doubled on the line)
     * still arrives, on the same receiver thread.
     */
    @Test
    public void overlongFrameIsDroppedAndLongestTelegramArrives() throws Exception {
        int[] data = new int[200];
        java.util.Arrays.fill(data, 0x10);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        wire.write(new byte[]{0x10, 0x02});
        for (int i = 0; i < 500; i++) {
            wire.write('A');
        }
        wire.write(frame(new CrcChecksumCalculator(), 0x0203, OmanInstruction.ASCII_SCREEN_INSTR, 1, data));
        wire.write(frame(new CrcChecksumCalculator(), 0x0203, OmanInstruction.KEYB_INSTR, 2, new int[]{0, 0x31}));

        Collecting sink = new Collecting();
        TelegramReceiver receiver = receiver(new ByteArrayOutputStream(), sink, new CrcChecksumCalculator());
        receiver.setInputStream(new ByteArrayInputStream(wire.toByteArray()) {
            @Override
            public synchronized int available() {
                return Math.min(1, super.available());
            }
        });
        Thread t = new Thread(receiver);
        t.start();
        for (int i = 0; i < 200 && sink.received.size() < 2; i++) {
            Thread.sleep(20);
        }
        receiver.stop();
        t.join(2000);

        assertEquals(2, sink.received.size());
        assertArrayEquals(data, sink.received.get(0).getInstructionData());
        assertEquals(OmanInstruction.KEYB_INSTR, sink.received.get(1).getInstruction());
    }

}
