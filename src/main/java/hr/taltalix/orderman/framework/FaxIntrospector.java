/*
 * Rebuilds a fax image from a series of fax-data telegrams as a set of black pixel coordinates.
 * The first five values of each accepted telegram give width and height in units of eight, a
 * compression flag, the block number and the block count; the rest are image bytes. Block 1 clears
 * earlier data, and each block's bytes, run-length expanded when flagged, are appended up to
 * capacity. When the block number equals the count, the bytes are turned into points. Results stay
 * readable through the getters until the next block 1 or a too-short telegram resets them.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;

import java.awt.Point;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * Sastavlja sliku faksa iz jednog ili više fax telegrama.
 */
public class FaxIntrospector extends AbstractBasicIntrospector {

    /**
     * Raw bytes gathered across blocks, capped at width*(height/8) in appendData.
     */
    private LinkedList<Integer> imageBytes = new LinkedList<>();
    /**
     * Coordinates of set bits; as a set, it holds each point at most once.
     */
    private Set<Point> imageData = new HashSet<>();
    /**
     * A value of -1 means no valid header has been read; resetInformationalData restores all four
     * of these to -1.
     */
    private int width = -1;
    private int height = -1;
    private int currentFaxBlock = -1;
    private int numberOfBlocks = -1;
    private boolean compressed = false;

    @Override
    public void setTelegram(Telegram telegram) {
        OmanInstruction instr = telegram.getInstruction();
        // Other instructions return before the stored telegram or any field changes, so results
        // from the last fax are kept.
        if (!OmanInstruction.FAX_DATA_INSTR.equals(instr)) {
            return;
        }

        super.setTelegram(telegram);
        int[] instructionData = telegram.getInstructionData();
        // Fewer than five header values clear all data and header fields, so getWidth and
        // getHeight then report -1.
        if (instructionData == null || instructionData.length < 5) {
            resetInformationalData();
            return;
        }
        process();
    }

    private void resetInformationalData() {
        clearData();
        this.width = -1;
        this.height = -1;
        this.currentFaxBlock = -1;
        this.numberOfBlocks = -1;
        this.compressed = false;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getCurrentFaxBlock() {
        return this.currentFaxBlock;
    }

    public int getNumberOfBlocks() {
        return this.numberOfBlocks;
    }

    private boolean isCompressed() {
        return this.compressed;
    }

    public Set<Point> getImageData() {
        return this.imageData;
    }

    private void process() {
        collectInformationalData();
        // A block numbered 1 discards the bytes and points of any earlier fax before its own bytes
        // are appended.
        if (isNewFax()) {
            clearData();
        }
        appendData();
        // A one-block fax (block 1 of 1) is cleared, appended and decoded in a single call.
        if (allPartsCollected()) {
            processImageData();
        }
    }

    private void clearData() {
        this.imageData.clear();
        this.imageBytes.clear();
    }

    private boolean isNewFax() {
        return (this.currentFaxBlock == 1);
    }

    private boolean allPartsCollected() {
        return (this.currentFaxBlock == this.numberOfBlocks);
    }

    private void appendData() {
        // Capacity is one byte per column for each band of eight rows. For example, header values
        // 2 and 3 give width 16 and height 24, so 16*3 = 48 bytes; bytes beyond that are dropped.
        int capacity = this.width * (this.height / 8);
        for (int bite : getUncompressedData()) {
            if (this.imageBytes.size() >= capacity) {
                break;
            }
            this.imageBytes.add(bite);
        }
    }

    private void processImageData() {
        // Stops decoding when the header gave zero width or zero height.
        if (this.width <= 0 || this.height <= 0) {
            return;
        }
        int[] uncompressedImageData = Utilities.objectListToPrimitiveArray(this.imageBytes);
        // Byte i covers column i % width and the band starting at row (i / width) * 8, and index j
        // given to ByteUtilities.bit maps to row 7 - j + y. For example, with width 16, byte 18 is
        // column 2 in band 8, and a hit at j=0 adds point (2,15). Rows at or beyond height are
        // skipped.
        for (int i = 0; i < uncompressedImageData.length; i++) {
            int oneByte = uncompressedImageData[i];
            int x = i % this.width;
            int y = (i / this.width) * 8;
            for (int j = 0; j < 8; j++) {
                if (ByteUtilities.bit(oneByte, j) && 7 - j + y < this.height) {
                    this.imageData.add(new Point(x, 7 - j + y));
                }
            }

        }
    }

    private void collectInformationalData() {
        // Header layout: [0] width/8, [1] height/8, [2] compression flag (any nonzero value means
        // compressed), [3] current block, [4] block count. For example, 20 and 16 give 160x128.
        this.width = this.telegram.getInstructionData()[0] * 8;
        this.height = this.telegram.getInstructionData()[1] * 8;
        this.currentFaxBlock = this.telegram.getInstructionData()[3];
        this.numberOfBlocks = this.telegram.getInstructionData()[4];
        this.compressed = this.telegram.getInstructionData()[2] == 0 ? false : true;
    }

    private int[] getUncompressedData() {
        int[] imageData = imageData();
        if (!isCompressed()) {
            return imageData;
        }

        return rleExpand(imageData);
    }

    /**
     * A zero is kept, and the value after it is read as a count of extra zeros. For example, 5 0 3
     * 7 expands to 5 0 0 0 0 7; a zero in the last position stays a single zero.
     */
    private int[] rleExpand(int[] imageData) {
        LinkedList<Integer> imageBytes = new LinkedList<>();
        boolean expansionRequested = false;
        for (int bite : imageData) {
            if (expansionRequested) {
                for (int i = 0; i < bite; i++) {
                    imageBytes.add(0);
                }
                expansionRequested = false;
                continue;
            }
            if (bite != 0) {
                imageBytes.add(bite);
                continue;
            }
            imageBytes.add(bite);
            expansionRequested = true;
        }
        return Utilities.objectListToPrimitiveArray(imageBytes);
    }

    private int[] imageData() {
        int[] instructionData = this.telegram.getInstructionData();
        // setTelegram reaches this point only with at least five values, so the image length is
        // zero or more.
        int[] imageData = new int[instructionData.length - 5];
        System.arraycopy(instructionData, 5, imageData, 0, imageData.length);
        return imageData;
    }
}
