package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.StateMachineException;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.event.EventListenerList;

/**
 * Stores the bytes the frame state machine accepts in a buffer that holds the longest frame with
 * every byte DLE-doubled, and hands each completed frame to listeners. -1 marks an unused slot.
 */
public class TelegramAssembler extends OutputStream {
    private int[] telegramArray;
    private int currentIndex;

    private TelegramStateMachine stateMachine = new TelegramStateMachine();

    private EventListenerList listeners = new EventListenerList();

    public TelegramAssembler() {
        telegramArray = new int[2 * TelegramConstants.MAX_SIZE];

        for (int i = 0; i < telegramArray.length; i++)
            telegramArray[i] = -1;

        currentIndex = -1;
    }

    public void addAssemblerListener(TelegramAssemblerListener listener) {
        listeners.add(TelegramAssemblerListener.class, listener);
    }

    public void removeAssemblerListener(TelegramAssemblerListener listener) {
        listeners.remove(TelegramAssemblerListener.class, listener);
    }

    private void fireTelegramAssembled(int[] telegramCopy) {
        TelegramAssemblerListener[] listen = listeners.getListeners(TelegramAssemblerListener.class);

        for (TelegramAssemblerListener l : listen)
            l.telegramAssembled(telegramCopy);
    }

    /**
     * Writes byte[] to state machine. Each byte is transitioned
     * to state machine as an int. Every call to the write method
     * of this assembler will check if state machine has finished
     * the transition, and will call telegramAssembled method on
     * all assembler listeners.<br><br>
     * <p/>
     * The state machine will be reset after the transition is finished,
     * but if an error occures, all history, both in assembler and
     * state machine will be lost.
     *
     * @param bytes
     * @throws IOException
     */
    @Override
    public void write(byte[] bytes) throws IOException {
        StateMachineException error = null;

        for (byte b : bytes) {
            try {
                write(byteToInt(b));
            } catch (StateMachineException e) {
                if (error == null)
                    error = e;
            }
        }

        if (error != null)
            throw error;
    }

    /**
     * Writes integer value (byte) to state machine. This
     * assembler will call state machine's next method with
     * this value, and if the transition is successfull, it will
     * add this value to local history and return.<br><br>
     * If the transition is finished by this method call, assembler
     * will call telegramAssembled method on all listeners.<br><br>
     * State machine and assembler will be reset after the telegram
     * is assembled. In case of an error, all history will be lost and
     * exception thrown.
     *
     * @param i integer (byte) value
     * @throws IOException
     */
    @Override
    public void write(int i) throws IOException, StateMachineException {
        // A rejected byte discards the partial frame in both this buffer and the state machine
        // before the exception propagates.
        try {
            stateMachine.write(i);
        } catch (StateMachineException e) {
            reset();
            throw e;
        } catch (IOException e) {
            reset();
            throw e;
        }

        // A byte is stored only after the state machine accepts it. A value outside 0 to 255
        // throws IllegalArgumentException here without a reset.
        appendToArray(i);

        // Listeners receive a trimmed copy before the buffers reset, so they may keep the array.
        if (stateMachine.isFinished()) {
            fireTelegramAssembled(filterTelegram());
            reset();
        }
    }

    /**
     * The length is the index of the first -1. Example: 14 stored bytes give a 14-element array.
     */
    private int[] filterTelegram() {
        int length = -1;

        for (int i = 0; i < telegramArray.length; i++)
            if (telegramArray[i] == -1) {
                length = i;
                break;
            }

        int[] filroed = new int[length];
        System.arraycopy(telegramArray, 0, filroed, 0, filroed.length);
        return filroed;
    }

    private void appendToArray(int i) {
        checkRange(i);
        // A frame longer than any telegram is dropped like a framing error, which the receiver
        // thread logs and survives; the last slot stays -1 for filterTelegram.
        if (currentIndex + 2 == telegramArray.length) {
            reset();
            throw new StateMachineException("Telegram too long.");
        }
        // currentIndex starts at -1, so the pre-increment puts the first byte at index 0.
        telegramArray[++currentIndex] = i;
    }

    private void checkRange(int i) {
        if (i < 0 || i > 0xFF)
            throw new IllegalArgumentException("Integer out of byte range.");
    }

    public void reset() {
        for (int i = 0; i < telegramArray.length; i++)
            telegramArray[i] = -1;

        currentIndex = -1;

        stateMachine.reset();
    }

    /**
     * Maps a signed Java byte to 0 to 255. Example: (byte) 0xF6 is -10 and becomes 246.
     */
    private int byteToInt(byte b) {
        return (b < 0 ?
                b + 256 :
                b);
    }
}
