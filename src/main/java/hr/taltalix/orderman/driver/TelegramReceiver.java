/*
 * Polls an input stream on its own thread and feeds the bytes into a TelegramAssembler. Each time
 * the assembler reports a complete sequence, it strips DLE stuffing, parses the result with a
 * TelegramIntrospector and hands a Telegram to the receiver client. The input stream and assembler
 * must be set before run, and stop ends the loop from another thread. The DLE stripper and the
 * introspector are single fields reused for every telegram.
 */
package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.common.StateMachineException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TelegramReceiver implements Runnable {

    private static final Log LOG = LogFactory.getLog(TelegramReceiver.class);

    /**
     * Volatile so that the run loop sees a change made by stop from another thread.
     */
    private volatile boolean threadRunning = true;
    private TelegramAssembler assembler;
    private TelegramAssemblerListener assemblerListener;
    private DLEStripStream dleStripper = new DLEStripStream();
    private InputStream inputStream;
    private TelegramReceiverClient receiverClient;
    private TelegramIntrospector introspector = new TelegramIntrospector();

    public TelegramReceiver() {
        super();
        setAssembler(new TelegramAssembler());
    }

    public TelegramAssembler getAssembler() {
        return this.assembler;
    }

    public void setAssembler(TelegramAssembler assembler) {
        if (assembler == null) throw new IllegalArgumentException("assembler = null");
        // The listener is created once and reused, so the same instance can be removed from the
        // old assembler before it is added to the new one.
        if (this.assembler != null) this.assembler.removeAssemblerListener(getAssemblerListener());
        this.assembler = assembler;
        this.dleStripper.setTarget(assembler);
        this.assembler.addAssemblerListener(getAssemblerListener());
    }

    private TelegramAssemblerListener getAssemblerListener() {
        if (this.assemblerListener != null) return this.assemblerListener;
        this.assemblerListener = new TelegramAssemblerListener() {
            public void telegramAssembled(final int[] sequence) {
                if (LOG.isDebugEnabled()) LOG.debug("Telegram received, " + Arrays.toString(sequence));
                // With no client set, assembled telegrams are only logged and then dropped.
                if (receiverClient != null) {
                    int[] filtered = filterSequence(sequence);
                    notifyClient(filtered);
                }
            }

            private int[] filterSequence(int[] sequence) {
                // passes the sequence through the DLE stripper
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The stripper is reset and pointed at a fresh buffer for every telegram, so no
                // escape state or output carries over from the previous one.
                dleStripper.reset();
                dleStripper.setTarget(outputStream);
                try {
                    for (int i : sequence) {
                        dleStripper.write(i);
                    }
                } catch (IOException e) {
                    // The listener method declares no checked exceptions, so an IOException is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
                return ByteUtilities.bytes2Ints(outputStream.toByteArray());
            }
        };
        return this.assemblerListener;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public TelegramReceiverClient getReceiverClient() {
        return this.receiverClient;
    }

    public void setReceiverClient(TelegramReceiverClient receiverClient) {
        this.receiverClient = receiverClient;
    }

    private void notifyClient(int[] sequence) {
        // Created before the try so that a telegram filled up to the failing field can still be
        // passed to telegramRefused.
        Telegram telegram = new Telegram();
        try {
            this.introspector.setTelegramSequence(sequence);
            telegram.setSerialNumber(introspector.getSerial());
            telegram.setInstruction(introspector.getInstruction());
            telegram.setInstructionData(introspector.getInstructionData());
            telegram.setChecksum(introspector.getChecksum());
            telegram.setTelegramNumber(introspector.getTelegramNumber());
            this.receiverClient.telegramReceived(telegram);
        } catch (Throwable e) {
            if (LOG.isFatalEnabled()) LOG.fatal(MessageFormat.format("Invalid sequence: {0}", Arrays.toString(sequence)), e);
            this.receiverClient.telegramRefused(telegram);
        }
    }

    public void run() {
        if (inputStream == null) throw new IllegalStateException("inputStream = null");
        if (assembler == null) throw new IllegalStateException("assembler = null");
        while (threadRunning) {
            try {
                // Reading only as much as available reports keeps read from blocking, so the loop
                // can notice stop. The copy trims the buffer if fewer bytes arrive.
                int available = inputStream.available();
                if (available > 0) {
                    byte[] bytes = new byte[available];
                    int read = inputStream.read(bytes);
                    if (read > 0) assembler.write(Arrays.copyOf(bytes, read));
                } else {
                    try {
                        // With nothing available the loop sleeps 50 ms, so stop takes effect
                        // within about that delay.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread by leaving run as an unchecked exception.
                        throw new RuntimeException(e);
                    }
                }
            } catch (IOException e) {
                // IO and state machine errors are logged and the loop goes on with the next read.
                LOG.error("Error at receiver thread!", e);
            } catch (StateMachineException e) {
                LOG.info(e.getMessage());
            }
        }
    }

    public void stop() {
        // The loop finishes its current pass before exiting. Nothing sets the flag back to true,
        // so a later run returns at once.
        this.threadRunning = false;
    }
}
