/*
 * Collects screen command bytes under an id from 1 to 190, up to 200 bytes in all. upload stores
 * them on the device's RAM drive and execute starts them. Both calls need the id set first, and
 * upload also needs at least one appended byte. runMacro is the static start command, usable with
 * only a device and an id.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.gui.AbstractOrdermanDeviceAware;

import java.io.ByteArrayOutputStream;

@SuppressWarnings("serial")
public class Macro extends AbstractOrdermanDeviceAware {
    /**
     * -1 marks an unset id; setId never stores it, so upload and execute test for it.
     */
    private int id = -1;
    private ByteArrayOutputStream data = new ByteArrayOutputStream();

    public Macro() {
    }
    
    public void append(int[] data) {
        if (!isDataAppendable(data.length)) {
            throw new OverflowException("Data overflow");
        }

        for (int b : data) {
            // ByteArrayOutputStream.write keeps only the low eight bits of each int.
            this.data.write(b);
        }
    }

    public boolean isDataAppendable(int dataLength) {
        // Example: 197 stored bytes plus 3 gives 200, which is allowed; 198 plus 3 gives 201,
        // which is refused.
        int sizeAfterAppending = data.size() + dataLength;
        return sizeAfterAppending <= 200;
    }

    /**
     * 
     * @param id between 1 and 190
     */
    public void setId(int id) {
        if (id < 1 || id > 190) {
            throw new IllegalArgumentException("ID out of range.");
        }
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void upload() {
        if (id == -1) {
            throw new IllegalStateException("Id not set");
        }
        if (data.size() == 0) {
            throw new IllegalStateException("No data to send");
        }

        int[] ua = ByteUtilities.bytes2Ints(data.toByteArray());
        orderman.getRamDrive().uploadMacro(id, ua);
    }

    public void execute() {
        if (id == -1) {
            throw new IllegalStateException("ID not set");
        }
        runMacro(orderman, id);
    }

    public int size() {
        return data.size();
    }

    public static void runMacro(OrdermanDevice orderman, int macroId) {
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[] { 0x1b, 0x6c, macroId });
    }

}
