/*
 * Parses a card-swipe telegram as soon as it is set. Instruction data byte 0 becomes the status,
 * byte 1 becomes the decoder byte, and the remaining bytes are copied into a separate data array.
 * getRequiredInstruction names TAG_DATA_INSTR.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;

public class CardSwipeIntrospector extends AbstractBasicIntrospector {

    private int status;
    private int decoderByte;
    private int[] data;

    @Override
    public void setTelegram(Telegram telegram) {
        super.setTelegram(telegram);
        process();
    }

    private void process() {
        extractStatus();
        extractDecoderByte();
        extractData();
    }

    private void extractData() {
        int[] data = telegram.getInstructionData();
        // Needs at least two bytes. Exactly two give an empty array; fewer fail in the earlier
        // extract steps with ArrayIndexOutOfBoundsException.
        this.data = new int[data.length - 2];
        System.arraycopy(data, 2, this.data, 0, this.data.length);
    }

    private void extractDecoderByte() {
        decoderByte = telegram.getInstructionData()[1];
    }

    private void extractStatus() {
        status = telegram.getInstructionData()[0];
    }

    protected OmanInstruction getRequiredInstruction() {
        return OmanInstruction.TAG_DATA_INSTR;
    }

    public int getStatus() {
        return status;
    }

    public int getDecoderByte() {
        return decoderByte;
    }

    public int[] getData() {
        return data;
    }
}
