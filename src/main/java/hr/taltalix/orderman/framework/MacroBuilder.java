/*
 * Records screen commands into a chain of macros instead of sending them. open installs this
 * builder as the device's command queue, so each send made while it is open lands in send here;
 * close puts the saved queue back. Data goes to the newest macro. When the data would not fit, a
 * new macro is made and a call to it is written at the end of the previous one, so running the
 * first macro runs the whole chain. build returns the macros in creation order.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.gui.AbstractOrdermanDeviceAware;

import java.util.Stack;

@SuppressWarnings("serial")
public class MacroBuilder extends AbstractOrdermanDeviceAware implements CommandQueue {
    private boolean open;
    private Stack<Macro> macros = new Stack<Macro>();
    private int startingMacroId = 1;
    /**
     * Holds the device's own queue while open, so close can restore it.
     */
    private CommandQueue originalCommandQueue;

    public MacroBuilder(OrdermanDevice orderman) {
        this();
        setOrderman(orderman);
    }

    public void send(int serialNumber, OmanInstruction instruction, int[] data)
            throws IllegalArgumentException {
        
        if (!isOpen()) {
            throw new IllegalStateException("Not opened.");
        }
        if (!instruction.equals(OmanInstruction.ASCII_SCREEN_INSTR)) {
            throw new IllegalStateException("Not an ASCII_SCREEN_INSTR.");
        }
        if (serialNumber != orderman.getSerialNumber()) {
            throw new IllegalArgumentException(
                    "Serial number not same as the one of the set device.");
        }

        appendOrCreateMacro(data);
    }

    private void appendOrCreateMacro(int[] data) {
        // Example: 10 ints go into new macro 1. Then 150 more fit, since 10+150+3 is at most 200.
        // Then 50 more give 160+53=213, so macro 2 is made and macro 1 ends with a call to 2,
        // making it 163 bytes.
        if (macros.empty() || !canAppendMoreData(data)) {
            macros.push(createMacro(data));
        } else {
            macros.peek().append(data);
        }
    }

    private boolean canAppendMoreData(int[] data) {
        // Three bytes stay free for the call of a following macro (ESC 'l' id).
        return macros.peek().isDataAppendable(data.length + 3);
    }

    private Macro createMacro(int[] data) {
        Macro macro = new Macro();
        macro.append(data);
        // Ids count up from startingMacroId, one per macro; setId rejects any value above 190.
        macro.setId(startingMacroId++);
        macro.setOrderman(orderman);
        linkPreviousToNew(macro.getId());
        return macro;
    }

    /**
     * Appends a call of the new macro (ESC 'l' id) to the end of the previous one.
     */
    private void linkPreviousToNew(int id) {
        if (!macros.empty()) {
            macros.peek().append(new int[] { 0x1b, 0x6c, id });
        }
    }

    @Override
    public int commandsPending() {
        // Sends here are only recorded, so nothing waits for transmission.
        return 0;
    }

    public void dispose() {
        if (isOpen()) {
            close();
        }
    }

    public void open() {
        if (orderman.isOpen()) {
            throw new IllegalStateException("Orderman already opened.");
        }
        open = true;
        originalCommandQueue = orderman.getCommandQueue();
        orderman.setCommandQueue(this);
    }

    public void close() {
        if (!isOpen()) {
            throw new IllegalStateException("Already closed.");
        }
        open = false;
        orderman.setCommandQueue(originalCommandQueue);
        originalCommandQueue = null;
    }
    public boolean isOpen() {
        return open;
    }

    public Macro[] build() {
        return macros.toArray(new Macro[macros.size()]);
    }

    public void reset() {
        macros.clear();
        // Resets to 1 even when setStartingMacroId chose another start.
        startingMacroId = 1;
    }

    public MacroBuilder() {
    }

    public int getStartingMacroId() {
        return startingMacroId;
    }

    public void setStartingMacroId(int startingMacroId) {
        this.startingMacroId = startingMacroId;
    }

}
