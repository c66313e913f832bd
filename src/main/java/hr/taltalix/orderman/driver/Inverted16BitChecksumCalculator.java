/*
 * Checksum that is the plain sum of the serial's two parts, the type, ETX and every data value,
 * with the low 16 bits then flipped by XOR 0xFFFF.
 */
package hr.taltalix.orderman.driver;

/**
 * 16bit inverted non-DLE telegram checksum calculator
 *
 */
public final class Inverted16BitChecksumCalculator extends AbstractChecksumCalculator {
    private int checksum;

    @Override
    protected int calculateChecksum() {
        checksum = 0;

        checksum += serialLow;
        checksum += serialHigh;
        checksum += type;
        checksum += TelegramConstants.ETX;

        sumUpData();

        //invert
        checksum ^= 0xFFFF;

        // The sum is never masked, so any bits above 16 stay as they are: a sum of 0x10001 gives
        // 0x1FFFE.
        return checksum;
    }

    private void sumUpData() {
        for (int i : data)
            checksum = checksum + i;
    }

    @Override
    public String getAlgorithm() {
        return "Inv16bit";
    }
}
