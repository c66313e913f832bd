/*
 * Opens a serial port and brings an attached base station to a usable state, then returns a wired
 * BaseStation. createBaseStation runs its steps in order: open the port, start the receiver thread
 * and build the sender. It then probes speeds and checksum methods until the station reports its
 * serial, resets the station, switches to the configured checksum and waits for its host login.
 * Each phase swaps the receiver's single client: a serial probe, then a login watcher, then an
 * acknowledger feeding a queue that the station reads. The singleton refuses most reconfiguration
 * once a station is built, until setFinished(false).
 */
package hr.taltalix.orderman.framework;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import hr.taltalix.orderman.driver.AcknowledgerClient;
import hr.taltalix.orderman.driver.ChecksumCalculator;
import hr.taltalix.orderman.driver.CrcChecksumCalculator;
import hr.taltalix.orderman.driver.DLEAppendStream;
import hr.taltalix.orderman.driver.Inverted16BitChecksumCalculator;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.ReceivedTelegramsQueueClient;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.driver.TelegramAssembler;
import hr.taltalix.orderman.driver.TelegramReceiver;
import hr.taltalix.orderman.driver.TelegramReceiverClient;
import hr.taltalix.orderman.driver.TelegramSender;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Initializes everything that's needed for bidirectional communication with the base station,
 * and returns an initialized driver (Java) object.
 */
public class BaseStationFactory {

    private static final Log LOG = LogFactory.getLog(BaseStationFactory.class);


    /**
     * One shared factory, and finished is static. After any successful build, the guarded setters
     * and createBaseStation throw IllegalStateException until setFinished(false).
     */
    private static BaseStationFactory instance = new BaseStationFactory();
    private static boolean finished = false;

    private DefaultPortSpeedProvider defaultPortSpeedProvider;

    private TelegramSender sender;
    private TelegramReceiver receiver;
    private SerialPort hardwarePort;
    /**
     * Telegram counter; it starts at -1 so the first getTelNr returns 0.
     */
    private int telNr = -1;
    private String commPort;
    private ChecksumCalculator checksumCalculator;
    /**
     * Passed to the port open call as milliseconds to wait for the port; must not be negative.
     */
    private int commPortInitTimeout = 6000;
    /** Command queues of the devices give up waiting for an ACK after timeoutValue 100 ms polls. */
    private boolean timeouting = true;
    private int timeoutValue = 20;


    /**
     * Gets qualified instance ready for use.
     *
     * @return initializer.
     */
    public static BaseStationFactory getInstance() {
        return instance;
    }

    private BaseStationFactory() {
        checksumCalculator = new CrcChecksumCalculator();
    }


    /**
     * Gets communications port that will be used.
     *
     * @return communications port.
     */
    public String getCommPort() {
        return commPort;
    }

    /**
     * Sets the port that will be opened and configured with proper bauds, parities and other stuff
     * for communication with base station.
     *
     * @param commPort communications port name.
     */
    public void setCommPort(String commPort) {
        checkFinished();

        this.commPort = commPort;
    }


    /**
     * Sets whether device command queues time out waiting for an ACK, and after how many 100 ms
     * polls. Nulls keep the current values.
     */
    public void setTimeouting(Boolean timeouting, Integer timeoutValue) {
        // Unlike the port setters, this is not guarded by finished. createBaseStation copies the
        // values into the station, so a change affects only stations built afterwards.
        if (null != timeouting) {
            this.timeouting = timeouting;
        }
        if (null != timeoutValue) {
            this.timeoutValue = timeoutValue;
        }
    }

    /**
     * Gets port initialization timeout.
     *
     * @return port init timeout.
     */
    public int getCommPortInitTimeout() {
        return commPortInitTimeout;
    }

    /**
     * Sets port initialization timeout.
     *
     * @param commPortInitTimeout port init timeout.
     */
    public void setCommPortInitTimeout(int commPortInitTimeout) {
        checkFinished();

        this.commPortInitTimeout = commPortInitTimeout;
    }

    /**
     * Gets checksum calculator.
     *
     * @return checksum calculator.
     */
    public ChecksumCalculator getChecksumCalculator() {
        return checksumCalculator;
    }

