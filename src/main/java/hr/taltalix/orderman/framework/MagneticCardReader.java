/*
 * Reads magnetic cards through the device's telegrams. swipe turns the reader on. Incoming
 * TAG_DATA_INSTR telegrams with a two- or three-track status are descrambled, optionally cut down
 * by parse, and handed to registered CardSwipeListeners as success events. abort turns the reader
 * off and reports an abort. One cached telegram listener is registered with the device; it is
 * removed when the device changes or on dispose.
 */
package hr.taltalix.orderman.framework;

import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.driver.Telegram;
import hr.taltalix.orderman.framework.gui.AbstractDisposable;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MagneticCardReader extends AbstractDisposable {
    private static final Log LOG = LogFactory.getLog(MagneticCardReader.class);

    private static final int[] DATA_SEQUENCE_ENABLE_MSR = new int[] { 0x1b, 0x30, 0x80 };
    private static final int[] DATA_SEQUENCE_ABORT = new int[] { 0x1b, 0x30, 0x00 };

    private static final int ORDER_CARD_TWOTRACKS = 0xff;
    private static final int ORDER_CARD_THREETRACKS = 0xfe;

    private OrdermanTelegramListener listener;

    private EventListenerList listeners = new EventListenerList();

    /**
     * When false, listeners get the whole descrambled text instead of the field matched by parse.
     */
    private boolean parse = true;

    public MagneticCardReader() {
        // empty
    }
    
    public MagneticCardReader(boolean parse) {
        this.parse = parse;
    }

    public void setOrderman(OrdermanDevice orderman) {
        // The cached listener is reused, so the instance removed here is the one that was added.
        if (this.orderman != null) {
            this.orderman.removeTelegramListener(getListener());
        }
        super.setOrderman(orderman);
        orderman.addTelegramListener(getListener());
    }

    protected void _dispose() {
        orderman.removeTelegramListener(getListener());
    }

    public void swipe() {
        orderman.setMCREnabled(true);
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, DATA_SEQUENCE_ENABLE_MSR);
    }

    public void abort() {
        // The abort sequence is sent only while the reader is flagged enabled, yet listeners are
        // told of the abort in every case.
        if (orderman.isMCREnabled()) {
            orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, DATA_SEQUENCE_ABORT);
            orderman.setMCREnabled(false);
        }
        fireAbort();
    }

    private OrdermanTelegramListener getListener() {
        if (listener != null) {
            return listener;
        }

        listener = new OrdermanTelegramListener() {
            public void telegramReceived(TelegramReceivedEvent e) {
                Telegram telegram = e.getTelegram();

                if (!telegram.getInstruction().equals(OmanInstruction.TAG_DATA_INSTR)) {
                    return;
                }

                CardSwipeIntrospector csi = new CardSwipeIntrospector();
                csi.setTelegram(telegram);
                int cardOrderCode = csi.getStatus();
                // Telegrams with any other status are dropped without an event.
                if (cardOrderCode != ORDER_CARD_TWOTRACKS && cardOrderCode != ORDER_CARD_THREETRACKS) {
                    return;
                }
                String s = descrambleData(csi.getDecoderByte(), csi.getData());
                if (LOG.isDebugEnabled()) {
                    LOG.debug("MSR data received");
                }
                if (parse) {
                    s = parse(s);
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Parsed MSR data");
                }
                fireSuccess(s);
            }
        };

        return listener;
    }


    private static String parse(String s) {
        // The class [%|;] matches '%', '|' or ';', and the lazy group stops at the first '?', so
        // "%lala1?" yields "lala1". Without a match the input is returned unchanged.
        Pattern pattern = Pattern.compile("[%|;](.*?)\\?");
        Matcher m = pattern.matcher(s);
        if (m.find() && m.groupCount() >= 1) {
            s = m.group(1);
        }
        return s;
    }

    private String descrambleData(int decoderByte, int[] data) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int b : data) {
            // Rolling XOR: the key grows by 0x11 per byte and wraps at 256, so a key of 0xF0
            // becomes 0x01 for the next byte.
            baos.write(b ^ decoderByte);
            decoderByte = (decoderByte + 0x11) & 0xff;
        }
        // The bytes become text in the platform default charset.
        return baos.toString();
    }

    public void addCardSwipeListener(CardSwipeListener csl) {
        listeners.add(CardSwipeListener.class, csl);
    }

    public void removeCardSwipeListener(CardSwipeListener csl) {
        listeners.remove(CardSwipeListener.class, csl);
    }

    private void fireAbort() {
        CSAbortEvent e = new CSAbortEvent(this, orderman);
        for (CardSwipeListener csl : listeners.getListeners(CardSwipeListener.class)) {
            csl.onAbort(e);
        }
    }

    private void fireSuccess(String card) {
        CSSuccessEvent e = new CSSuccessEvent(this, orderman, card);
        for (CardSwipeListener csl : listeners.getListeners(CardSwipeListener.class)) {
            csl.onSuccess(e);
        }
    }

    /**
     * Prints the two sample parses, "lala1" and "lala2".
     */
    public static void main(String[] args) {
        System.out.println(parse("%lala1?"));
        System.out.println(parse(";lala2?"));
    }
}
