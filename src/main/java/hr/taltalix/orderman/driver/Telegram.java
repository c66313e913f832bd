/*
 * Value object for one decoded telegram: serial number, instruction, instruction data, checksum
 * and telegram number. It also works out the telegram's byte size: size counts bytes before DLE
 * doubling, and sendingSize adds one for each field byte equal to DLE. equals compares every field
 * including the data contents, and hashCode uses every field except the data.
 */
package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.ByteUtilities;

import java.util.Arrays;

public class Telegram {
    /**
     * The type byte of a telegram. TelegramConstants uses it as the fixed value of the fifth frame
     * state.
     */
    public static final int TYPE = 0;

    private int serialNumber;
    private OmanInstruction instruction;
    private int[] instructionData;
    private int checksum;
    private int telegramNumber;

    /**
     * Leaves the instruction and data null, and size, sendingSize and hashCode throw
     * NullPointerException until both are set.
     */
    public Telegram() {
    }

    public Telegram(int serialNumber, OmanInstruction instruction, int[] instructionData, int checksum, int telegramNumber) {
        this.serialNumber = serialNumber;
        this.instruction = instruction;
        this.instructionData = instructionData;
        this.checksum = checksum;
        this.telegramNumber = telegramNumber;
    }

    /**
     * Example: 3 data bytes give 7 + 3 + 1 + 1 + 2 = 14.
     */
    public int size() {
        return 7 //7 for STX, NR, TYPE, INSTRUCTION, DLE, ETX, TELEGRAM_NUMBER
                + instructionData.length //instruction data
                + 1 //checksum low
                + 1 //checksum high
                + 2; //serial number
    }

    /**
     * Returning real telegram size according to escape signs.
     *
     * @return real telegram size
     */
    public int sendingSize() {
        int realSize = size();

        // Only the serial parts, telegram number, instruction code and data are checked; the
        // checksum bytes are left single, as in DLEAppendStream. Example: data {0x10, 0x05} with
        // no other DLE gives size() + 1.
        int[] serialParts = ByteUtilities.disassembleBytes(serialNumber);

        if (serialParts[0] == TelegramConstants.DLE)
            realSize++;

        if (serialParts[1] == TelegramConstants.DLE)
            realSize++;

        if (telegramNumber == TelegramConstants.DLE)
            realSize++;

        if (instruction.hex == TelegramConstants.DLE)
            realSize++;

        for (int i : instructionData) {
            if (i == TelegramConstants.DLE)
                realSize++;
        }

        return realSize;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public OmanInstruction getInstruction() {
        return instruction;
    }

    public void setInstruction(OmanInstruction instruction) {
        this.instruction = instruction;
    }

    public int[] getInstructionData() {
        return instructionData;
    }

    public void setInstructionData(int[] instructionData) {
        this.instructionData = instructionData;
    }

    public int getChecksum() {
        return checksum;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public int getTelegramNumber() {
        return telegramNumber;
    }

    public void setTelegramNumber(int telegramNumber) {
        this.telegramNumber = telegramNumber;
    }

    @Override
    public boolean equals(Object o) {
        // The instruction is compared by identity, which is correct for enum constants.
        // Arrays.equals treats two null data arrays as equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Telegram telegram = (Telegram) o;

        if (checksum != telegram.checksum) return false;
        if (serialNumber != telegram.serialNumber) return false;
        if (telegramNumber != telegram.telegramNumber) return false;
        if (instruction != telegram.instruction) return false;
        if (!Arrays.equals(instructionData, telegram.instructionData)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The data is left out of the hash, which is still consistent with equals because equal
        // telegrams agree on every hashed field.
        int result = serialNumber;
        result = 29 * result + instruction.hashCode();
        result = 29 * result + checksum;
        result = 29 * result + telegramNumber;
        return result;
    }

    @Override
    public String toString() {
        return "Telegram{" +
                "serialNumber=" + serialNumber +
                ", instruction=" + instruction +
                ", instructionData=" + Arrays.toString(instructionData) +
                ", checksum=" + checksum +
                ", telegramNumber=" + telegramNumber +
                '}';
    }
}
