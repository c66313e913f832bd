package hr.taltalix.orderman.framework.gui;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.orderman.common.ByteUtilities;
import hr.taltalix.orderman.driver.OmanInstruction;
import hr.taltalix.orderman.framework.DeviceTouchScreen;
import hr.taltalix.orderman.framework.NumpadIntrospector;
import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadEvent;
import hr.taltalix.orderman.framework.event.OmanNumpadListener;

import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Upravljanje numpad komponente
 */
public class OmanNumpad
	extends AbstractDisposable 
	implements OmanControl {

    private static final Log LOG = LogFactory.getLog(OmanNumpad.class);
	
    /** Razlog zatvaranja: OK */	
	public static final int CLOSE_REASON_OK = 3;
	/** Razlog zatvaranja: Cancel */
	public static final int CLOSE_REASON_CANCEL = 4;
	/** Razlog zatvaranja: X tipka */
	public static final int CLOSE_REASON_X_BUTTON = 5;
	/** Dužina unosa */
	private int inputLength;
	/** Naslov komponente */
	private String caption;
	/** Da li se zahtjeva PIN (da li se asteriks smjesta kad se korisnik upisuje */
	private boolean passworded;
	
	/** Lista listenera */
	private EventListenerList listeners = new EventListenerList();
	/** Listener koji prima telegrame uredjaja */
	private OrdermanTelegramListener listener;

	
	/**
	 * Prazni konstruktor
	 */
	public OmanNumpad() {
		
	}
	
	/**
	 * Konstkukrira objekt za prikaz u numpada
	 * 
	 * Postavlja duljinu unosa na 14
	 * 
	 * @param captionOfComponent Naslov komponente @see {@link #setCaption(String)}
	 */
	public OmanNumpad(final String captionOfComponent) {
	    // 14 is the largest length the two-argument constructor accepts.
	    this(14, captionOfComponent);
	}
	
	/**
	 * Konstrukira objekt za prikaz numpad-a lokalno
	 * @param inputLength Duljina unosa @see {@link #setInputLength(int)}
	 * @param caption Naslov komponente @see {@link #setCaption(String)} 
	 * 
	 */
	public OmanNumpad(final int inputLength, final String caption) {
	    // Valid lengths are 0 to 14 inclusive. setInputLength does not check this range again.
	    if (inputLength > 14 || inputLength < 0) {
	        throw new IllegalArgumentException("Invalid length");
	    }
	    
	    // The caption is dereferenced in show and in screen matching, so it must be set before
	    // use; the no-argument constructor leaves it null.
	    if (null == caption) {
	        throw new IllegalArgumentException("caption null");
	    }
	    
		// Stored as given; only setCaption transliterates.
		this.caption = caption;
		this.inputLength = inputLength;
		this.passworded = false;
	}
	
	/**
	 * Overraja se ova metoda, da bi osigurali da kad postavljamo 
	 * orderman device za objekt OmanNumpad da uklonimo prethodni listener
	 * i dodamo listener na novi orderman device
	 * 
	 * @param oman Orderman device
	 */
	public void setOrderman(final OrdermanDevice oman) {
	    // Unsubscribe before super.setOrderman replaces the field, or the listener would stay on
	    // the old device.
	    if (null != orderman) {
	       orderman.removeTelegramListener(getOrdermanListener());
	    } 
	    
	    super.setOrderman(oman);
	    oman.addTelegramListener(getOrdermanListener());
	}
	
	/**
	 * Lijeni instanciranje komunikacionog segmenta
	 * 
	 * 
	 * @return Instancira komunikacijski segment
	 */
	private OrdermanTelegramListener getOrdermanListener() {
		// The same instance is returned every time, so removal matches the registration.
		if (null != listener) {
			return listener;
		}
		
		listener = new OrdermanTelegramListener() {
		    /**
		     * Device je završio sa obradom
		     * @see hr.taltalix.orderman.framework.OrdermanTelegramListener
		     */
			public void telegramReceived(final TelegramReceivedEvent event) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("OmanNumpad received telegram");
				}
				
				// Unlike the message box, a telegram arriving while another screen is showing
				// disposes this numpad and unsubscribes it.
				if (!isThisNumpadOnscreen()) {
				    //neka se dispose komponenta
					OmanNumpad.this.dispose();
					return;
				}
			
				if (LOG.isDebugEnabled()) {
					LOG.debug("OmanNumpad processing telegram");
				}
				
				final NumpadIntrospector numpad = new NumpadIntrospector();
				numpad.setTelegram(event.getTelegram());
				final OmanNumpadEvent nevent = new OmanNumpadEvent(OmanNumpad.this, orderman,  
												numpad.getEntry(),
											    numpad.getCloseReason());

				// Listeners run before the dispose decision. While isSuccess is false the numpad
				// stays registered, and later telegrams notify the listeners again.
				fireOrdermanNumpadClosed(nevent);
				if (nevent.isSuccess()) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("OmanNumpad processing success");
					}
					OmanNumpad.this.dispose();
				} else {
					if (LOG.isDebugEnabled()) {
						LOG.debug("OmanNumpad processing failed");
					}
				}
			}

			/**
			 * Ispituje trenutno stanje ekrana.
			 * Provjerava je li na ekranu upravo ovaj numpad
			 * 
			 * @return boolean 
			 */
			private boolean isThisNumpadOnscreen() {
				final DeviceTouchScreen.State state =
					OmanNumpad.this.orderman.getTouchScreen().getState();
				
				// Matched by caption, so two numpads with equal captions on one device cannot be
				// told apart.
				return state != null &&
					       "numpad".equals(state.stateId) &&
						     OmanNumpad.this.caption.equals(state.stateObject);
			}
		};
		
		return listener;
	}

	/**
	 * Osigurava da komponenta oslobodi sve resurse koje pobudimo
	 * 
	 * @see hr.taltalix.orderman.framework.gui.AbstractDisposable#_dispose()
	 */
    protected void _dispose() {
		// Dropamo telegram listener 
		orderman.removeTelegramListener(getOrdermanListener());
		
		// Uklanjanje svih listenera iz liste (insurance policy)
		for (OmanNumpadListener listener : this.listeners.getListeners(OmanNumpadListener.class)) {
		    // getListeners returns a new array, so removing entries inside the loop does not
		    // disturb iteration. After dispose, listeners must be added again.
		    this.listeners.remove(OmanNumpadListener.class, listener);
		}
	}
	
    /**
     * Brojcanik podrzava evente tako za metode incijaliziranja
     * 
     * fireOrdermanNumpadClosed
     * 
     * onNumpadSelection() se triggera kad je brojèanik zatvoren,
     * tj. u metodi 
     * @param listener
     */
	public void addOmanNumpadListener(final OmanNumpadListener listener) {
		listeners.add(OmanNumpadListener.class, listener);
	}
	
	/**
	 * Uklanjanje listenera iz brojcanika,
	 * 
	 * nakon komunikacije
	 * @param listener Listener instanca
	 */
	public void removeOrdermanNumpadListener(final OmanNumpadListener listener) {
		listeners.remove(OmanNumpadListener.class, listener);
	}
	
	/**
	 * Invokiranje metode onNumpadSelection
	 * 
	 * @param event Event object koji se šalje
	 */
	private void fireOrdermanNumpadClosed(final OmanNumpadEvent event) { 
		final OmanNumpadListener[] listenerArray = 
			listeners.getListeners(OmanNumpadListener.class);
		
		for (OmanNumpadListener listener : listenerArray) {
			listener.onNumpadSelection(event);
		}
	}
	
	/**
	 * Dohvaca duljinu unosa u numpadu
	 * @return Duljina unosa u numpadu
	 */
	public int getInputLength() {
		return inputLength;
	}
    
	/**
	 * Postavlja duljinu unosa u numpadu
	 * 
	 * @param length duljina unosa u numpadu
	 */
	public void setInputLength(final int length) {
		this.inputLength = length;
	}

	/**
	 * Naslov komponente
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Postavlja naslov komponente
	 * 
	 * Ova metoda transliterira nasa slova
	 * 
	 * @param caption Naslov numpad-a
	 */
	public void setCaption(String caption) {
		// Transliterated here, so the stored caption, the bytes sent and the screen-state key all
		// use the transliterated text.
		this.caption = UtilitiesText.fixNasaSlovaEng(caption);
	}

	/**
	 * Da li je unos password
	 * 
	 * Ako je ovaj password broj bi bio zvjezdice
	 */
	public boolean isPassworded() {
		return passworded;
	}

	/**
	 * da li je ovo password polje
	 * 
	 * (u smislu da li se za ovo prikazuju zvjezdice na ekranu)
	 * 
	 * Utjeèe na prikaz
	 * 
	 * @param passworded Password info
	 */
	public void setPassworded(final boolean passworded) {
		this.passworded = passworded; 
	}
	
	/**
	 * Poziva se da se prikažu komponente ekranu
	 * Ova metoda je kljuèna za funkcionioranje brojèanika
	 */
	public void show() {
		// Telegram layout is 0x1B, 0x95, length, caption bytes, 0; e.g. caption "PIN" gives 4 + 3
		// = 7 ints.
		final int[] captionInts = ByteUtilities.bytes2Ints(caption.getBytes());
		final int[] data = new int[4 + captionInts.length];
		data[0] = 0x1B;
		data[1] = 0x95;
		// Passworded entry adds 64 to the length; e.g. length 6 is sent as 70.
		data[2] = passworded ? (inputLength + 64) : inputLength;
		
		System.arraycopy(captionInts, 0, data, 3, captionInts.length);
		data[data.length - 1] = 0;
		this.orderman.send(OmanInstruction.ASCII_SCREEN_INSTR, data);
		// Recorded so the listener can recognise this numpad by its caption.
		final DeviceTouchScreen.State state = DeviceTouchScreen.State.createState("numpad", this.caption);
		this.orderman.getTouchScreen().setState(state);
		
		LOG.info(this.orderman.getSerialNumber() + " - caption: " + caption);
	}
}
