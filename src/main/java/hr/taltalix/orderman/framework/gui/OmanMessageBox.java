package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.MessageBoxIntrospector;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;
import hr.taltalix.orderman.framework.event.OmanMessageBoxListener;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Komponente za prikaz poruka na ekranu
 * TODO: potrebno dodati moguænost zadavanja visine i širine komponente!
 * Visina je triviljalna, obzirom da se svaki red popunja s jednim kursorom,
 * 
 * širina bi se morala izraèunavati na osnovu razmaka izmeðu riajèi
 */
public class OmanMessageBox extends AbstractDisposable implements OmanControl {
    
    private static final Log LOG = LogFactory.getLog(OmanMessageBox.class);
    
    /** Konstanta, definira da å e gumb s oznakom "Da" biti display-an */
    public static final int YES_BUTTON = 0x01;
    /** Konstanta, definira da å e gumb s oznakom "Ne" biti display-an */
    public static final int NO_BUTTON = 0x02;
    /** Konstanta, definira da å e gumb s oznakom "OK" biti display-an */
    public static final int OK_BUTTON = 0x04;
    /** Konstanta, definira da å e gumb s oznakom "Prekid" biti display-an */
    public static final int CANCEL_BUTTON = 0x08;
    
    /**
     * Maksimalna duljina poruke koja se salje na uredjaj;
     * duze poruke se skracuju na zadnjih 190 znakova
     * TODO: dodatna kontrola buffer overflow-a
     */
    public static final int MAX_LENGHT = 190; 
    
    /** Pravilo  Listaner framework-a */
    private EventListenerList listeners = new EventListenerList();
    /** Lista reagira na Orderman telgram, treba se deregistrirati kad je disposed */    
    private OrdermanTelegramListener listener;
    /** Naslov poruke */
    private String caption = "Poruka";
    /** Tekst poruke */
    private String message;
    /** Tip poruke */
    private int type = OK_BUTTON;
    
    /**
     * Overrajdamo ovu metodu, 
     * zbog toga da deregistriramo listener na starom ureðaju
     * i istodobno registriramo na novom
     * 
     * Ovako možemo koristiti isti objekt na više ureðaja
     */
    @Override
    public void setOrderman(OrdermanDevice orderman) {
        // The old device must be unsubscribed before super.setOrderman replaces the field; after
        // that call this.orderman already points to the new device.
        if (this.orderman != null) {
            this.orderman.removeTelegramListener(getListener());
        }
        
        super.setOrderman(orderman);
        // The argument must be non-null; a null device throws here after the field has already
        // been replaced.
        orderman.addTelegramListener(getListener());
    }
    
    /** Display-a poruku na ureðaju */
    public void show() {
        // Telegram layout is 0x1B, 0x92, type, caption bytes, 0, message bytes, 0. Sizes are byte
        // counts from getBytes, not character counts.
        final int[] caption = ByteUtilities.bytes2Ints(this.caption.getBytes());
        // getMessage may shorten the text and throws if no message was set.
        final int[] message = ByteUtilities.bytes2Ints(getMessage().getBytes());
        // Three header ints plus two zero terminators; e.g. a 6-byte caption and a 10-byte message
        // give 3 + 6 + 1 + 10 + 1 = 21.
        final int[] data = new int[3 + caption.length + 1 + message.length + 1];
        data[0] = 0x1B;
        data[1] = 0x92;
        data[2] = type;
        System.arraycopy(caption, 0, data, 3, caption.length);
        data[3 + caption.length + 0] = 0;
        System.arraycopy(message, 0, data, 3 + caption.length + 1, message.length);
        data[data.length - 1] = 0;
        
        orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, data);
        // The screen state records the type so the telegram listener can tell that a message box
        // of this type is showing.
        final DeviceTouchScreen.State state = DeviceTouchScreen.State.createState("message-box", new Integer(type));
        orderman.getTouchScreen().setState(state);
        
