/*
 * Turns power-on and power-off telegrams from one base station into OrdermanDevice objects and
 * listener events. The factory wires a sender and receiver in, and setReceiver registers a single
 * lazily built TelegramListener. On each received telegram that listener locks the sender, then
 * builds and configures a new device, reconnects a known one, or reports power-off. Devices live
 * in a map keyed by serial number that outlasts power-off, so a later power-on of a device that is
 * not disposed only resends the toolbar and keyboard setup. Each new device gets its own command
 * queue from createCommandQueue, sharing this station's sender and receiver.
 */
package hr.taltalix.orderman.framework;

import gnu.io.CommPort;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.driver.TelegramListener;
import hr.taltalix.orderman.driver.TelegramReceivedEvent;
import hr.taltalix.orderman.driver.TelegramReceiverClient;
import hr.taltalix.orderman.driver.TelegramSender;
import hr.taltalix.orderman.framework.gui.OmanMenuCard;
import hr.taltalix.orderman.framework.gui.OmanToolbar;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One base station and all three types (bluetooth, max and don).
 */
public class BaseStation {

    private static final Log LOG = LogFactory.getLog(BaseStation.class);


    private CommPort commPort;
    private TelegramSender sender;
    private TelegramReceiverClient receiver;
    private int baseStationSerial;
    /**
     * Defaults for new command queues: a timeouting queue with limit 20 unless setTimeouting
     * changes them. They are read only when createCommandQueue runs.
     */
    private boolean timeouting = true;
    private int timeoutValue = 20;

    private EventListenerList listeners = new EventListenerList();
    private TelegramListener telegramListener;
    /**
     * Every device seen powering on, keyed by serial number. Power-off leaves the entry in place;
     * it is replaced only when that serial powers on again after its device reports disposed.
     */
    private Map<Integer, OrdermanDevice> devices = new HashMap<Integer, OrdermanDevice>();
    /**
     * Per-serial listeners, kept apart from the general listeners. They are told only of full
     * device setups, never of reconnects or power-off.
     */
    private Map<Integer, List<BaseStationListener>> deviceStateListeners =
        new HashMap<Integer, List<BaseStationListener>>();


    public void addBaseStationListener(BaseStationListener listener) {
        listeners.add(BaseStationListener.class, listener);
    }

    public void removeBaseStationListener(BaseStationListener listener) {
        listeners.remove(BaseStationListener.class, listener);
    }

    /**
     * Registers a listener for one device serial. The list is created on first use and duplicates
     * are kept, so a listener added twice is called twice.
     */
    public void addOrdermanStateListener(int deviceSerial, BaseStationListener listener) {
        List<BaseStationListener> list = deviceStateListeners.get(deviceSerial);

        if(null == list) {
            list = new LinkedList<BaseStationListener>();
        }

        list.add(listener);
        deviceStateListeners.put(deviceSerial, list);
    }

    /**
     * Removes one occurrence of the listener. An unknown serial is a no-op, and an emptied list
     * stays in the map.
     */
    public void removeOrdermanStateListener(int deviceSerial, BaseStationListener listener) {
        List<BaseStationListener> list = deviceStateListeners.get(deviceSerial);
        
        if(null == list) {
            return;
        }

        list.remove(listener);
    }


    public int getBaseStationSerial() {
        return baseStationSerial;
    }

    /**
     * With timeouting off, device queues wait for every ACK without limit.
     */
    public void setTimeouting(boolean timeouting, int timeoutValue) {
        // Read only by createCommandQueue, so queues of devices already set up keep the values
        // they were built with.
        this.timeouting = timeouting;
        this.timeoutValue = timeoutValue;
    }

    public void setBaseStationSerial(int baseStationSerial) {
        this.baseStationSerial = baseStationSerial;
    }

    /**
     * Rejects null. The power-on handler locks this sender, and new command queues are given it.
     */
    public void setSender(TelegramSender sender) {
        if(null == sender) {
            throw new IllegalArgumentException("sender = null");
        }

        this.sender = sender;
    }

    public TelegramSender getSender() {
        return sender;
    }

    public void setReceiver(TelegramReceiverClient receiver) {
        if(null == receiver) {
            throw new IllegalArgumentException("receiver = null");
        }

        // The telegram listener is one cached instance, so it can be detached from the old
        // receiver before being attached to the new one. Without this step, both receivers would
        // feed the same handler.
        if(null != this.receiver) {
            this.receiver.removeTelegramListener(getTelegramListener());
        }

        this.receiver = receiver;
        this.receiver.addTelegramListener(getTelegramListener());
    }

    public TelegramReceiverClient getReceiver() {
        return receiver;
    }


