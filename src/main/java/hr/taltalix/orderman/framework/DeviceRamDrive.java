/*
 * Mirrors on the host what has been written to an orderman's RAM: the uploaded static and dynamic
 * lists, keyed by file name, and the set of macro ids still free. Each list upload opens the
 * orderman and sends the list-file header, the caption, one rendered sequence per item and a
 * closing sequence. It then closes the orderman and only afterwards records the list, so a send
 * that throws leaves the list unrecorded. Macro uploads go out as one MACRO_DEFINE telegram and
 * remove the id from the free set. The disk and checksum fields are plain holders filled from
 * outside.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.gui.AbstractDisposable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simulates device state on RAM drive and exposing common RAM related commands
 */
public class DeviceRamDrive extends AbstractDisposable {

	private static final Log LOG = LogFactory.getLog(DeviceRamDrive.class);

    private Map<String,List<?>> uploadedStaticLists = new HashMap<String, List<?>>();

    private Map<String,List<?>> uploadedDynamicLists = new HashMap<String, List<?>>();

    /**
     * Starts with ids 1 to 190 free, filled by the anonymous subclass's initializer.
     */
    private Set<Integer> macros = new HashSet<Integer>() {
        {
            for (int i = 1; i <= 190; i++) {
                add(i);
            }
        }
    };
    
    @Override
    protected void _dispose() {
        // After disposal the maps and orderman are null, so any later upload, lookup or format
        // call fails with a NullPointerException.
        uploadedStaticLists.clear();
        uploadedStaticLists = null;
        uploadedDynamicLists.clear();
        uploadedDynamicLists = null;
        orderman = null;
    }

