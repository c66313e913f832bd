package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.driver.TelegramListener;
import hr.taltalix.orderman.driver.TelegramReceiverClient;
import hr.taltalix.orderman.framework.gui.OmanMenuCard;
import hr.taltalix.orderman.framework.gui.OmanToolbar;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bundles hardware options and physical properties of the order device
 * together.
 */
public class OrdermanDevice {
    public static final String BARCODE_READER = "barcodeReaderInstalled";
    public static final String CARD_READER = "cardReaderInstalled";
    public static final String LEGIC_READER_INSTALLED = "legicReaderInstalled";

    private static final Log LOG = LogFactory.getLog(OrdermanDevice.class);

    /**
     * Translates the accented characters š, đ, č, ć, ž and their capitals to
     * analogous ASCII characters.
     *
     * @param text the text to translate
     * @return the translated text, or an empty string if text is null
     */
    public static String translateString(String text) {
        if (text == null) {
            return "";
        }

        // replaceAll takes a regular expression, but these letters have no special meaning in one,
        // so each is replaced literally. Every replacement swaps one character for one, so the
        // length never changes. Any other non-ASCII character is left as it is.
        return text. //
                replaceAll("š", "s").replaceAll("đ", "d").replaceAll("č", "c").
                replaceAll("ć", "c").replaceAll("ž", "z").
                replaceAll("Š", "S").replaceAll("Đ", "D").replaceAll("Č", "C").
                replaceAll("Ć", "C").replaceAll("Ž", "Z");
    }

    /**
     * Defines specific states in which an OrdermanDevice object can find
     * itself.
     */
    public enum State {
        WORKING, // Device is functioning properly

        DISPOSED // Device has been disposed; cannot use this instance
    }

    private int serialNumber;
    private int firmware;
    private KeyMode keyMode;
    private DeviceRamDrive ramDrive;
    private DeviceTouchScreen touchScreen;
    private TelegramReceiverClient receiver;
    private TelegramListener ordermanTelegramListener;
    private Map<String, String> hardwareOptions;
    private SystemMode systemMode;
    private CommandQueue commandQueue;
    private OmanToolbar toolbar;
    private OmanMenuCard menuCard;
    private EventListenerList listeners;
    /**
     * Nesting depth of openDevice calls. Merging is active while it is above zero.
     */
    private int openCount; // if device in communication
    /**
     * Null means nothing is buffered. Otherwise it holds one instruction and its data, which has
     * not yet been queued.
     */
    private InstructionDataPair mergingRoot; // cache for last row operation
    private State state;
    private boolean mcrEnabled = false;

    /**
     * Instantiates an OrdermanDevice with default state.
     */
    public OrdermanDevice() {
        // commandQueue, receiver and toolbar start as null. They must be set before sending while
        // closed, and before dispose.
        this.hardwareOptions = new HashMap<String, String>();
        this.listeners = new EventListenerList();
        // No instruction is sent for this starting mode. Because setKeyMode skips a mode equal to
        // the current one, setting TRANSPARENT_KEY_MODE first sends nothing either.
        this.keyMode = KeyMode.TRANSPARENT_KEY_MODE;
        this.state = State.WORKING;
    }

    /**
     * Sends an instruction to the current Orderman device. While the device is
     * open, the data is merged with previously sent data instead.
     *
     * @param instruction the instruction to send
     * @param data the data for the instruction to be used as it's payload
     */
    public void send(OmanInstruction instruction, int[] data) {
        // While open, nothing reaches the command queue until the last closeDevice or until a
        // merge would overflow.
        if (isOpen()) {
            mergeDataWithPrevious(instruction, data);
        } else {
            commandQueue.send(serialNumber, instruction, data);
        }
    }

    /**
     * Merges data with the previous instruction while the device is open, so
     * that fewer telegrams are sent. If the instruction differs or the merged
     * data would exceed 195 values, the cached data is sent first.
     *
     * @param instruction the instruction to send
     * @param data the data for the instruction to be used as it's payload
     */
    private void mergeDataWithPrevious(OmanInstruction instruction, int[] data) {
        // The caller's array is stored by reference. A later merge builds a new array instead of
        // writing into it.
        if (mergingRoot == null) {
            mergingRoot = new InstructionDataPair(instruction, data);
        } else if (mergingRoot.data.length + data.length <= 195 &&
                mergingRoot.instruction.equals(instruction)) {

            // create new array and copy the data
            int[] newData = new int[mergingRoot.data.length + data.length];
            System.arraycopy(
                    mergingRoot.data, 0, newData, 0, mergingRoot.data.length);
            System.arraycopy(data, 0, newData, mergingRoot.data.length, data.length);
            mergingRoot.data = newData;
        } else {
            // The cached pair is queued before the new one replaces it, so instructions reach the
            // queue in the order they were sent.
            commandQueue.send(serialNumber, mergingRoot.instruction, mergingRoot.data);
            mergingRoot = new InstructionDataPair(instruction, data);
        }
    }

