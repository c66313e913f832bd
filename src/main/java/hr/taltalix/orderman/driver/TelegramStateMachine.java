/*
 * Tracks, byte by byte, where a stream is within one telegram frame, handling DLE escapes, without
 * storing any bytes. Each header state consumes one byte and advances. DATA consumes bytes until
 * DLE ETX. The two checksum bytes are taken as plain values even when they equal DLE. After
 * FINISHED or ERROR, reset must be called before the next frame is accepted.
 */
package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.StateMachineException;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

public class TelegramStateMachine extends OutputStream {

    private State state = State.STX;
    private boolean dle = false;

    /**
     * Overriding OutputStream.write(int) cannot add checked exceptions, so StateMachineException
     * must be unchecked.
     */
    @Override
    public void write(int b) throws IOException, StateMachineException {
        // Outside the checksum a 0x10 only sets the escape flag and is not counted; the next byte
        // decides what it means.
        if (!isDle() && b == 0x10 && !state.equals(State.CHKSM_LOW) && !state.equals(State.CHKSM_HIGH)) {
            enterDle();
        } else if (isDle() && state.equals(State.STX) && b == 0x02) {
            exitDle();
            advanceState();
        } else if (isDle() && b == 0x03) {
            exitDle();
            advanceState();
        } else if (state.equals(State.CHKSM_LOW)) {
            if (isDle()) exitDle();
            advanceState();
        } else if (state.equals(State.CHKSM_HIGH)) {
            if (isDle()) exitDle();
            advanceState();
        } else if (state.equals(State.SERIAL_LOW)) {
            if (isDle()) exitDle();
            advanceState();
        } else if (state.equals(State.SERIAL_HIGH)) {
            if (isDle()) exitDle();
            advanceState();
        } else if (state.equals(State.TYPE)) {
            // A doubled 0x10 counts as one value. For example, a type of 0x10 arrives as 0x10
            // 0x10: the first byte sets the flag, and the second lands here, clears it and moves
            // to TEL_NR.
            if (isDle()) exitDle();
            advanceState();
        } else if (state.equals(State.TEL_NR)) {
            if (isDle()) exitDle();
            advanceState();
        } else if (state.equals(State.INSTRUCTION)) {
            if (isDle()) exitDle();
            advanceState();
        } else if (state.equals(State.DATA)) {
            // DATA never advances per byte; it stays until DLE 0x03.
            if (isDle()) exitDle();
        } else {
            // Reached in STX without DLE 0x02 or 0x03, and in FINISHED or ERROR for any byte but
            // 0x10. The machine stays in ERROR until reset.
            State current = state;
            state = State.ERROR;
            throw new StateMachineException(MessageFormat.format("In state {0}, but received {1}", current, b));
        }
    }

    private void advanceState() {
        // A DLE 0x03 that arrives after FINISHED reaches this point and throws.
        if (isFinished()) throw new StateMachineException("Already finished!");
        if (State.STX.equals(state)) {
            state = State.SERIAL_LOW;
        } else if (State.SERIAL_LOW.equals(state)) {
            state = State.SERIAL_HIGH;
        } else if (State.SERIAL_HIGH.equals(state)) {
            state = State.TYPE;
        } else if (State.TYPE.equals(state)) {
            state = State.TEL_NR;
        } else if (State.TEL_NR.equals(state)) {
            state = State.INSTRUCTION;
        } else if (State.INSTRUCTION.equals(state)) {
            state = State.DATA;
        } else if (State.DATA.equals(state)) {
            state = State.CHKSM_LOW;
        } else if (State.CHKSM_LOW.equals(state)) {
            state = State.CHKSM_HIGH;
        } else if (State.CHKSM_HIGH.equals(state)) {
            state = State.FINISHED;
        }
    }

    private void enterDle() {
        dle = true;
    }

    private void exitDle() {
        dle = false;
    }

    public boolean isDle() {
        return dle;
    }

    public boolean isFinished() {
        return state.equals(State.FINISHED);
    }

    public void reset() {
        // Clearing the escape flag as well keeps a frame that broke off after a 0x10 from
        // affecting the next one.
        exitDle();
        this.state = State.STX;
    }

    public State getState() {
        return state;
    }

    public enum State {
        STX, SERIAL_LOW, SERIAL_HIGH, TYPE, TEL_NR, INSTRUCTION, DATA, CHKSM_LOW, CHKSM_HIGH, FINISHED, ERROR

    }
}
