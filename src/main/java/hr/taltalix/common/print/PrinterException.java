package hr.taltalix.common.print;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Greska pri ispisu (nema printera, nedostaje podatak za ispis, ispis nije uspio). Neprovjerena je:
 * ReportPrinter je baca i iz niti za ispis, gdje je preuzima rukovatelj iznimaka. Poruka se zadaje
 * izravno ili se cita iz bundlea po kljucu i formatira argumentima.
 */
public class PrinterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PrinterException(String message) {
        super(message);
    }

    public PrinterException(String message, Throwable cause) {
        super(message, cause);
    }

    public PrinterException(Throwable cause) {
        super(cause);
    }

    public PrinterException(ResourceBundle bundle, String bundleKey) {
        super(bundle.getString(bundleKey));
    }

    /**
     * Tekst iz bundlea je MessageFormat uzorak koji se popunjava argumentima.
     */
    public PrinterException(ResourceBundle bundle, String bundleKey, Object[] arguments) {
        super(MessageFormat.format(bundle.getString(bundleKey), arguments));
    }
}
