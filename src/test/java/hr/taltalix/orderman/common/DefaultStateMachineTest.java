package hr.taltalix.orderman.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hr.taltalix.orderman.driver.TelegramConstants;

import org.junit.Test;

/**
 * The generic state machine walking the Orderman frame pattern of TelegramConstants.
 */
public class DefaultStateMachineTest {

    private static DefaultStateMachine telegramMachine() {
        DefaultStateMachine m = new DefaultStateMachine();
        m.setStates(TelegramConstants.TELEGRAM_STATES);
        m.setStateNames(TelegramConstants.TELEGRAM_STATE_NAMES);
        m.setLookahead(2);
        return m;
    }

    private static void feed(StateMachine m, int... bytes) {
        for (int b : bytes) {
            m.accept(b);
        }
    }

    /** A raw frame whose data holds a doubled DLE runs the pattern to its end. */
    @Test
    public void rawFrameWithStuffedDleRunsToTheEnd() {
        DefaultStateMachine m = telegramMachine();
        feed(m, 0x10, 0x02, 0x05, 0x00, 0x00, 0x01, 0x20);
        assertEquals("data", m.getStateName(m.getCurrentState()));
        feed(m, 0x41, 0x10, 0x10, 0x42, 0x10, 0x10);
        assertFalse(m.isFinished());
        feed(m, 0x10, 0x03);
        assertEquals("chksml", m.getStateName(m.getCurrentState()));
        feed(m, 0x10, 0x77);
        assertTrue(m.isFinished());
    }

    /**
     * A wrong byte at a fixed position fails naming what was expected; a finished machine takes
     * nothing more until reset, and then runs again from the start; with lookahead 1 the data ends
     * on the first DLE.
     */
    @Test
    public void mismatchFinishAndResetRules() {
        DefaultStateMachine m = telegramMachine();
        feed(m, 0x10, 0x02, 0x05, 0x00);
        try {
            m.accept(0x07); // type must be 0
            fail();
        } catch (StateMachineException expected) {
            assertEquals(4, m.getCurrentState());
        }

        m.reset();
        feed(m, 0x10, 0x02, 1, 2, 0, 3, 4, 0x10, 0x03, 9, 9);
        assertTrue(m.isFinished());
        try {
            m.accept(0x10);
            fail();
        } catch (StateMachineException expected) {
        }
        m.reset();
        assertEquals(0, m.getCurrentState());

        m.setLookahead(1);
        feed(m, 0x10, 0x02, 1, 2, 0, 3, 4, 0x55, 0x10);
        assertEquals("ETX", m.getStateName(m.getCurrentState()));
    }
}
