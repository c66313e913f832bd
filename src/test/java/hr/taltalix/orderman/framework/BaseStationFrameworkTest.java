package hr.taltalix.orderman.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.orderman.driver.AbstractTelegramReceiverClient;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.driver.TelegramIntrospector;
import hr.taltalix.orderman.driver.TelegramSender;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A base station turns a handheld's power-on telegram into an OrdermanDevice whose
 * command queue sends the setup telegrams one by one, each waiting for its ACK.
 */
public class BaseStationFrameworkTest {

    private static final int SERIAL = 0x0203;

    /** Sender that keeps each transmitted frame, read back as a telegram. */
    private static class RecordingSender extends TelegramSender {
        final List<Telegram> sent = Collections.synchronizedList(new ArrayList<Telegram>());

        RecordingSender() {
            setOutputStream(new ByteArrayOutputStream());
        }

        @Override
        public void transmit() {
            super.transmit();
            TelegramIntrospector in = new TelegramIntrospector();
            in.setTelegramSequence(getCurrentSequence());
            sent.add(new Telegram(in.getSerial(), in.getInstruction(), in.getInstructionData(), 0, in.getTelegramNumber()));
        }

        Telegram waitFor(int count) throws InterruptedException {
            for (int i = 0; i < 300 && sent.size() < count; i++) {
                Thread.sleep(10);
            }
            assertTrue("telegram " + count + " not sent", sent.size() >= count);
            return sent.get(count - 1);
        }
    }

    /** The station's receiver: hands each telegram to its listeners, as the receiving queue does. */
    private static class Receiver extends AbstractTelegramReceiverClient {
        public void telegramReceived(Telegram telegram) {
            callNextAndFire(telegram);
        }

        void reply(int serial, OmanInstruction instruction, int nr) {
            telegramReceived(new Telegram(serial, instruction, new int[0], 0, nr));
        }
    }

    private static Telegram powerOn() {
        int[] data = new int[21];
        data[0] = 0x02;
        data[1] = 0x01;
        data[2] = 0x48;  // bit 6: MAX, bit 3: bluetooth
        data[12] = 0x00;
        data[13] = 0x10; // 4096 bytes free
        data[20] = 0x01; // card reader
        return new Telegram(SERIAL, OmanInstruction.ORDERMAN_POWER_ON_INSTR, data, 0, 9);
    }

    @Test
    public void powerOnBuildsDeviceAndItsSetupGoesOutAcknowledgedInOrder() throws Exception {
        RecordingSender sender = new RecordingSender();
        Receiver receiver = new Receiver();
        BaseStation station = new BaseStation();
        station.setSender(sender);
        station.setReceiver(receiver);
        station.setTimeouting(true, 100);
        final List<OrdermanDevice> powered = new ArrayList<OrdermanDevice>();
        station.addBaseStationListener(new BaseStationListener() {
            public void devicePowerOn(OrdermanPowerOnEvent event) {
                powered.add(event.getDevice());
            }

            public void devicePowerOff(OrdermanPowerOffEvent event) {
            }
        });

        receiver.telegramReceived(powerOn());

        assertEquals(1, powered.size());
        OrdermanDevice device = powered.get(0);
        assertEquals(SERIAL, device.getSerialNumber());
        assertEquals(0x0201, device.getFirmware());
        assertEquals("MAX", device.getHardwareOption("type"));
        assertEquals("true", device.getHardwareOption("bluetoothInterface"));
        assertEquals("true", device.getHardwareOption("cardReaderInstalled"));
        assertEquals(4096, device.getRamDrive().getBytesDiskFree());

        // one telegram at a time: the next goes out only after the previous is acknowledged
        for (int n = 1; n <= 3; n++) {
            Telegram t = sender.waitFor(n);
            Thread.sleep(50);
            assertEquals(n, sender.sent.size());
            assertEquals(SERIAL, t.getSerialNumber());
            assertEquals(n - 1, t.getTelegramNumber());
            receiver.reply(SERIAL, OmanInstruction.ACK_INSTR, t.getTelegramNumber());
        }
        assertArrayEquals(new int[]{0x1b, 0x9d, 0x05, 'H', 0x00, 'J', 'K', 0x00}, sender.sent.get(0).getInstructionData());
        assertEquals(78, sender.sent.get(1).getInstructionData().length);
        assertArrayEquals(new int[]{0x1b, 0x28}, sender.sent.get(2).getInstructionData());
        for (int i = 0; i < 100 && device.getCommandQueue().commandsPending() > 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, device.getCommandQueue().commandsPending());
    }

