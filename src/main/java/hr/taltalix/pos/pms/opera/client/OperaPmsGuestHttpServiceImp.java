/*
 * Guest-side Opera PMS service that connects through an HTTP proxy. connect creates an
 * OperaHttpClient from the cash register's OPERA parameters (SERVER2, PORT2 and TIMEOUT) only
 * while the inherited client is still null. It then records in connected the result of the
 * inherited connection check. Connection and port errors are turned into PmsRequestException with
 * bundle messages.
 */
package hr.taltalix.pos.pms.opera.client;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.pms.PmsRequestException;
import hr.taltalix.pos.pms.opera.VanjskiSustavClient;

import java.util.ResourceBundle;

import org.apache.http.ConnectionClosedException;

/**
 * Servis Opera pms-a gostiju koji se spaja na proxy
 */
public class OperaPmsGuestHttpServiceImp extends OperaPmsHttpServiceImp {

    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

    @Override
    public boolean connect(Kasa kasa) throws PmsRequestException {
        try {
            // The client is created only once, and later calls reuse it, so parameters changed
            // after that have no effect on it.
            if (null == client)
                client = createOperaHttpClient(kasa);
            connected = isConnectionValid();
            return connected;
        } catch (ConnectionClosedException e) {
            throw new PmsRequestException(BUNDLE, "error.zatvorenaKonekcija", e.getMessage(), e);
        } catch (NumberFormatException ne) {
            // A NumberFormatException raised while building the client is reported as a wrong-port
            // error.
            throw new PmsRequestException(BUNDLE, "error.spajanjeNaServerKriviPort", ne.getMessage(), ne);
        }
    }

    private VanjskiSustavClient createOperaHttpClient(Kasa kasa) throws NumberFormatException {
        ParametarKase port = parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.PORT2);
        ParametarKase server = parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.SERVER2);
        ParametarKase timeout = parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA, ParametarKaseKeyType.TIMEOUT);
        Integer time;
        // With no TIMEOUT parameter the timeout is 50000, which is 50 seconds because HttpClient
        // reads timeouts in milliseconds.
        if (timeout == null) {
            time = 50000;
        } else {
            time = timeout.getIntegerValue();
        }
        System.out.println("Opera work mode: " + server.getTextValue() + " " + port.getTextValue() + " " + time);
        // The port is read as an integer while the server is read as text.
        return new OperaHttpClient(server.getTextValue(), port.getIntegerValue(), time);
    }
}
