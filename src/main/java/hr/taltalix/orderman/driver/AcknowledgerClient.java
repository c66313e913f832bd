/*
 * Receiver that checks each incoming telegram's checksum with the sender's calculator and answers
 * it with an ACK unless it is itself an ACK or NAK, then forwards it down the chain. A checksum
 * mismatch is printed, logged and rethrown, so that telegram is neither acknowledged nor
 * forwarded. The sender must be set before the first telegram arrives, because both the checksum
 * check and the reply use it.
 */
package hr.taltalix.orderman.driver;

import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AcknowledgerClient extends AbstractTelegramReceiverClient {
    private static final Log LOG = LogFactory.getLog(AcknowledgerClient.class);

    private TelegramSender sender;

    public TelegramSender getSender() {
        return sender;
    }

    public void setSender(TelegramSender sender) {
        this.sender = sender;
    }

    @Override
    public void telegramReceived(Telegram telegram) {
        try {
            checkChecksum(telegram);
        } catch (IllegalStateException e) {
            String message = MessageFormat.format("TELEGRAM HAS WRONG CHECKSUM: {0}\r{1}", telegram, e.getMessage());
            System.out.println(message);

            LOG.error(message);
            throw e;
        }

        // The ACK goes out before forwarding, so the peer gets it even if a later client in the
        // chain throws.
        if (!OmanInstruction.ACK_INSTR.equals(telegram.getInstruction())
                && !OmanInstruction.NAK_INSTR.equals(telegram.getInstruction()))
            ack(telegram);

        callNextAndFire(telegram);
    }

    @Override
    public void telegramRefused(Telegram telegram) {
    }

    protected void checkChecksum(Telegram telegram) {
        ChecksumCalculator calc = sender.getChecksumCalculator();

        // Locking on the shared calculator keeps other threads from changing its serial, type or
        // data between the wrapper filling it and reading the result. Inside the message,
        // getChecksum recomputes with the same inputs.
        synchronized (calc) {
            ChecksumCalculatorType0 calcType = new ChecksumCalculatorType0(calc);
            calcType.setTelegram(telegram);

            if (calcType.getChecksum() != telegram.getChecksum()) {
                throw new IllegalStateException(MessageFormat.format("calculated: {0}, telegram {1}, algorithm: {2}",
                        calcType.getChecksum(),
                        telegram.getChecksum(),
                        calcType.getAlgorithm()));
            }
        }
    }

    protected void ack(Telegram telegram) {
        // The sender is shared state filled field by field: it is locked, reset and filled with
        // the received serial and telegram number and empty data. It is unlocked in finally, so a
        // failing transmit doesn't leave it locked.
        sender.lock();

        sender.reset();
        sender.setSerial(telegram.getSerialNumber());
        sender.setInstruction(OmanInstruction.ACK_INSTR);
        sender.setInstructionData(new int[0]);
        sender.setTelegramNumber(telegram.getTelegramNumber());

        try {
            sender.transmit();
        } finally {
            sender.unlock();
        }
    }

    /**
     * Mirrors ack but transmits NAK_INSTR.
     */
    protected void nak(Telegram telegram) {
        sender.lock();

        sender.reset();
        sender.setSerial(telegram.getSerialNumber());
        sender.setInstruction(OmanInstruction.NAK_INSTR);
        sender.setInstructionData(new int[0]);
        sender.setTelegramNumber(telegram.getTelegramNumber());

        try {
            sender.transmit();
        } finally {
            sender.unlock();
        }
    }
}