    /**
	 * Frees the file system (RAM)
	 */
	public void format() {
		orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[] {27, 136});
        LOG.info(orderman.getSerialNumber());
	}

    /**
     * Uploads a static list to Orderman
     * @param fileName filename to use for the list
     * @param caption caption to display on top of the list
     * @param data data to include in the list
     * @param renderer list generator code
     * @param <T> item type
     */
    public <T> void uploadStaticList(String fileName, String caption, List<T> data, DeviceListRenderer<T> renderer) {
        orderman.openDevice();
        openListFile(ListType.STATIC, fileName);
        printCaption(caption);
        printData(data, renderer);
        closeListFile();
        orderman.closeDevice();
        // put replaces any list already stored under the same file name, and it keeps the caller's
        // list reference, not a copy.
        uploadedStaticLists.put(fileName, data);
        LOG.info(orderman.getSerialNumber() + " - size: " + data.size() + ", filename: " + fileName + ", caption: " + caption);
    }

    private void closeListFile() {
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 134});
    }

    private <T> void printData(List<T> data, DeviceListRenderer<T> renderer) {
        int row = 0;
        for (T item : data) {
            // Each item gets its own position in the list as its row index, so equal items
            // still get distinct rows.
            Entry<T> entry = renderer.getEntryForRow(row++);
            // One send per item. An empty list still produces the file header, the caption and the
            // closing sequence.
            orderman.send(OmanInstruction.ASCII_SCREEN_INSTR,
                    entry.renderSequence(item));
        }
    }

    private void printCaption(String caption) {
        // Caption bytes use the platform default charset and go out in one send, followed by the
        // value 13 in a separate send.
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, ByteUtilities.bytes2Ints(caption.getBytes()));
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{13});
    }

    private void openListFile(ListType type, String fileName) {
        // The list type's code follows 27 in the first send. The file name bytes follow in a
        // second send, with no terminator.
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, type.extension});
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, ByteUtilities.bytes2Ints(fileName.getBytes()));
    }

    /**
     * Uploads a dynamic list to Orderman 
     * @param fileName filename to use for the list
     * @param caption caption to display on top of the list
     * @param data data to include in the list
     * @param renderer list generator code
     * @param <T> item type
     */
    public <T> void uploadDynamicList(String fileName, String caption, List<T> data, DeviceListRenderer<T> renderer) {
        orderman.openDevice();
        openListFile(ListType.DYNAMIC, fileName);
        printCaption(caption);
        printData(data, renderer);
        closeListFile();
        orderman.closeDevice();
        uploadedDynamicLists.put(fileName, data);        
        LOG.info(orderman.getSerialNumber() + " - size: " + data.size() + ", filename: " + fileName + ", caption: " + caption);
    }

    public List<?> getListByFilename(String filename) {
        // Static lists are checked first, so a name uploaded as both kinds returns the static
        // list; an unknown name returns null.
        if (uploadedStaticLists.containsKey(filename)) {
            return uploadedStaticLists.get(filename);
        } else if (uploadedDynamicLists.containsKey(filename)) {
            return uploadedDynamicLists.get(filename);
        } else {
            return null;
        }
    }
    
    private enum ListType {
    	/**
    	 * openListFile sends each code after 27 to choose the list kind.
    	 */
    	STATIC(0x85), DYNAMIC(0x8D);
    	
    	public int extension;
    	
    	ListType(int extension) {
    		this.extension = extension;
    	}
    }
    
    /**
     * These counters and checksums are only stored and returned; no method here fills them or
     * sends them.
     */
    private int bytesDiskFree;
    
    private int bytesDiskSize;
    
    private int otherFilesFileCount;
    
    private int otherFilesChecksum;
    
    private int staticListsFileCount;
    
    private int staticListsChecksum;
    
    private int staticMacrosFileCount;
    
    private int staticMacrosChecksum;
    
    public int getBytesDiskFree() {
        return bytesDiskFree;
    }

    public void setBytesDiskFree(int bytesDiskFree) {
        this.bytesDiskFree = bytesDiskFree;
    }

    public int getBytesDiskSize() {
        return bytesDiskSize;
    }

    public void setBytesDiskSize(int bytesDiskSize) {
        this.bytesDiskSize = bytesDiskSize;
    }

    public int getOtherFilesFileCount() {
        return otherFilesFileCount;
    }

    public void setOtherFilesFileCount(int otherFilesFileCount) {
        this.otherFilesFileCount = otherFilesFileCount;
    }

    public int getOtherFilesChecksum() {
        return otherFilesChecksum;
    }

    public void setOtherFilesChecksum(int otherFilesChecksum) {
        this.otherFilesChecksum = otherFilesChecksum;
    }

    public int getStaticListsFileCount() {
        return staticListsFileCount;
    }

    public void setStaticListsFileCount(int staticListsFileCount) {
        this.staticListsFileCount = staticListsFileCount;
    }

    public int getStaticListsChecksum() {
        return staticListsChecksum;
    }

    public void setStaticListsChecksum(int staticListsChecksum) {
        this.staticListsChecksum = staticListsChecksum;
    }

    public int getStaticMacrosFileCount() {
        return staticMacrosFileCount;
    }

    public void setStaticMacrosFileCount(int staticMacrosFileCount) {
        this.staticMacrosFileCount = staticMacrosFileCount;
    }

    public int getStaticMacrosChecksum() {
        return staticMacrosChecksum;
    }

    public void setStaticMacrosChecksum(int staticMacrosChecksum) {
        this.staticMacrosChecksum = staticMacrosChecksum;
    }

    public void uploadMacro(int id, int[] data) {
        // Layout is id, length, then data: id 5 with {1,2,3} sends {5,3,1,2,3}.
        int[] wrapped = new int[data.length + 2];
        wrapped[0] = id;
        wrapped[1] = data.length;
        System.arraycopy(data, 0, wrapped, 2, data.length);
        orderman.send(OmanInstruction.MACRO_DEFINE, wrapped);
        // The removal runs after the send and does nothing for an id already used or outside 1 to
        // 190. The id is not checked before sending.
        macros.remove(id);
    }

    public boolean isMacroIdFree(int id) {
        return macros.contains(id);
    }

    public int getFirstFreeMacroId() {
        // Returns whichever id the HashSet iterator yields first, which is not guaranteed to be
        // the lowest. Throws NoSuchElementException once all 190 ids are used.
        return macros.iterator().next();
    }

    public int getFreeMacroIds() {
        // Returns the number of free ids, 190 at the start, not the ids themselves.
        return macros.size();
    }
}
