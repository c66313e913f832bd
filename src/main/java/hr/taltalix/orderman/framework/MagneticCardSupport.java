/*
 * Starts a card reader on a device and passes each successful read to the subclass's
 * processCardData. Both start methods act only when the device reports a card reader installed.
 * They stop any reader already running, then create, wire and arm a new one, and differ only in
 * whether the card text is parsed. One listener is created lazily and shared by every reader made
 * here.
 */
package hr.taltalix.orderman.framework;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class MagneticCardSupport {
	private static final Log LOG = LogFactory.getLog(MagneticCardSupport.class);
	
	private MagneticCardReader magneticCardReader = null;
	
	private OrdermanDevice orderman;
	
	private CardSwipeListener cardSwipeListener;
	
	public MagneticCardSupport(OrdermanDevice orderman) {
		this.orderman = orderman;
	}
	
	public void startMSR() {
		if (orderman.isCardReaderInstalled()) {
			if (null != magneticCardReader) {
				// stop aborts and disposes the old reader, so it no longer listens to the device's
				// telegrams.
				stop();
			}
			magneticCardReader = new MagneticCardReader();
			magneticCardReader.setOrderman(orderman);
			magneticCardReader.addCardSwipeListener(getCardSwipeListener());
			magneticCardReader.swipe();
		}
	}
	
	public void startMSRNoParse() {
		if (orderman.isCardReaderInstalled()) {
			if (null != magneticCardReader) {
				stop();
			}
			magneticCardReader = new MagneticCardReader(false);
			magneticCardReader.setOrderman(orderman);
			magneticCardReader.addCardSwipeListener(getCardSwipeListener());
			magneticCardReader.swipe();
		}
	}
	
	private CardSwipeListener getCardSwipeListener() {
		if (null != cardSwipeListener) {
			return cardSwipeListener;
		}
		
		cardSwipeListener = new CardSwipeListener() {
			public void onSuccess(CSSuccessEvent e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("MSR data received");
				}
				processCardData(e.getCardData());
			}
			public void onAbort(CSAbortEvent e) {
				// Aborts are only logged; processCardData is not called.
				if (LOG.isDebugEnabled()) {
					LOG.debug(" - onAbort");
				}
			}
		};
		
		return cardSwipeListener;
	}
	
	protected abstract void processCardData(String cardData);
	
	public void abort() {
		// Without a started reader these calls do nothing.
		if (null != magneticCardReader) {
			magneticCardReader.abort();
		}
	}
	
	public void swipe() {
		if (null != magneticCardReader) {
			magneticCardReader.swipe();
		}
	}
	
	public void stop() {
		abort();
		if (null != magneticCardReader) {
			magneticCardReader.dispose();
		}
	}
}