    /**
     * Builds the listener once and returns the same object afterwards. Its handler reads and
     * changes this station's devices map and fires its listeners.
     */
    private TelegramListener getTelegramListener() {
        if(null != telegramListener) {
            return telegramListener;
        }

        telegramListener =
                new TelegramListener() {
                    public void telegramReceived(TelegramReceivedEvent event) {
                        Telegram telegram = event.getTelegram();
                        OmanInstruction instruction = telegram.getInstruction();
                        int serialNumber = telegram.getSerialNumber();

                        // The sender stays locked for the whole handling, covering every setup
                        // telegram sent below. It is unlocked after the branches, including for
                        // instructions that match neither case.
                        sender.lock();
                        
                        // Power-on of a known serial: a disposed device is dropped and rebuilt
                        // from this telegram, otherwise the existing device is reconnected. An
                        // unknown serial always gets a full setup.
                        if(OmanInstruction.ORDERMAN_POWER_ON_INSTR.equals(instruction)) {
                            if(devices.containsKey(serialNumber)) {
                                if(deviceIsDisposed(serialNumber)) {
                                    devices.remove(serialNumber);
                                    processPowerOn(telegram);
                                } else {
                                    reconnectDevice(serialNumber);
                                }
                            } else {
                                processPowerOn(telegram);
                            }
                        } else if(OmanInstruction.ORDERMAN_POWER_OFF_INSTR.equals(instruction)) {
                            // Power-off only notifies general listeners, and only for a serial in
                            // the map. The device stays in the map.
                            processPowerOff(serialNumber);
                        }

                        sender.unlock();
                    }


                    private boolean deviceIsDisposed(int serialNumber) {
                        return devices.get(serialNumber).isDisposed();
                    }

                    // Reconnect resends the toolbar-enable and keyboard telegrams and notifies
                    // general listeners. It does not notify the per-serial state listeners and
                    // builds no new command queue.
                    private void reconnectDevice(int serialNumber) {
                        OrdermanDevice device = devices.get(serialNumber);

                        toolbarEnableInstruction(device);
                        initializeKeyboard(device);

                        fireDevicePowerOn(device);
                    }

                    private void processPowerOff(int serialNumber) {
                        OrdermanDevice device = devices.get(serialNumber);

                        if(null != device) {
                            fireDevicePowerOff(device);
                        }
                    }



                    // Full setup: reads the power-on telegram through a PowerOnIntrospector and
                    // builds the device. It then attaches the device's parts, sends the initial
                    // screen telegrams and records hardware options before registering and
                    // announcing the device.
                    private void processPowerOn(Telegram telegram) {
                        PowerOnIntrospector introspector = new PowerOnIntrospector();
                        introspector.setTelegram(telegram);

                        // The device serial comes from the introspector, and that serial, not the
                        // telegram's, becomes the map key below.
                        OrdermanDevice device = createDevice(introspector);

                        attachRamDrive(device, introspector);
                        attachTouchScreen(device);
                        attachCommandQueue(device);
                        attachMenuCard(device);
                        // attachToolbar already sends the toolbar-enable telegram. The keyboard
                        // setup follows, then the screen telegram below.
                        attachToolbar(device);
                        initializeKeyboard(device);

                        device.send(OmanInstruction.ASCII_SCREEN_INSTR, new int[] { 0x1b, 0x28 });

                        // MAX takes precedence over DON, and bluetoothInterface is recorded only
                        // for MAX. A device reporting neither gets no type option.
                        if(introspector.isMaxPoweredOn()) {
                            device.setHardwareOption("type", "MAX");
                            device.setHardwareOption("bluetoothInterface", 
                                    String.valueOf(introspector.isBluetoothInterface()));
                        } else if(introspector.isDonPoweredOn()) {
                            device.setHardwareOption("type", "DON");
                        }

                        // createDevice already set cardReaderInstalled from the same introspector,
                        // so this writes the same value again.
                        device.setHardwareOption("cardReaderInstalled",
                                String.valueOf(introspector.isCardReaderInstalled()));

                        // The device is stored only after all setup steps above have run.
                        devices.put(device.getSerialNumber(), device);

                        // General listeners are told first, then those registered for this serial.
                        fireDevicePowerOn(device);
                        fireStateListeners(device);
                    }
                };

        return telegramListener;
    }


    /**
     * Builds a 78-value body: 0x1b, 'Q' and 'L' first, then 'm' at indices 3 to 71 (69 values).
     * Index 72 stays 0 because neither loop reaches it, and 't' fills indices 73 to 77 (5 values).
     */
    private void initializeKeyboard(OrdermanDevice device) {
        int[] data = new int[78];
        data[0] = 0x1b;
        data[1] = 'Q';
        data[2] = 'L';

        for (int i = 3; i < 72; i++) {
            data[i] = 'm';
        }

        for (int i = 73; i < 78; i++) {
            data[i] = 't';
        }

        device.send(OmanInstruction.ASCII_SCREEN_INSTR, data);
    }


    private void attachMenuCard(OrdermanDevice device) {
        OmanMenuCard menuCard = new OmanMenuCard();
        menuCard.setOrderman(device);

        device.setMenuCard(menuCard);
    }

    /**
     * The toolbar is created and attached before its enable telegram goes out.
     */
    private void attachToolbar(OrdermanDevice device) {
        OmanToolbar toolbar = new OmanToolbar();
        toolbar.setOrderman(device);

        device.setToolbar(toolbar);

        toolbarEnableInstruction(device);
    }

