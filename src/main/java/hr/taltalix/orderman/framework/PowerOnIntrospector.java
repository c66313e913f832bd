package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;

/**
 * Reads the details of incoming telegrams with the power on instruction.
 *
 */
public class PowerOnIntrospector extends AbstractBasicIntrospector {
    protected OmanInstruction getRequiredInstruction() {
        return OmanInstruction.ORDERMAN_POWER_ON_INSTR;
    }

    /**
     * Returns the serial number of the device which sent the telegram.
     */
    public int getSerialNumber() {
        return telegram.getSerialNumber();
    }

    /**
     * Returns true if option bit 7 is set and option bit 6 is not.
     */
    public boolean isDonPoweredOn() {
        // If bits 6 and 7 are both set or both clear, neither this method nor isMaxPoweredOn
        // returns true.
        return isOption(7) && !isOption(6);
    }

    /** Returns true if option bit 6 is set and option bit 7 is not. */
    public boolean isMaxPoweredOn() {
        return isOption(6) && !isOption(7);
    }

    /**
     * Returns the firmware version of the device.
     */
    public int getFirmware() {
        // Data layout: 0-1 firmware, 2 option byte, 3-4 lists checksum, 5 lists count, 6-7 macros
        // checksum, 8 macros count, 9-10 other-files checksum, 11 other-files count, 12-15 free
        // bytes, 16-19 disk size, and an optional 20, the second option byte.
        int[] tmp = telegram.getInstructionData();
        // Byte 1 is passed before byte 0, whereas the checksums keep data order.
        return ByteUtilities.assembleBytes(new int[]{tmp[1], tmp[0]});
    }

    /**
     * Returns true if the barcode reader option has been set in the current
     * telegram.
     */
    public boolean isBarcodeReaderInstalled() {
        return isOption(1);
    }

    /**
     * Returns the checksum of all the static list files.
     */
    public int getStaticListsChecksum() {
        int tmp[] = telegram.getInstructionData();
        return ByteUtilities.assembleBytes(new int[]{tmp[3], tmp[4]});
    }

    /**
     * Returns the checksum of all static macro files.
     */
    public int getStaticMacrosChecksum() {
        int tmp[] = telegram.getInstructionData();
        return ByteUtilities.assembleBytes(new int[]{tmp[6], tmp[7]});
    }

    /**
     * Returns the checksum of all other files.
     */
    public int getOtherFilesChecksum() {
        int tmp[] = telegram.getInstructionData();
        return ByteUtilities.assembleBytes(new int[]{tmp[9], tmp[10]});
    }

    /**
     * Returns the number of static list files.
     */
    public short getStaticListsFileCount() {
        return (short) telegram.getInstructionData()[5];
    }

    /**
     * Returns the number of static macro files.
     */
    public short getStaticMacrosFileCount() {
        return (short) telegram.getInstructionData()[8];
    }

    /**
     * Returns the number of other files.
     */
    public short getOtherFilesFileCount() {
        return (short) telegram.getInstructionData()[11];
    }

    /**
     * Returns the bytes free on the device's disk.
     */
    public int getBytesDiskFree() {
        int[] tmp = telegram.getInstructionData();
        return ByteUtilities.assembleBytes(new int[]{
                    tmp[12], tmp[13], tmp[14], tmp[15]
                });
    }

    /**
     * Returns the total number of bytes on the device's disk.
     */
    public int getBytesDiskSize() {
        int tmp[] = telegram.getInstructionData();
        return ByteUtilities.assembleBytes(new int[]{
                    tmp[16], tmp[17], tmp[18], tmp[19]
                });
    }

    /**
     * Returns true only if the device is equipped with a Bluetooth interface.
     */
    public boolean isBluetoothInterface() {
        return isOption(3);
    }

    /**
     * Returns the bluetooth link change indicator; always 0.
     */
    public int getBtLinkChangeIndicator() {
        // Constant; the telegram is not read.
        return 0;
    }

    /**
     * Returns the option change indicator; always 0.
     */
    public int getOptionChangeIndicator() {
        // Constant; the telegram is not read.
        return 0;
    }

    /**
     * Returns true only if the device is equipped with a card reader.
     */
    public boolean isCardReaderInstalled() {
        return isOption2(0);
    }

    /**
     * Returns true only if the device is equipped with an ISO transponder.
     */
    public boolean isIsoTransponderInstalled() {
        return isOption2(1);
    }

    /**
     * Returns true only if the device is equipped with a Legic reader.
     */
    public boolean isLegicReaderInstalled() {
        return isOption2(2);
    }

    private boolean isOption(int option) {
        // Reads the first option byte, at index 2.
        return ByteUtilities.bit(telegram.getInstructionData()[2], option);
    }

    // the second option byte is only present in telegrams with at least 21 values
    private boolean isOption2(int option) {
        // A shorter telegram reports every second-option feature as absent instead of failing on
        // index 20.
        if (telegram.getInstructionData().length < 21) {
            return false;
        }

        return ByteUtilities.bit(telegram.getInstructionData()[20], option);
    }
}
