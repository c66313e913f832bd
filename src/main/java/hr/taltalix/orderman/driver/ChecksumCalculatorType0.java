/*
 * Adapter that turns a telegram's fields into the flat data array another ChecksumCalculator works
 * on, with the type fixed at 0. Serial and type go straight to the delegate. On each getChecksum,
 * the telegram number, instruction code and instruction data are packed into a new array, set on
 * the delegate, and the delegate's result is returned. Because it writes into the delegate,
 * callers sharing one delegate must synchronize around the whole use.
 */
package hr.taltalix.orderman.driver;

public class ChecksumCalculatorType0 extends AbstractChecksumCalculator {
    private ChecksumCalculator delegate;

    private int[] instructionData;
    private OmanInstruction instruction;
    private int telegramNumber;

    public ChecksumCalculatorType0(ChecksumCalculator delegate) {
        this.delegate = delegate;
    }

    public void setTelegram(Telegram t) {
        instruction = t.getInstruction();
        instructionData = t.getInstructionData();
        telegramNumber = t.getTelegramNumber();
        setSerial(t.getSerialNumber());
        setType(0);
    }

    public void setTelegramNumber(int telegramNumber) {
        this.telegramNumber = telegramNumber;
    }

    public void setInstruction(OmanInstruction instruction) {
        this.instruction = instruction;
    }

    public void setInstructionData(int[] instructionData) {
        this.instructionData = instructionData;
    }

    @Override
    public int getChecksum() {
        fillDelegate();
        return super.getChecksum();
    }

    private void fillDelegate() {
        // Example: telegram number 5, ACK_INSTR (0x40) and data {1, 2} give {5, 0x40, 1, 2}. Empty
        // data gives two entries. The instruction and data must be set first.
        int[] delegateData = new int[2 + instructionData.length];

        delegateData[0] = telegramNumber;
        delegateData[1] = instruction.hex;
        System.arraycopy(instructionData, 0, delegateData, 2, instructionData.length);
        delegate.setData(delegateData);
    }

    //delegated methods *****************************************************
    public void setSerial(int serial) {
        delegate.setSerial(serial);
    }

    public void setType(int type) {
        delegate.setType(type);
    }

    protected int calculateChecksum() {
        return delegate.getChecksum();
    }

    public String getAlgorithm() {
        return delegate.getAlgorithm();
    }
}
