package hr.taltalix.pos.nfc;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NFC citac kase (bean "nfcReader"): cita NFC telefon i/ili NFC karticu i procitane podatke
 * predaje slusacu koji je zadnji zatrazio citanje. Slusac vrijedi dok ga ne zamijeni novo
 * citanje ili ga clearLisener ne makne (npr. kad se mijenjaju postavke citaca); podaci
 * procitani bez slusaca se odbacuju. Sam uredjaj je NfcDevice.
 */
public class NfcReader {

	private static final Log LOG = LogFactory.getLog(NfcReader.class);

	private static NfcReaderLIstener listener;

	private final NfcDevice device;

	public NfcReader() {
		this(new NfcDevice());
	}

	public NfcReader(NfcDevice device) {
		this.device = device;
	}

	/**
	 * Pokrece citanje telefona i/ili kartice; bez ijednog od njih nema sto citati.
	 */
	public void read(boolean phone, boolean card, NfcReaderLIstener nfcReaderListener) {
		if (!phone && !card) {
			throw new IllegalArgumentException("NFC: nije ukljuceno citanje ni telefona ni kartice");
		}
		setListener(nfcReaderListener);
		device.startReading(phone, card, new NfcDevice.Callback() {

			public void dataRead(String data) {
				NfcReaderLIstener current = getListener();
				if (null == current) {
					LOG.debug("NFC: podaci procitani bez slusaca su odbaceni");
					return;
				}
				current.cardRead(data);
			}

			public void error(String message) {
				LOG.warn("NFC: " + message);
				NfcReaderLIstener current = getListener();
				if (null != current) {
					current.cardReadError(message);
				}
			}
		});
	}

	public static synchronized void clearLisener() {
		listener = null;
	}

	private static synchronized void setListener(NfcReaderLIstener nfcReaderListener) {
		listener = nfcReaderListener;
	}

	private static synchronized NfcReaderLIstener getListener() {
		return listener;
	}
}