    /**
     * Returns true if the object has been disposed and cannot be used anymore.
     */
    public boolean isDisposed() {
        return state.equals(State.DISPOSED);
    }

    /**
     * Returns true if the object is in normal working state.
     */
    public boolean isWorking() {
        return state.equals(State.WORKING);
    }

    /**
     * Returns true if and only if the hardware option "bluetoothInterface" is
     * set to true for this device.
     */
    public boolean isBluetoothInterfacePresent() {
        // Boolean.valueOf(String) is true only for "true" in any letter case. A missing option
        // (null) gives false.
        return Boolean.valueOf(getHardwareOption("bluetoothInterface"));
    }

    /**
     * Returns true if and only if the card reader hardware option is set to
     * true for this device.
     */
    public boolean isCardReaderInstalled() {
        return Boolean.valueOf(getHardwareOption(CARD_READER));
    }

    /** Returns true if MCR is enabled for this device. */
    public boolean isMCREnabled() {
        return mcrEnabled;
    }

    /** @see #isMCREnabled() */
    public void setMCREnabled(boolean mcrEnabled) {
        this.mcrEnabled = mcrEnabled;
    }

    /**
     * Opens the device. The call to this method must be followed with call to
     * close later on, when merging of instructions for this device can be
     * completed.
     */
    public void openDevice() {
        // Each call must be matched by one closeDevice. Nested opens stretch the merging window
        // until the outermost close.
        this.openCount++;
        if (LOG.isDebugEnabled()) {
            LOG.debug("Device open: " + serialNumber + " - " + openCount);
        }
    }