    /**
     * <p>Sets checksum calculator to be used for all comm protocol telegrams.
     * CRC is set by default.
     * </p>
     * <p>Warning: caller must inject sane checksum algorithm, or everything will get broken :)
     * Use non-default for debugging only.</p>
     *
     * @param checksumCalculator checksum calculator to be used.
     */
    public void setChecksumCalculator(ChecksumCalculator checksumCalculator) {
        // Not guarded by finished either. The same object is later given to the sender and used by
        // the host login check.
        this.checksumCalculator = checksumCalculator;
    }

    /**
     * Counts 0, 1, ..., 255 and wraps: at 255 the field is set to -1, so the next value is 0
     * again.
     */
    private int getTelNr() {
        if(telNr == 0xff) {
            telNr = -1;
        }

        return ++telNr;
    }


    /**
     * Builds new OMAN base station - opens specified port and initializes the station on it.
     *
     * @return new init-ed station.
     * @throws NoSuchPortException if specified comm port doesn't exist.
     * @throws PortInUseException if specified port is already in use.
     * @throws BaseStationCreationException in case no OMAN base station was on the other side of specified port.
     */
    public BaseStation createBaseStation()
        throws BaseStationCreationException, NoSuchPortException, PortInUseException {

        // Preconditions: not yet finished, a port name set and a non-negative timeout.
        // setDefaultPortSpeedProvider must also have been called, because the serial probe
        // dereferences the provider.
        checkFinished();

        if(null == commPort) {
            throw new IllegalArgumentException("commPort = null");
        }

        if(commPortInitTimeout < 0) {
            throw new IllegalArgumentException("commPortInitTimeout < 0");
        }

        initPort();

        InputStream inputStream;
        OutputStream outputStream;

        // If the streams cannot be opened, the port is closed before failing, so it can be opened
        // again.
        try {
            inputStream = hardwarePort.getInputStream();
            outputStream = hardwarePort.getOutputStream();
        } catch (IOException e) {
            hardwarePort.close();
            throw new BaseStationCreationException("Couldn't open port streams.", e);
        }

        LOG.info("Initialized communication port.");

        // The receiver thread is running before any telegram is sent; queryBaseStationSerial then
        // installs its client.
        initReceiver(inputStream);
        initSender(outputStream);

        // If no serial arrives, this closes the port and throws BaseStationCreationException.
        int baseStationSerial = queryBaseStationSerial();
        LOG.info("Found base station serial: " + baseStationSerial);

        // Blocks until the station logs in; that wait has no time limit.
        reinitBaseStation(baseStationSerial);
        LOG.info("Reinitialized base station.");

        BaseStation bs = new BaseStation();
        bs.setCommPort(hardwarePort);
        bs.setSender(sender);
        // Installs the final receiver chain: an acknowledger, then the queue client that the
        // station registers its listener on.
        bs.setReceiver(getBaseStationClient());
        bs.setBaseStationSerial(baseStationSerial);
        bs.setTimeouting(timeouting, timeoutValue);

        // Set only on success; any exception above leaves the factory reusable.
        finished = true;

        if(LOG.isDebugEnabled()) {
            LOG.debug("Initialized BaseStation " + baseStationSerial + ": " +
                hardwarePort.getBaudRate() + " bauds, checksum algorithm: " + checksumCalculator.getAlgorithm()
                );
        }
        
        return bs;
    }

    /**
     * Resets the static guard so another station can be configured and built.
     */
    public static void setFinished(boolean finished) {
        BaseStationFactory.finished = finished;
    }

    private void waitForABit() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The acknowledger becomes the receiver's client and passes telegrams on to the queue.
     * BaseStation and its command queues are given that queue as their receiver.
     */
    private TelegramReceiverClient getBaseStationClient() {
        AcknowledgerClient acknowledger = new AcknowledgerClient();
        acknowledger.setSender(sender);
        receiver.setReceiverClient(acknowledger);

        ReceivedTelegramsQueueClient queue = new ReceivedTelegramsQueueClient();
        acknowledger.setSuccessorClient(queue);

        return queue;
    }

    private void checkFinished() {
        if(finished) {
            throw new IllegalStateException("BaseStation already built.");
        }
    }

