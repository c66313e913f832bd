package hr.taltalix.orderman.framework.gui;

import hr.taltalix.orderman.framework.OrdermanDevice;
import hr.taltalix.orderman.framework.OrdermanTelegramListener;
import hr.taltalix.orderman.framework.TelegramReceivedEvent;
import hr.taltalix.orderman.framework.ToolbarIntrospector;
import hr.taltalix.orderman.framework.event.OmanToolbarListener;

import javax.swing.event.EventListenerList;

/**
 * Komponenta za manipulaciju sa toolbar-om na orderman ureðajima
 * 
 * Služi za prihvaæanje eventova s tipki toolbar-a,
 * 
 * To je:
 * 
 * X
 * C
 * Printer
 * Fax/Komunikator
 * Device
 * 
 * Komponenta se aktivira metodom turnOn().
 */
public class OmanToolbar
    extends AbstractDisposable {
	
	/** Static konstanta za X tipku <br/> */
	public static final int X_SCANCODE = 0x48;
	/** Static konstanta za C tipku <br/> */
	public static final int C_SCANCODE = 0x00;
	/** Static konstanta za printer tipku <br/> */
	public static final int PRINTER_SCANCODE = 0x4A;
	/** Static konstanta za Fax tipku <br/> */
	public static final int FAX_SCANCODE = 0x4B;
	/** Static konstanta za Device tipku <br/> */
    public static final int DEVICE_SCANCODE = 0x00;
    
    /** Listerner koji hvata evente */
    private EventListenerList listeners = new EventListenerList();
    /** Multiplexer, koji se prijavljuje na ureðaj */
    private OrdermanTelegramListener listener;   
    
    /** odgovara da li je dozvoljeno reagirati na detektiran unos */
    private boolean working = false;
    
    /**
     * Custom implementacija, da bi se osiguralo da 
     * subscribera za nove ureðaje
     * 
     * I udubscribe od starog ureðaja
     */
    public void setOrderman(final OrdermanDevice orderman) {
        // Unsubscribe from the previous device before super.setOrderman replaces the field.
        if (null != this.orderman) {
        	this.orderman.removeTelegramListener(getOrdermanDeviceListener());
        }
    	
        super.setOrderman(orderman);
        // Subscribed even while turned off; the working flag, not registration, suppresses input.
        orderman.addTelegramListener(getOrdermanDeviceListener());
    }
	
	/**
	 * Lijeno inicijalizira listener
	 * 
	 * @return Telegram listener
	 */
	private OrdermanTelegramListener getOrdermanDeviceListener() {
        // Cached so the instance removed in _dispose and setOrderman is the one that was
        // registered.
        if (null != listener) {
            return listener;
        }
        
		listener = new OrdermanTelegramListener() {

            /**
             * Proslijedjuje evente u parser 
             */
            public void telegramReceived(final TelegramReceivedEvent event) {
                // Starts false, so nothing is reported until turnOn is called.
                if (!working) {
                    return;
                }
                
                // C and Device both use scan code 0x00, so the introspector receives the same
                // value for those two keys.
                final ToolbarIntrospector introspector = 
                    new ToolbarIntrospector(X_SCANCODE, C_SCANCODE, PRINTER_SCANCODE, FAX_SCANCODE, DEVICE_SCANCODE);
                introspector.setTelegram(event.getTelegram());
                
                // Checked in this order and the first match wins, so one telegram fires at most
                // one event.
                if (introspector.isxPressed()) {
                	fireListeners(ToolbarEvent.X_BUTTON);
                } else if (introspector.iscPressed()) {
                	fireListeners(ToolbarEvent.C_BUTTON);
                } else if (introspector.isPrinterPressed()) {
                	fireListeners(ToolbarEvent.PRINTER_BUTTON);
                } else if (introspector.isFaxPressed()) {
                	fireListeners(ToolbarEvent.FAX_BUTTON);
                } else if (introspector.isDevicePressed()) {
                	fireListeners(ToolbarEvent.DEVICE_BUTTON);
                }
            }
        };
		
        return listener;
	}

	/**
	 * Uklanjaju se OmanToolbarListener-i iz liste
	 * Zatim se deregistrira telegram listener
	 */
    protected void _dispose() {
		for (final OmanToolbarListener listener :
				listeners.getListeners(OmanToolbarListener.class)) {
				listeners.remove(OmanToolbarListener.class, listener);
		}		

		// After this the toolbar receives no telegrams from the device, whatever the working flag.
		orderman.removeTelegramListener(getOrdermanDeviceListener());
	}
	
    /**
     * Pretplaljivanje listenera za upravljanje komandama iz toolbar-a
     *
     * @param listener Listener event-sica
     */
	public void addToolbarListener(final OmanToolbarListener listener) {
		listeners.add(OmanToolbarListener.class, listener);
	}
	
	/**
	 * Deregistriranje listenera
	 * 
	 * @param listener
	 */
	public void removeToolbarListener(final OmanToolbarListener listener) {
		listeners.remove(OmanToolbarListener.class, listener);
	}
	
	/**
	 * Obavjestava sve listenere o pritisnutoj tipki
	 */
	private void fireListeners(final int key) {
		// One event object is shared by all listeners.
		final ToolbarEvent event = new ToolbarEvent(this, orderman, key);
		final OmanToolbarListener[] listenerArray = listeners.getListeners(OmanToolbarListener.class);
		
		for (final OmanToolbarListener listener : listenerArray) {
			listener.toolbarKeyPressed(event);
		}
	}

	/**
	 * Pali toolbar i dopusta se korisnicki unos
	 */
	public void turnOn() {
		working = true;
	}
	
	/**
	 * Gasi toolbar, unos se ignorira
	 */
	public void turnOff() {
		working = false;
	}
	
	/**
	 * dohvaca da li je toolbar upaljen
	 * 
	 * @return Da li toolbar reagira na unos
	 */
	public boolean isWorking() {
		return working;
	}
}
