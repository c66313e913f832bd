/*
 * Wire-level constants for the frame format: control byte values, the ordered states the frame
 * state machine steps through, readable names for those state indexes, and size limits.
 */
package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.StateMachine;

import java.util.HashMap;
import java.util.Map;

public final class TelegramConstants {
    public static final int DLE = 0x10;
    public static final int STX = 0x02;
    public static final int ETX = 0x03;
    public static final int ESC = 0x1B;

    /**
     * Index i here matches key i in TELEGRAM_STATE_NAMES. Fixed entries must match the byte
     * exactly, while ANY accepts any byte.
     */
    public static final Object[] TELEGRAM_STATES = new Object[]{
            DLE,
            STX,
            StateMachine.ANY, //anything, r/ev
            StateMachine.ANY, //anything, r/ev
            Telegram.TYPE,
            StateMachine.ANY, //anything, telegram number
            StateMachine.ANY, //instruction
            StateMachine.BLOCKING_STATE, //data - checkState through low-sum
            DLE,
            ETX,
            StateMachine.ANY,
            StateMachine.ANY
    };

    public static final Map<Integer, String> TELEGRAM_STATE_NAMES;

    public static final int MAX_DATA_SIZE = 200;
    /**
     * TelegramAssembler sizes its buffer at twice this, enough for a longest frame with every byte
     * doubled.
     */
    public static final int MAX_SIZE = 211;
    public static final int MAX_MERGE_SIZE = 195;

    static {
        TELEGRAM_STATE_NAMES = new HashMap<Integer, String>();

        // Starting at -1 with pre-increment makes the first key 0, so keys 0 to 11 line up with
        // the twelve TELEGRAM_STATES entries.
        int i = -1;
        TELEGRAM_STATE_NAMES.put(++i, "DLE");
        TELEGRAM_STATE_NAMES.put(++i, "STX");
        TELEGRAM_STATE_NAMES.put(++i, "snrl");
        TELEGRAM_STATE_NAMES.put(++i, "snrh");
        TELEGRAM_STATE_NAMES.put(++i, "type");
        TELEGRAM_STATE_NAMES.put(++i, "tel_nr");
        TELEGRAM_STATE_NAMES.put(++i, "instr");
        TELEGRAM_STATE_NAMES.put(++i, "data");
        TELEGRAM_STATE_NAMES.put(++i, "DLE");
        TELEGRAM_STATE_NAMES.put(++i, "ETX");
        TELEGRAM_STATE_NAMES.put(++i, "chksml");
        TELEGRAM_STATE_NAMES.put(++i, "chksmh");
    }


    private TelegramConstants() {
    }
}