    private void toolbarEnableInstruction(OrdermanDevice device) {
        device.send(OmanInstruction.ASCII_SCREEN_INSTR,
        new int[] {
                0x1b, 0x9d, 0x05, 'H', 0x00, 'J', 'K', 0x00
        });
    }

    private void attachCommandQueue(OrdermanDevice device) {
        device.setCommandQueue(createCommandQueue());
    }

    /**
     * Besides the touch screen, the device is given this station's shared receiver.
     */
    private void attachTouchScreen(OrdermanDevice device) {
        DeviceTouchScreen touchScreen = new DeviceTouchScreen();
        touchScreen.setOrderman(device);

        device.setTouchScreen(touchScreen);
        device.setReceiver(receiver);
    }


    /**
     * Copies values from the power-on telegram into a new ram drive. These are the disk size and
     * free bytes, plus a file count and checksum for each of the other-files, static-lists and
     * static-macros areas.
     */
    private void attachRamDrive(OrdermanDevice device, PowerOnIntrospector introspector) {
        DeviceRamDrive ramDrive = new DeviceRamDrive();
        ramDrive.setOrderman(device);

        ramDrive.setBytesDiskFree(introspector.getBytesDiskFree());
        ramDrive.setBytesDiskSize(introspector.getBytesDiskSize());

        ramDrive.setOtherFilesFileCount(introspector.getOtherFilesFileCount());
        ramDrive.setOtherFilesChecksum(introspector.getOtherFilesChecksum());

        ramDrive.setStaticListsFileCount(introspector.getStaticListsFileCount());
        ramDrive.setStaticListsChecksum(introspector.getStaticListsChecksum());

        ramDrive.setStaticMacrosFileCount(introspector.getStaticMacrosFileCount());
        ramDrive.setStaticMacrosChecksum(introspector.getStaticMacrosChecksum());

        device.setRamDrive(ramDrive);
    }

    /**
     * Sets serial and firmware, and stores the barcode, card and legic reader flags as string
     * options via String.valueOf, so each is "true" or "false".
     */
    private OrdermanDevice createDevice(PowerOnIntrospector introspector) {
        OrdermanDevice device = new OrdermanDevice();
        device.setSerialNumber(introspector.getSerialNumber());
        device.setFirmware(introspector.getFirmware());

        device.setHardwareOption("barcodeReaderInstalled", 
                String.valueOf(introspector.isBarcodeReaderInstalled()));
        device.setHardwareOption("cardReaderInstalled", 
                String.valueOf(introspector.isCardReaderInstalled()));
        device.setHardwareOption("legicReaderInstalled",
                String.valueOf(introspector.isLegicReaderInstalled()));

        return device;
    }


    /**
     * Does nothing if no listener was ever added for this serial. One event object is shared by
     * all of them.
     */
    private void fireStateListeners(OrdermanDevice device) {
        List<BaseStationListener> list = deviceStateListeners.get(device.getSerialNumber());

        if(null == list) {
            return;
        }

        OrdermanPowerOnEvent event = new OrdermanPowerOnEvent(this, device);

        for (BaseStationListener listener : list) {
            listener.devicePowerOn(event);
        }
    }

    /**
     * EventListenerList.getListeners returns a new array, so a listener removing itself during the
     * loop does not disturb iteration.
     */
    private void fireDevicePowerOn(OrdermanDevice device) {
        OrdermanPowerOnEvent event = new OrdermanPowerOnEvent(this, device);

        for(BaseStationListener listener : listeners.getListeners(BaseStationListener.class)) {
            listener.devicePowerOn(event);
        }
    }

    /**
     * Called only from the power-off branch, and only for serials in the map.
     */
    private void fireDevicePowerOff(OrdermanDevice device) {
        OrdermanPowerOffEvent event = new OrdermanPowerOffEvent(this, device);

        for(BaseStationListener listener : listeners.getListeners(BaseStationListener.class)) {
            listener.devicePowerOff(event);
        }
    }


    /**
     * Returns queue of commands ready to be sent downstream to an OMAN handheld device.
     * New CommandQueue is required for every new PowerOn event by a single device.
     *
     * @return command queue.
     */
    public AbstractCommandQueue createCommandQueue() {
        // With timeouting on, the queue gets timeoutValue as its limit. setSender and setReceiver
        // must already have run, or the queue is given null.
        AbstractCommandQueue queue = timeouting ? new TimeoutingCommandQueue(timeoutValue) : new DefaultCommandQueue();

        queue.setReceiver(receiver);
        queue.setSender(sender);

        return queue;
    }

    public void setCommPort(CommPort commPort) {
        this.commPort = commPort;
    }

    /**
     * Safely shuts down the serial connection.
     */
    public void shutdown() {
        // Only general listeners are removed; per-serial state listeners and the device map stay.
        // Removing inside the loop works because getListeners returned a copy.
        for(BaseStationListener l : listeners.getListeners(BaseStationListener.class)) {
            listeners.remove(BaseStationListener.class, l);
        }

        // setCommPort must have been called first; the factory does so before returning the
        // station.
        commPort.close();
    }

}
