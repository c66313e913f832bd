package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.ByteUtilities;

/**
 * Base class used for calculating checksums.
 *
 */
public abstract class AbstractChecksumCalculator implements ChecksumCalculator {
    protected int serial = -1; //uninitialized
    protected int type = -1; //uninitialized

    protected int[] data = new int[0]; //preset with empty data array

    protected int serialLow;
    protected int serialHigh;

    /**
     * Subclasses use the two parts from ByteUtilities, never the whole serial, so serialLow and
     * serialHigh must be set through this method.
     */
    public void setSerial(int serial) {
        this.serial = serial;
        int[] serialParts = ByteUtilities.disassembleBytes(serial);

        this.serialLow = serialParts[0];
        this.serialHigh = serialParts[1];
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    /**
     * Only a null data array is rejected. An unset serial leaves both serial parts at 0, and an
     * unset type is summed as -1.
     */
    public int getChecksum() {
        if (data == null)
            throw new RuntimeException("Data not set.");

        return calculateChecksum();
    }

    protected abstract int calculateChecksum(); //to be implemented by the extending class
}