    /**
     * Closes the device.
     * <p/>
     * The call to this method must be preceded by a call to open earlier on.
     * When the last opening is closed, the merged instructions are sent into
     * the command queue.
     *
     * @throws IllegalArgumentException if device is already closed
     */
    public void closeDevice() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Closing device: " + serialNumber);
        }

        // Inner closes only decrement and return. Only the close that brings the count to zero
        // flushes.
        this.openCount--;
        if (openCount > 0) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Can't close device: " + serialNumber + " Open count = " + openCount);
            }
            return;
        }

        // Closing a device that is not open leaves the count negative and throws.
        if (openCount < 0) {
            throw new IllegalArgumentException("Already closed!");
        }

        if (this.mergingRoot != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Sending data to device: " + serialNumber);
            }
            commandQueue.send(serialNumber, mergingRoot.instruction, mergingRoot.data);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Data sent to device: " + serialNumber);
            }
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Can't send data to device: " + serialNumber + "No merging root!");
        }
        // Cleared so the next open starts with an empty cache.
        mergingRoot = null;
    }

    /**
     * Returns true if the device is currently open.
     */
    public boolean isOpen() {
        return this.openCount > 0;
    }

    /**
     * Sets one of the hardware options for this Orderman device.
     *
     * @param name the option
     * @param value it's new value
     * @see #getHardwareOption(String)
     */
    public void setHardwareOption(String name, String value) {
        hardwareOptions.put(name, value);
    }

    /**
     * Returns one of possible hardware options for this device, as defined by
     * the setter method.
     *
     * @param name the option name
     * @return it's value or null if none found with this name
     * @see #setHardwareOption(String,String)
     */
    public String getHardwareOption(String name) {
        return hardwareOptions.get(name);
    }

    /**
     * Sets the system mode and sends it to the device.
     *
     * @param systemMode the system mode.
     * @throws IllegalArgumentException if systemMode is null
     */
    public void setSystemMode(SystemMode systemMode) {
        if (systemMode == null) {
            throw new IllegalArgumentException("mode = null");
        }

        // Stored before sending, so getSystemMode returns the new mode even while the instruction
        // is still being merged.
        this.systemMode = systemMode;

        // The array order fixes which bit each flag occupies. Reordering it changes the meaning of
        // the byte sent to the device.
        boolean[] bits = new boolean[]{
            systemMode.isKeystrokePacking(),
            systemMode.isExtendedKeystrokeFormat(),
            systemMode.isFullscreen(),
            systemMode.isUpTo255MacrosExtension(),
            systemMode.isMenuCardVisualResponse(),
            systemMode.isMenuCardDragSupport(),
            systemMode.isTransponderVibrationFeedback(),
            systemMode.isSpecialKeycodesInterpretation()
        };
        int byteVal = ByteUtilities.assembleBitsLeastFirst(bits);

        // Goes through send, so while the device is open it is merged with other
        // ASCII_SCREEN_INSTR data.
        send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 151, byteVal});
    }

    /**
     * Returns the current system mode for this device or null if none has
     * been set.
     *
     * @see #setSystemMode(SystemMode)
     */
    public SystemMode getSystemMode() {
        return systemMode;
    }

    /**
     * Switches to another telegram receiver client. The internal listener is
     * moved from the previous receiver to the new one.
     *
     * @param receiver the new telegram receiver client
     */
    public void setReceiver(TelegramReceiverClient receiver) {
        if (receiver == null) {
            throw new IllegalArgumentException("receiver = null");
        }

        // The old receiver is detached first, so this device's telegrams are not forwarded twice.
        // Removal works because the same cached listener instance is passed.
        if (this.receiver != null) {
            this.receiver.removeTelegramListener(getOrdermanListener());
        }
        this.receiver = receiver;
        receiver.addTelegramListener(getOrdermanListener());
    }

    /**
     * Returns an anonymous TelegramListener which routes telegrams for this
     * device, except ACK and NAK, to the listeners of this object.
     *
     * @return an initialized TelegramListener
     */
    private TelegramListener getOrdermanListener() {
        // Created once and reused, because removeTelegramListener on a receiver needs the very
        // instance that was added.
        if (ordermanTelegramListener != null) {
            return ordermanTelegramListener;
        }

        ordermanTelegramListener = new TelegramListener() {
            public void telegramReceived(hr.taltalix.orderman.driver.TelegramReceivedEvent e) {
                Telegram tlg = e.getTelegram();
                // Telegrams for other serial numbers are ignored.
                if (tlg.getSerialNumber() != serialNumber) {
                    return;
                }

                OmanInstruction instruction = tlg.getInstruction();
                // ACK and NAK never reach OrdermanTelegramListeners.
                if (instruction.equals(OmanInstruction.ACK_INSTR) ||
                        instruction.equals(OmanInstruction.NAK_INSTR)) {

                    return;
                }
                fireTelegramReceived(tlg);
            }
        };
        return ordermanTelegramListener;
    }

    /**
     * Returns true if this order device already contains a specific Orderman
     * telegram listener.
     *
     * @param listener the listener to search
     * @return true if and only if listener was found
     */
    public boolean containsTelegramListener(OrdermanTelegramListener listener) {
        for (OrdermanTelegramListener tmp : listeners.getListeners(OrdermanTelegramListener.class)) {
            if (tmp.equals(listener)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a new telegram listener.
     *
     * @param listener the listener to be added
     */
    public void addTelegramListener(OrdermanTelegramListener listener) {
        // EventListenerList keeps duplicates, so adding a listener twice delivers each telegram to
        // it twice. Adding null is ignored.
        listeners.add(OrdermanTelegramListener.class, listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener to be removed
     */
    public void removeTelegramListener(OrdermanTelegramListener listener) {
        listeners.remove(OrdermanTelegramListener.class, listener);
    }

    /**
     * Fires a telegram received event to Orderman telegram listeners.
     *
     * @param tlg the telegram which has been received
     */
    private void fireTelegramReceived(Telegram tlg) {
        // One event object is shared by all listeners.
        TelegramReceivedEvent e = new TelegramReceivedEvent(this, tlg);
        for (OrdermanTelegramListener listener :
                listeners.getListeners(OrdermanTelegramListener.class)) {

            listener.telegramReceived(e);
        }
    }

    /**
     * Disposes the Orderman device, its command queue and toolbar, and detaches
     * it from the receiver.
     */
    public void dispose() {
        // Any cached merged data is dropped without being sent. commandQueue, toolbar and receiver
        // must all have been set.
        this.state = State.DISPOSED;
        commandQueue.dispose();
        toolbar.dispose();
        receiver.removeTelegramListener(getOrdermanListener());

        // remove all remaining listeners
        for (OrdermanTelegramListener listener : listeners.getListeners(OrdermanTelegramListener.class)) {
            listeners.remove(OrdermanTelegramListener.class, listener);
        }
    }

    /**
     * Returns the current sending command queue used by this Orderman device.
     */
    public CommandQueue getCommandQueue() {
        return this.commandQueue;
    }

    /**
     * Sets the command queue used by this Orderman device to send telegrams.
     *
     * @param commandQueue the new command queue to be used.
     */
    public void setCommandQueue(CommandQueue commandQueue) {
        if (commandQueue == null) {
            throw new IllegalArgumentException("sendingStrategy = null");
        }
        this.commandQueue = commandQueue;
    }

    /**
     * Sets the currently used KeyMode for the device.
     *
     * @param keyMode the desired key mode
     */
    public void setKeyMode(KeyMode keyMode) {
        // A null argument gets past this check and then throws NullPointerException in the
        // comparison below.
        if (this.keyMode.equals(keyMode)) {
            return;
        }

        // Any other KeyMode value is stored without sending an instruction.
        if (keyMode.equals(KeyMode.TRANSPARENT_KEY_MODE)) {
            send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 82});
        } else if (keyMode.equals(KeyMode.GET_STRING_MODE)) {
            send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 83});
        }
        this.keyMode = keyMode;
    }

    /**
     * Returns the key mode for this device.
     *
     * @see #setKeyMode(KeyMode)
     */
    public KeyMode getKeyMode() {
        return keyMode;
    }

    /**
     * En- or disables the FAX support on this device.
     *
     * @param enabled true in order to enable FAX support and false in order
     * to disable it
     */
    public void setFaxEnabled(boolean enabled) {
        // The last value is 1 to enable and 0 to disable.
        send(OmanInstruction.ASCII_SCREEN_INSTR, new int[]{27, 140, (enabled ? 1 : 0)});
    }

    /**
     * Returns the toolbar for this order device. If none is in place currently,
     * null is returned.
     *
     * @return the toolbar
     * @see #setToolbar(OmanToolbar)
     */
    public OmanToolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sets a new toolbar for this order device.
     *
     * @param newToolbar the toolbar
     * @see #getToolbar()
     */
    public void setToolbar(OmanToolbar newToolbar) {
        if (newToolbar == null) {
            throw new IllegalStateException("toolbar = null");
        }
        toolbar = newToolbar;
    }

    /**
     * Returns the menu card for the current order device or null if none yet is
     * assigned to the device.
     *
     * @return the menu card
     */
    public OmanMenuCard getMenuCard() {
        return menuCard;
    }

    /**
     * Sets a new menu card for this order device.
     *
     * @param newMenuCard the new menu card
     * @see #getMenuCard()
     */
    public void setMenuCard(OmanMenuCard newMenuCard) {
        if (newMenuCard == null) {
            throw new IllegalStateException("menuCard = null");
        }
        menuCard = newMenuCard;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * @see #getSerialNumber()
     */
    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Returns the firmware version of this device, or 0 if none has been set.
     */
    public int getFirmware() {
        return firmware;
    }

    /**
     * @see #getFirmware()
     */
    public void setFirmware(int firmware) {
        this.firmware = firmware;
    }

    /**
     * Returns the RAM drive of this device.
     */
    public DeviceRamDrive getRamDrive() {
        return ramDrive;
    }

    /**
     * @see #getRamDrive()
     */
    public void setRamDrive(DeviceRamDrive ramDrive) {
        this.ramDrive = ramDrive;
    }

    /**
     * Returns additional capabilities of an Orderman device with a touch screen,
     * or null if none has been set.
     */
    public DeviceTouchScreen getTouchScreen() {
        return touchScreen;
    }

    /**
     * @see #getTouchScreen()
     */
    public void setTouchScreen(DeviceTouchScreen touchScreen) {
        this.touchScreen = touchScreen;
    }

    /**
     * Equality and hashCode depend only on the serial number. Two instances with the same serial
     * number count as one in hash-based collections.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        OrdermanDevice that = (OrdermanDevice) obj;

        if (serialNumber != that.serialNumber) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return serialNumber;
    }

    /**
     * Inner, not static. data is replaced with a longer array on each merge.
     */
    private class InstructionDataPair {
        public OmanInstruction instruction;
        public int[] data;

        public InstructionDataPair(OmanInstruction instruction, int[] data) {
            this.instruction = instruction;
            this.data = data;
        }
    }
}
