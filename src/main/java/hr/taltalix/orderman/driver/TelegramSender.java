/*
 * Builds an outgoing telegram frame from fields set beforehand and writes it byte by byte to an
 * output stream. The frame is DLE STX, two serial bytes, the type, a data part, DLE ETX and a
 * two-byte checksum. The data part holds the telegram number, the instruction code and the
 * instruction data. The checksum calculator computes the checksum over the data part, serial and
 * type. An instruction and an output stream must be set before transmit. It extends ReentrantLock,
 * so callers can hold its lock across setting fields and transmitting; its own methods never take
 * the lock.
 */
package hr.taltalix.orderman.driver;

import hr.taltalix.orderman.common.ByteUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TelegramSender extends ReentrantLock {

    private static final Log LOG = LogFactory.getLog(TelegramSender.class);

    protected int type;
    private OmanInstruction instruction;
    private int telegramNumber;
    private int[] instructionData;
    private int serial;
    private OutputStream outputStream;
    private ChecksumCalculator checksumCalculator = new CrcChecksumCalculator();

    public TelegramSender() {
        reset();
    }

    public void reset() {
        this.type = 0;
        // ByteArrayOutputStream keeps only the low eight bits of each write, so the default
        // telegram number of -1 goes out as 0xFF. The instruction, stream and calculator are left
        // as they are.
        this.telegramNumber = -1;
        this.instructionData = new int[]{};
        this.serial = -1;
    }

    public void setInstruction(OmanInstruction instruction) {
        this.instruction = instruction;
    }

    public void setTelegramNumber(int telegramNumber) {
        this.telegramNumber = telegramNumber;
    }

    public void setInstructionData(int[] instructionData) {
        this.instructionData = instructionData;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void transmit() {
        if (outputStream == null) throw new IllegalArgumentException("outputStream = null");
        int[] sequence = getCurrentSequence();
        try {
            for (int i : sequence) {
                // Each value is a separate single-byte write, so an IOException partway through
                // leaves a partial frame on the stream.
                outputStream.write(i);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        LOG.info("Size: " + sequence.length + ", data: " + Arrays.toString(sequence));
    }

    public int[] getCurrentSequence() {
        // Fails before anything is built, because assembleDataPart reads the instruction's code.
        if (instruction == null) throw new IllegalArgumentException("instr = null");
        ByteArrayOutputStream byteArrayOutputStream = fillOutputStream();

        return turnIntoIntsArray(byteArrayOutputStream.toByteArray());
    }

    private int[] turnIntoIntsArray(byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        int[] ints = new int[bytes.length];
        for (int i = 0; i < ints.length; i++) {
            // ByteArrayInputStream.read returns each byte as 0 to 255, so a written 0xFF comes
            // back as 255 rather than the -1 a byte cast would give.
            ints[i] = bais.read();
        }
        return ints;
    }

    private ByteArrayOutputStream fillOutputStream() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        stx(byteArrayOutputStream);
        serial(byteArrayOutputStream);
        // The data part is built once and used for both the frame body and the checksum, so both
        // see the same values.
        int[] dataPart = assembleDataPart();
        data(dataPart, byteArrayOutputStream);
        etx(byteArrayOutputStream);
        // The checksum follows ETX and is fed the data part, serial and type, not the STX or ETX
        // bytes.
        checksum(dataPart, byteArrayOutputStream);
        return byteArrayOutputStream;
    }

    private void checksum(int[] dataPart, ByteArrayOutputStream byteArrayOutputStream) {
        checksumCalculator.setData(dataPart);
        checksumCalculator.setSerial(serial);
        checksumCalculator.setType(type);
        int chksum = checksumCalculator.getChecksum();
        int[] chksumArr = ByteUtilities.disassembleBytes(chksum);
        byteArrayOutputStream.write(chksumArr[0]);
        byteArrayOutputStream.write(chksumArr[1]);
    }

    private void stx(ByteArrayOutputStream byteArrayOutputStream) {
        // DLE STX is the pair the receiving state machine needs before it accepts serial bytes.
        byteArrayOutputStream.write(0x10);
        byteArrayOutputStream.write(0x02);
    }

    private void etx(ByteArrayOutputStream byteArrayOutputStream) {
        // After DLE ETX, the receiving state machine takes the next two bytes as the checksum,
        // even if they equal 0x10.
        byteArrayOutputStream.write(0x10);
        byteArrayOutputStream.write(0x03);
    }

    private void data(int[] dataPart, ByteArrayOutputStream byteArrayOutputStream) {
        for (int b : dataPart) {
            byteArrayOutputStream.write(b);
        }
    }

    private void serial(ByteArrayOutputStream byteArrayOutputStream) {
        int[] serialBytes = ByteUtilities.disassembleBytes(serial);
        byteArrayOutputStream.write(serialBytes[0]);
        byteArrayOutputStream.write(serialBytes[1]);
        // The type goes straight after the two serial bytes, matching position 4 in the received
        // layout.
        writeType(byteArrayOutputStream);
    }

    private void writeType(ByteArrayOutputStream byteArrayOutputStream) {
        // a type equal to DLE is written twice (byte stuffing)
        if (type == 0x10) byteArrayOutputStream.write(type);
        byteArrayOutputStream.write(type);
    }

    public ChecksumCalculator getChecksumCalculator() {
        return checksumCalculator;
    }

    public void setChecksumCalculator(ChecksumCalculator checksumCalculator) {
        this.checksumCalculator = checksumCalculator;
    }

    private int[] assembleDataPart() {
        // Two extra slots put the telegram number and instruction code ahead of the data. For
        // example, three data values give a five-value part: number, code, d0, d1, d2.
        int[] dat = new int[instructionData.length + 2];
        int counter = -1;
        dat[++counter] = telegramNumber;
        dat[++counter] = instruction.hex;

        for (int aData : instructionData) {
            dat[++counter] = aData;
        }
        return dat;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
