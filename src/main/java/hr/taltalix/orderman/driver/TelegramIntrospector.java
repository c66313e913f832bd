/*
 * Reads the fields of a received telegram, held as an int array with DLE stuffing already removed,
 * from fixed positions: serial at 2 and 3, type at 4, telegram number at 5, instruction at 6, data
 * from 7, and the checksum in the last two slots. The getters index the array directly, so an
 * array that is too short throws instead of returning a value.
 */
package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.ByteUtilities;

public class TelegramIntrospector {

    private int[] telegramSequence;

    public int[] getTelegramSequence() {
        return telegramSequence;
    }

    public void setTelegramSequence(int[] telegramSequence) {
        if (telegramSequence == null) throw new IllegalArgumentException("telegramSequence = null");
        this.telegramSequence = telegramSequence;
    }

    public OmanInstruction getInstruction() {
        return OmanInstruction.findByHex(telegramSequence[6]);
    }

    public int getSerial() {
        return ByteUtilities.assembleBytes(new int[]{telegramSequence[2], telegramSequence[3]});
    }

    public int getType() {
        return telegramSequence[4];
    }

    public int getTelegramNumber() {
        return telegramSequence[5];
    }

    public int[] getInstructionData() {
        // everything except STX, serial, type, telegram number, instruction, ETX and checksum
        int[] data = new int[telegramSequence.length - 11];
        System.arraycopy(telegramSequence, 7, data, 0, data.length);
        return data;
    }

    public int getChecksum() {
        int first = telegramSequence[telegramSequence.length - 2];
        int second = telegramSequence[telegramSequence.length - 1];
        return ByteUtilities.assembleBytes(new int[]{first, second});
    }


}