        LOG.info(orderman.getSerialNumber() + " - caption: " + this.caption);
    }
    
    /**
     * Inicijalizira i dohvaca telegram listener
     * 
     * @return Instanca koja å e raspoznavati odgovore ureðaja na naš poziv za prikaz poruke (MessageBox)
     */
    private OrdermanTelegramListener getListener() {
        // Cached so removeTelegramListener gets the same instance that addTelegramListener
        // registered.
        if (this.listener != null) {
            return this.listener;
        }
        
        this.listener = new OrdermanTelegramListener() {
            /**
             * Obrada povratnog telegrama za prikaz message box-a
             * 
             * @see hr.taltalix.orderman.framework.OrdermanTelegramListener#telegramReceived(hr.taltalix.orderman.framework.TelegramReceivedEvent)
             */
            public void telegramReceived(TelegramReceivedEvent event) {
                // Telegrams for other screens are ignored, but the box stays registered. Matching
                // is by type only, so another box of the same type on this device also passes.
                if (!isThisMessageBoxOnscreen()) {
                    return;
                }
                
                MessageBoxIntrospector introspector = new MessageBoxIntrospector();
                introspector.setTelegram(event.getTelegram());
                
                // Only telegrams the introspector recognizes close the box.
                if (!introspector.canProcess()) {
                    return;
                } 
                // Listeners are notified before dispose removes the telegram listener.
                fire(introspector.getCloseReason());
                
                OmanMessageBox.this.dispose();
            }

            /**
             * Ispitivanje da li je message box onsceen
             * @return Da li je ovaj message box prikazan na ekranu
             */
            private boolean isThisMessageBoxOnscreen() {
                final DeviceTouchScreen.State state =
                    OmanMessageBox.this.orderman.getTouchScreen().getState();
                
                return state != null &&
                           "message-box".equals(state.stateId) &&
                           OmanMessageBox.this.type == ((Integer) state.stateObject).intValue();
            }
        };
            
        return this.listener;
    }


    /**
     * Treba znati dohvatiti naslov iz komponente
     * 
     * @return Naslov komponente
     */
    public String getCaption() {
        
        return caption;
    }

    /**
     * Postavlja naslov komponente
     * 
     * @param caption Naslov poruke
     */
    public void setCaption(final String caption) {
        this.caption = caption;
    }
    
    /**
     * Vraæa String koji ce se stvarno slati na orderman
     * Da li je trimmed ili nije...
     * @return Trimmed string
     */
    public String getMessage() {

        // Logs on every call, including the call made from show().
        if (LOG.isInfoEnabled()) LOG.info("SENDING MESSAGE:" + message);
        // Messages shorter than MAX_LENGHT pass unchanged. Longer ones keep their last 190
        // characters and drop the start.
        if (this.message.length() < MAX_LENGHT) {
            return this.message; 
        } else {
            // E.g. length 250 gives difference 60, and substring(60) leaves 190 characters; length
            // exactly 190 gives 0 and the whole text.
            final int difference = Math.abs(MAX_LENGHT - this.message.length());
            if (LOG.isInfoEnabled())  LOG.info("MESSAGE WAS TRIMMED: starting from " + difference +", mssage lenght " + this.message.length()); 
            return this.message.substring(difference);
        }
    }

    /**
     * Postavlja tekst poruke koja je displayana
     * @param message Tekst poruke
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * dohvaca tip poruke
     * @return Tip poruke, instancira se na osnovu konstanti
     */
    public int getType() {
        return this.type;
    }

    /**
     * Postavlja tip poruke
     * @param type
     */
    public void setType(final int type) {
        this.type = type;
    }

    /**
     * Implementira vlastito ciscenje unutar metode AbstractDisposable
     * 
     * @see hr.taltalix.orderman.framework.gui.AbstractDisposable#_dispose()
     */
    protected void _dispose() {
        
        this.orderman.removeTelegramListener(getListener());
    }
 
    /**
     * Dodaje listener
     * 
     * @param oman
     */
    public void addMessageBoxListener(final OmanMessageBoxListener oman) {
        this.listeners.add(OmanMessageBoxListener.class, oman);
    }

    /**
     * Uklanja listener
     * @param oman
     */
    public void removeMessageBoxListener(final OmanMessageBoxListener oman) {
        this.listeners.remove(OmanMessageBoxListener.class, oman);
    }

    /**
     * Brodcast događaja na COV model
     * @param closeReason
     */
    private void fire(final int closeReason) {
        // Any close reason other than the four button constants notifies no one.
        if (closeReason == OK_BUTTON) {
            final OmanMessageBoxListener[] list = this.listeners.getListeners(OmanMessageBoxListener.class);
            for (OmanMessageBoxListener listener: list) {
                listener.onOK();
            }
        } else if (closeReason == CANCEL_BUTTON) {
            final OmanMessageBoxListener[] list = this.listeners.getListeners(OmanMessageBoxListener.class);
            for (OmanMessageBoxListener listener: list) {
                listener.onCancel();
            }
        }else if (closeReason == YES_BUTTON) {
            final OmanMessageBoxListener[] list = this.listeners.getListeners(OmanMessageBoxListener.class);
            for (OmanMessageBoxListener listener: list) {
                listener.onYes();
            }
        }else if (closeReason == NO_BUTTON) {
            final OmanMessageBoxListener[] list = this.listeners.getListeners(OmanMessageBoxListener.class);
            for (OmanMessageBoxListener listener: list) {
                listener.onNo();
            }
        }
    
        
    }
    
    /**
     * Prikazuje poruku na ekranu samo sa OK gumbom/opcijom
     * 
     * @param orderman
     * @param message
     */
    public static void showMessage(final OrdermanDevice orderman, final String message) {
        // Uses an empty caption.
        showMessage(orderman, message, "");
    }
    
    /**
     * Prikazuje poruku na ekranu samo sa OK gumbom/opcijom
     * @param orderman
     * @param message Tekst poruke
     * @param caption Naslov komponente
     */
    public static void showMessage(final OrdermanDevice orderman, final String message, String caption) {
    	OmanMessageBox msgBox = new OmanMessageBox();
    	// Must come before show, which sends through the device set here.
    	msgBox.setOrderman(orderman);
    	// Both texts pass through translateString here, unlike setMessage and setCaption, which
    	// store them as given.
    	msgBox.message = OrdermanDevice.translateString(message);
    	msgBox.type = OmanMessageBox.OK_BUTTON;
    	msgBox.caption = OrdermanDevice.translateString(caption);
    	msgBox.show();
    }
}
