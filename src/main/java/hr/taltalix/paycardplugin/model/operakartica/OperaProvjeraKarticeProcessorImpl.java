/*
 * Looks up a card's status through a card service client for one register. A run first configures
 * the client if it is not ready, then validates the inputs and pings an enabled client. It then
 * posts the card number, the register code and the register's default organisational unit, and
 * keeps the returned item. Callers must set the register, card number, client and parameter
 * service before running.
 */
package hr.taltalix.paycardplugin.model.operakartica;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.pms.opera.OperaPMSCardItem;
import hr.taltalix.pos.pms.opera.client.OperaPMSCardServiceClient;

import java.util.HashMap;
import java.util.Map;

public class OperaProvjeraKarticeProcessorImpl extends AbstractProcessor implements OperaProvjeraKarticeProcessor {

    /**
     * Endpoint path passed to the client's post call; the three constants below name the request
     * body fields.
     */
    private static final String URL = "/api/values/getstatus";
    private static final String CARD = "oznakaKartice";
    private static final String PC = "IIIObjekt";
    private static final String SIFRA_KASE = "oznakaPOS";

    private Kasa kasa;
    private String brojKartice;
    /**
     * Result of the last successful run; null before one.
     */
    private OperaPMSCardItem operaPMSCardItem;
    private OperaPMSCardServiceClient operaPmsCardServiceClient;
    private ParametriKaseService parametriKaseService;

    @Override
    protected void doProcessorStuff() throws ProcessorException {
        // Checked before client setup because the parameter lookups need the register.
        if (kasa == null) {
            throw new ProcessorException(BUNDLE.getString("error.nisuZadovoljeniSviUvjeti") + " kasa == null");
        }
        createStanjeKarticeClient();
        if (!canFinish()) {
            throw new ProcessorException(BUNDLE.getString("error.nisuZadovoljeniSviUvjeti"));
        }
        Map<String, Object> body = new HashMap<>();
        body.put(CARD, brojKartice);
        body.put(SIFRA_KASE, kasa.getSifra());
        body.put(PC, kasa.getDefaultOrganizacijskaJedinica());
        // The response is cast to the card item, so the client must return that type for the class
        // it is given.
        operaPMSCardItem = (OperaPMSCardItem) operaPmsCardServiceClient.providePostResponse(URL, body, OperaPMSCardItem.class);
        // Stamps the requested card number onto the returned item.
        operaPMSCardItem.setPaycardId(brojKartice);
    }

    private void createStanjeKarticeClient() {
        // A client that is already ready keeps its current settings; parameters are read only when
        // it is not ready.
        if (operaPmsCardServiceClient.isReady()) {
            return;
        }
        String server = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.SERVER_STANJA_KARTICE).getValue();
        String timeout = parametriKaseService.findByKasaTypeAndKey(kasa, ParametarKaseType.OPERA, ParametarKaseKeyType.TIMEOUT).getValue();
        // The timeout parameter must be a decimal integer string, or parseInt throws
        // NumberFormatException.
        operaPmsCardServiceClient.setClientParameters(server, Integer.parseInt(timeout));
    }

    /**
     * Signals failure by throwing and otherwise returns true.
     */
    public boolean canFinish() throws ProcessorException {
        if (kasa == null) {
            throw new ProcessorException(BUNDLE.getString("error.nisuZadovoljeniSviUvjeti") + " kasa == null");
        }

        if (brojKartice == null) {
            throw new ProcessorException(BUNDLE.getString("error.nisuZadovoljeniSviUvjeti") + " brKartice == null");
        }

        checkClientEnabled();

        return true;
    }

    private void checkClientEnabled() throws ProcessorException {
        try {
            // A disabled client is not pinged and passes this check.
            if (operaPmsCardServiceClient.isEnabled()) {
                operaPmsCardServiceClient.ping();
            }
        } catch (ServiceException ex) {
            // Wraps a ServiceException from isEnabled or ping and keeps its message.
            throw new ProcessorException(BUNDLE.getString("error.nisuZadovoljeniSviUvjeti") + " Opera card " + ex.getMessage());
        }
    }

    @Override
    public void setBrojKartice(String brojKartice) {
        this.brojKartice = brojKartice;
    }

    @Override
    public void setKasa(Kasa kasa) {
        this.kasa = kasa;
    }

    @Override
    public OperaPMSCardItem getOperaKartica() {
        return operaPMSCardItem;
    }

    /**
     * The client and the parameter service must be injected before processing, because both are
     * used without null checks.
     */
    public void setOperaPmsCardServiceClient(OperaPMSCardServiceClient operaPmsCardServiceClient) {
        this.operaPmsCardServiceClient = operaPmsCardServiceClient;
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }
}
