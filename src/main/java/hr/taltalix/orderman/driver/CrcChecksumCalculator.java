/*
 * CRC over the serial's two parts, the type, each data value and a closing ETX. Each value is fed
 * bit by bit through a right-shifting routine with polynomial 0x8408, starting from 0.
 */
package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.ByteUtilities;

public final class CrcChecksumCalculator extends AbstractChecksumCalculator {
    private final static int POLYNOMIAL = 0x8408;
    private int checksum;

    @Override
    protected int calculateChecksum() {
        checksum = 0;

        crc(serialLow);
        crc(serialHigh);
        crc(type);

        for (int i : data)
            crc(i);

        crc(TelegramConstants.ETX);

        return checksum;
    }

    void crc(int b) {
        int crc = checksum;

        for (int i = 0; i < 8; i++) {
            // Only bit 0 of tmp matters. It comes from the lowest bits of b and of part 0 of the
            // current CRC, and when it is set the shifted CRC is XORed with the polynomial.
            int tmp = b ^ ByteUtilities.disassembleBytes(crc)[0];
            crc >>= 1;

            if ((tmp & 0x01) > 0)
                crc = crc ^ POLYNOMIAL;

            b >>= 1;
        }

        checksum = crc;
    }

    @Override
    public String getAlgorithm() {
        return "CRC";
    }
}
