/*
 * Connects the Opera PMS service over HTTP using register parameters stored under the OPERA type.
 * connect builds an OperaHttpClient once from SERVER2, PORT2 and TIMEOUT, keeps it in the
 * inherited client field and reuses it. The connected flag is recomputed through isConnectionValid
 * on each call. Missing or non-numeric settings and closed connections are reported as
 * PmsRequestException, with text from the Processor bundle.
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

public class OperaPmsGuestHttpServiceImp extends OperaPmsHttpServiceImp {

	private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("Processor");

	@Override
    public boolean connect(Kasa kasa) throws PmsRequestException {
        try {
            // Parameters are read only when the client is first created, so later changes do not
            // reach an existing client.
            if(null == client) {
                client = createOperaHttpClient(kasa);
            }
			connected = isConnectionValid();

        } catch (ConnectionClosedException e) {
            // createOperaHttpClient declares no ConnectionClosedException, so this checked
            // exception can only come from isConnectionValid.
            throw new PmsRequestException(BUNDLE.getString("error.zatvorenaKonekcija") + e.getMessage(), e);
        } catch (NumberFormatException ne) {
			throw new PmsRequestException(BUNDLE.getString("error.spajanjeNaServerKriviPort") + ne.getMessage(), ne);
		}
        return connected;
    }


	/**
	 * TIMEOUT is parsed before server and port are checked, so a non-numeric timeout is reported
	 * first. For example, TIMEOUT "60000" and PORT2 "8090" give a client with a 60000 ms timeout
	 * on port 8090.
	 */
	private VanjskiSustavClient createOperaHttpClient(Kasa kasa) throws NumberFormatException{
		ParametarKase port = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA,
				ParametarKaseKeyType.PORT2);
		ParametarKase server = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA,
				ParametarKaseKeyType.SERVER2);
		ParametarKase timeout = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA,
				ParametarKaseKeyType.TIMEOUT);

		Integer time;

		if ( timeout == null ){
			// With no TIMEOUT parameter, the client gets 50000 ms for both connect and read
			// timeouts.
			time = new Integer(50000);
		}else{
			time = Integer.valueOf(timeout.getValue());
		}

		 // Server and port must be configured; if either is missing, the exception thrown here is
		 // reported by connect as a PmsRequestException.
		 if (server == null || port == null) {
			 throw new NumberFormatException("Opera SERVER2 and PORT2 settings are required");
		 }
		 System.out.println("Opera work mode: " + server.getValue() + " " + port.getValue() + " " + time);

			return new OperaHttpClient(server.getValue(), Integer.valueOf(port.getValue()), time);
	}
}