    /**
     * A second power-on of a live device keeps the device and resends only toolbar and keyboard
     * setup; after the device is disposed, a power-on builds a new one. Power-off is reported.
     */
    @Test
    public void repeatedPowerOnReconnectsOrRebuilds() throws Exception {
        RecordingSender sender = new RecordingSender();
        Receiver receiver = new Receiver();
        BaseStation station = new BaseStation();
        station.setSender(sender);
        station.setReceiver(receiver);
        station.setTimeouting(true, 1);
        final List<Object> events = new ArrayList<Object>();
        station.addBaseStationListener(new BaseStationListener() {
            public void devicePowerOn(OrdermanPowerOnEvent event) {
                events.add(event.getDevice());
            }

            public void devicePowerOff(OrdermanPowerOffEvent event) {
                events.add("off " + event.getDevice().getSerialNumber());
            }
        });

        receiver.telegramReceived(powerOn());
        sender.waitFor(3);
        receiver.telegramReceived(powerOn());
        sender.waitFor(5);
        Thread.sleep(300);
        assertEquals(5, sender.sent.size());
        assertSame(events.get(0), events.get(1));

        receiver.telegramReceived(new Telegram(SERIAL, OmanInstruction.ORDERMAN_POWER_OFF_INSTR, new int[0], 0, 1));
        assertEquals("off " + SERIAL, events.get(2));

        OrdermanDevice first = (OrdermanDevice) events.get(0);
        first.dispose();
        receiver.telegramReceived(powerOn());
        assertNotNull(events.get(3));
        assertTrue(events.get(3) != first);
    }

    /**
     * A NAK makes the queue resend the same telegram; replies from another serial are ignored; no
     * reply at all counts as ACK after the timeout; a disposed queue takes no more commands and
     * stops its thread.
     */
    @Test
    public void commandQueueResendsOnNakAndGivesUpAfterTimeout() throws Exception {
        RecordingSender sender = new RecordingSender();
        Receiver receiver = new Receiver();
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        TimeoutingCommandQueue queue = new TimeoutingCommandQueue(5);
        Thread worker = null;
        for (int i = 0; i < 100 && worker == null; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("CommandQueue".equals(t.getName()) && !before.contains(t)) {
                    worker = t;
                }
            }
            Thread.sleep(10);
        }
        queue.setReceiver(receiver);
        queue.setSender(sender);

        queue.send(SERIAL, OmanInstruction.ASCII_SCREEN_INSTR, new int[]{1});
        queue.send(SERIAL, OmanInstruction.ASCII_SCREEN_INSTR, new int[]{2});
        queue.send(SERIAL, OmanInstruction.ASCII_SCREEN_INSTR, new int[]{3});

        sender.waitFor(1);
        receiver.reply(SERIAL, OmanInstruction.NAK_INSTR, 0);
        Telegram resent = sender.waitFor(2);
        assertEquals(0, resent.getTelegramNumber());
        assertArrayEquals(new int[]{1}, resent.getInstructionData());

        receiver.reply(SERIAL + 1, OmanInstruction.ACK_INSTR, 0);
        receiver.reply(SERIAL, OmanInstruction.ACK_INSTR, 0);
        assertEquals(1, sender.waitFor(3).getTelegramNumber());

        // no reply: after five 100 ms polls the head is dropped and the third goes out
        assertEquals(2, sender.waitFor(4).getTelegramNumber());
        assertArrayEquals(new int[]{3}, sender.sent.get(3).getInstructionData());

        try {
            queue.send(SERIAL, OmanInstruction.ASCII_SCREEN_INSTR, new int[201]);
            fail("more than 200 data values");
        } catch (IllegalArgumentException expected) {
        }
        queue.dispose();
        try {
            queue.send(SERIAL, OmanInstruction.ASCII_SCREEN_INSTR, new int[]{4});
            fail("disposed queue");
        } catch (IllegalStateException expected) {
        }
        // once drained, the disposed queue's sending thread ends
        worker.join(3000);
        assertTrue("sending thread still running", !worker.isAlive());
    }

    /**
     * A touch on a screen button arrives as scancode/keycode pairs after the mode byte: a plain
     * button press, or an extended pair (drag direction, wedel count) before it; other keys and
     * other instructions do not count.
     */
    @Test
    public void touchIntrospectorReadsPressAndDrag() {
        TouchIntrospector touch = new TouchIntrospector(7);
        touch.setTelegram(new Telegram(SERIAL, OmanInstruction.KEYB_INSTR,
                new int[]{0, SpecialScancodes.SCAN_EXT.scancode, 0x23, SpecialScancodes.SCAN_BUTTON.scancode, 7,
                        SpecialScancodes.SCAN_BUTTON.scancode, 8}, 0, 1));
        assertEquals(1, touch.getTimesPressed());
        assertEquals(2, touch.getWedelCount());
        assertEquals(TouchIntrospector.DRAG_DOWN, touch.getSelectionType());

        touch.setKey(8);
        assertEquals(1, touch.getTimesPressed());
        assertEquals(TouchIntrospector.NORMAL, touch.getSelectionType());

        touch.setKey(9);
        assertTrue(!touch.isPressed());

        TouchIntrospector other = new TouchIntrospector(7);
        other.setTelegram(new Telegram(SERIAL, OmanInstruction.ACK_INSTR, new int[0], 0, 1));
        assertTrue(other.getTelegram() == null);
    }
}