    /**
     * Up to 5 rounds. Each round tries every speed from PortSpeed.getFrom(default), sending the
     * probe once with CRC and once with the inverted 16-bit checksum, and waits up to 5 s after
     * each probe. E.g. with three speeds, one round is six probes and up to 30 s, plus a 1 s
     * pause.
     */
    private int queryBaseStationSerial() throws BaseStationCreationException {
        GetBaseStationSerialClient client = new GetBaseStationSerialClient();
        client.setSender(sender);
        receiver.setReceiverClient(client);

        CrcChecksumCalculator crcCalc = new CrcChecksumCalculator();
        Inverted16BitChecksumCalculator xor16Calc = new Inverted16BitChecksumCalculator();

        int iterCount = 5;
        for (int i = 0; i < iterCount; i++) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Init loop: " + (i + 1));
            }

            for (PortSpeed value : PortSpeed.getFrom(getDefaultPortSpeed())) {
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Trying " + value.getSpeed() + ", crc");
                }
                tryInit(value.getSpeed(), crcCalc);
                if(waitForSerial(client)) {
                    return client.getSerial();
                }

                LOG.info("Trying " + value.getSpeed() + ", 16 bit inverted");
                tryInit(value.getSpeed(), xor16Calc);
                if(waitForSerial(client)) {
                    return client.getSerial();
                }
            } 
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
            
        } 


        // Reached after all rounds; a serial set after the last wait returned is still accepted
        // here.
        if(client.getSerial() == -1) {
            receiver.stop();
            hardwarePort.close();
            throw new BaseStationCreationException("Station wouldn't give out its serial!");
        } else {
            return client.getSerial();
        }
    }

    /**
     * A provider returning null falls back to PortSpeed.PS_9600.
     */
    private PortSpeed getDefaultPortSpeed() {
        PortSpeed defaultPortSpeed = defaultPortSpeedProvider.getDefaultPortSpeed();
        if(null == defaultPortSpeed) {
            defaultPortSpeed = PortSpeed.PS_9600;
        }
        return defaultPortSpeed;
    }

    /**
     * Sets the port to the given speed with 8 data bits, 1 stop bit and no parity. It then sends a
     * router command with data 0x81 to serial 0, using the given checksum method. An unsupported
     * port setting aborts the build with a RuntimeException.
     */
    private void tryInit(int speed, ChecksumCalculator calculator) {
        try {
            hardwarePort.setSerialPortParams(speed, 8, 1, SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            throw new RuntimeException(e);
        }

        System.out.println("OMAN BaseStation init :" + speed);
        sender.lock();
        sender.reset();
        sender.setInstruction(OmanInstruction.ROUTER_CMD_INSTR);
        sender.setInstructionData(new int[] { 0x81 });
        sender.setSerial(0);
        sender.setTelegramNumber(getTelNr());
        sender.setChecksumCalculator(calculator);
        sender.transmit();
        sender.unlock();

        if(LOG.isDebugEnabled()) {
            LOG.debug("Trying with " + speed + " bauds, checksum algorithm: " + calculator.getAlgorithm());
        }
    }

    /**
     * The local lock object is never notified, so each wait is a 250 ms pause, and 20 tries give
     * up to 5 s. The receiver thread writes the volatile serial field.
     */
    private boolean waitForSerial(GetBaseStationSerialClient client) {
        Object sync = new Object();
        synchronized (sync) {
            try {
                int tries = 20;
                while(client.getSerial() == -1 && tries > 0) {
                    sync.wait(250);

                    --tries;
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        return client.getSerial() != -1;
    }

    /**
     * Order: a reset command to the found serial, a 2 s pause, and a switch of the sender to the
     * configured checksum. Only then is the login client installed and awaited.
     */
    private void reinitBaseStation(int baseStationSerial) throws BaseStationCreationException {
        reset(baseStationSerial);
        waitForABit();
        initParameters();
        waitForLogin(attachHostLoginClient());
    }

    /**
     * Polls every 250 ms with no limit. It returns only once a host login telegram with a matching
     * checksum has arrived.
     */
    private void waitForLogin(HostLoginClient client) {
        Object sync = new Object();
        synchronized (sync) {
            try {
                while (!client.isInitialized()) {
                    sync.wait(250);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void initParameters() throws BaseStationCreationException {
        sender.setChecksumCalculator(checksumCalculator);
    }

    private HostLoginClient attachHostLoginClient() {
        HostLoginClient client = new HostLoginClient();
        client.setSender(sender);
        receiver.setReceiverClient(client);
        return client;
    }

    /**
     * Router command with data 0x00, addressed to the station's serial; it sets no checksum
     * calculator itself.
     */
    private void reset(int baseStationSerial) {
        sender.lock();
        sender.reset();
        sender.setSerial(baseStationSerial);
        sender.setInstruction(OmanInstruction.ROUTER_CMD_INSTR);
        sender.setInstructionData(new int[] { 0x00 });
        sender.setTelegramNumber(getTelNr());
        sender.transmit();
        sender.unlock();
    }


    /**
     * getPortIdentifier throws NoSuchPortException for an unknown name. A non-serial port is
     * rejected before opening.
     */
    private void initPort() throws BaseStationCreationException, NoSuchPortException, PortInUseException {
        CommPortIdentifier portIdentifier =
                CommPortIdentifier.getPortIdentifier(commPort);

        if(portIdentifier.getPortType() != CommPortIdentifier.PORT_SERIAL) {
            throw new BaseStationCreationException("Non serial port selected.");
        }

        hardwarePort = (SerialPort)portIdentifier.open("ManualAntennaIntializer", commPortInitTimeout);
    }



    /**
     * Outgoing bytes pass through DLEAppendStream before reaching the port.
     */
    private void initSender(OutputStream outputStream) {
        sender = new TelegramSender();
        sender.setOutputStream(new DLEAppendStream(outputStream));


        LOG.info("Initialized telegram sender.");
    }

    /**
     * The receiver runs on its own named thread; a failed serial probe calls receiver.stop().
     */
    private void initReceiver(InputStream inputStream) {
        receiver = new TelegramReceiver();
        receiver.setAssembler(new TelegramAssembler());
        receiver.setInputStream(inputStream);

        Thread receiverThread = new Thread(receiver);
        receiverThread.setName("TelegramReceiverThread");
        receiverThread.start();

        LOG.info("Initialized telegram receiver.");
    }

    /**
     * Must be set before createBaseStation.
     */
    public void setDefaultPortSpeedProvider(DefaultPortSpeedProvider provider){
        defaultPortSpeedProvider = provider;
    }





    /**
     * Watches for the station's host login on HOST_LOGIN telegrams. The checksum is computed over
     * the telegram number and instruction code, with the telegram's serial and type 0. A match is
     * acknowledged and marks login done; any other telegram is dropped unacknowledged.
     */
    private class HostLoginClient extends AcknowledgerClient {

        private volatile boolean initialized;

        @Override
        public void telegramReceived(Telegram telegram) {
            OmanInstruction instruction = telegram.getInstruction();
            if(OmanInstruction.HOST_LOGIN_INSTR.equals(instruction)) {
                // Reuses the shared checksumCalculator, which is also the sender's calculator
                // after initParameters, so its data, serial and type are overwritten here.
                checksumCalculator.setData(new int[] { telegram.getTelegramNumber(),
                        instruction.hex });
                checksumCalculator.setSerial(telegram.getSerialNumber());
                checksumCalculator.setType(0);

                if(telegram.getChecksum() == checksumCalculator.getChecksum()) {
                    super.telegramReceived(telegram);

                    initialized = true;
                }
            }
        }

        public boolean isInitialized() {
            return initialized;
        }
    }


    /**
     * Records the serial of each XMT_ROUTER telegram that passes the checksum check, so a later
     * one overwrites it. The value is -1 until then, which the wait loops treat as no answer.
     */
    private class GetBaseStationSerialClient extends AcknowledgerClient {

        private volatile int serial = -1;

        @Override
        public void telegramReceived(Telegram telegram) {
            try {
                // A telegram for which checkChecksum throws IllegalStateException is neither
                // acknowledged nor recorded.
                if(OmanInstruction.XMT_ROUTER_INSTR.equals(telegram.getInstruction())) {
                    checkChecksum(telegram);
                    ack(telegram);
    
                    serial = telegram.getSerialNumber();
                }
            } catch (IllegalStateException ise) {
                LOG.info("Illegal checksum method.");

                //ignoring invalid telegrams
            }
        }

        public int getSerial() {
            return serial;
        }
    }
    
}
