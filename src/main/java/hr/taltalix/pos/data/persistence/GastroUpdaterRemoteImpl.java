/*
 * Sends GasRacun and GasRacunJIR collections to a remote service through the multitenant client,
 * and asks that service to delete data for a Kasa and date. Each active call builds its URL from
 * the shared base MAIN_GAS_LINK plus a resource suffix, then posts or puts its payload. The
 * collection save simply forwards to insertGasRacun. Failures are logged and surfaced as
 * ServiceException, with texts from the shared bundle when the cause is not already a
 * ServiceException. The client is injected through setMultitenantClient and must be set before any
 * of these calls.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.multitenant.MultitenantClient;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.posgas.model.data.GasRacun;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GastroUpdaterRemoteImpl extends AbstractOracleService implements GastroUpdater {

    /**
     * Holds the localized error texts whose keys are looked up when a failure is wrapped.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    private static final Log LOGGER = LogFactory.getLog(GastroUpdaterRemoteImpl.class);

    /**
     * Resource suffixes combined with MAIN_GAS_LINK: receipts are posted under one and JIR records
     * under the other.
     */
    private static final String UCITAJ_RACUN = "racuni";
    private static final String UCITAJ_JIR = "jir";

    private static final String MAIN_GAS_LINK = "pra_pos_gas/";

    /**
     * Path template for the delete call; kasa.getGasId() is handed to generateUrl together with
     * this template and its {kasa_id} placeholder.
     */
    private static final String DELETE_RACUNI = "kase/{kasa_id}/promet";

    /**
     * Null until setMultitenantClient is called, and every remote call dereferences it.
     */
    private MultitenantClient multitenantClient;

    @Override
    @Deprecated
    public void save(final Kasa kasa, final Collection<Racun> racuni) throws ServiceException {

    }

    @Override
    public void save(final Collection<GasRacun> gasRacuni) throws ServiceException {
        insertGasRacun(gasRacuni);
    }

    @Override
    public void prijepisJIR(final Kasa kasa, final Collection<GasRacunJIR> racuni) throws ServiceException {
        final String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, UCITAJ_JIR);
        try {
            multitenantClient.providePostResponse(procedura, racuni);
        } catch (final ServiceException ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
            throw new ServiceException(BUNDLE.getString("error.prijepisJIRRacuna"), ex);
        } catch (final Exception ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
            throw new ServiceException(BUNDLE.getString("error.prijepisJIRRacunaNepoznato"), ex);
        }
    }

    @Override
    public void delete(final Kasa kasa, final Date datum) throws ServiceException {
        final String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, DELETE_RACUNI, kasa.getGasId());
        final Map<String, Object> body = new HashMap<>();
        // The date travels in the request body under datum_prometa, not in the URL.
        body.put("datum_prometa", datum);
        try {
            multitenantClient.providePutResponse(procedura, body);
        } catch (final ServiceException ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
            throw new ServiceException(ex.getMessage());
        }
    }

    @Override
    @Deprecated
    public long onlinePrijepisRacuna(final Kasa kasa, final Racun racun) throws ServiceException {
        return -1;
    }

    @Override
    public void insertGasRacun(final Collection<GasRacun> gasRacuni) throws ServiceException {
        final String procedura = multitenantClient.generateUrl(MAIN_GAS_LINK, UCITAJ_RACUN);
        try {
            multitenantClient.providePostResponse(procedura, gasRacuni);
        } catch (final ServiceException ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
            throw ex;
        } catch (final Exception ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
            throw new ServiceException(BUNDLE.getString("error.prijepisRacunaNepoznato"), ex);
        }
    }

    @SuppressWarnings("unused")
    private boolean isRacunZaPrijenos(final Racun racun) {
        return true;
    }

    public void setMultitenantClient(final MultitenantClient multitenantClient) {
        this.multitenantClient = multitenantClient;
    }

    public Long resend(final Kasa kasa, final Racun racun, final List<NaplataDataHolder> naplate)
            throws ServiceException {
        return null;
    }

    @Override
    public Long delete(final String id) throws ServiceException {
        return null;
    }

}
