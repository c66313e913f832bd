package hr.taltalix.orderman.driver;

/**
 * Generic interface for checksum calculations used in the Orderman application.
 *
 */
public interface ChecksumCalculator {
    void setSerial(int serial);
    void setType(int type);
    void setData(int[] data);

    int getChecksum();

    /**
     * This name appears in checksum mismatch messages.
     */
    String getAlgorithm();
}
