/*
 * Converts Racun objects into GasRacun and passes them to one of two GastroUpdater delegates,
 * picked once in the constructor: the remote one in multitenant mode, the direct one otherwise.
 * The two-argument save converts a whole batch and hands it to the delegate's collection save.
 * onlinePrijepisRacuna and resend convert a single receipt and send it through the delegate's
 * insertGasRacun. JIR transcription is forwarded as is, and deletion is forwarded only for a Kasa
 * without online transcription. The conversion service comes from setConversionService and must be
 * set before any converting call.
 */
package hr.taltalix.pos.data.persistence;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.MultitenantSupport;
import hr.taltalix.pos.data.GasRacunJIR;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.posgas.model.converters.GasRacunConversionContext;
import hr.taltalix.posgas.model.data.GasRacun;
import hr.taltalix.posgas.model.data.OnlineGasRacun;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.binding.convert.ConversionExecutor;
import org.springframework.binding.convert.ConversionService;

public class GastroUpdaterSPImpl extends AbstractOracleService implements GastroUpdater {

    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    private static final Log LOGGER = LogFactory.getLog(GastroUpdaterSPImpl.class);

    /**
     * Fixed at construction, so a later change of multitenant mode does not affect this instance.
     */
    private final GastroUpdater gastroUpdater;

    /**
     * Spring binding service that supplies the Racun converters; it stays null until
     * setConversionService runs.
     */
    private ConversionService conversionService;

    public GastroUpdaterSPImpl(final MultitenantSupport multitenantSupport,
            final GastroUpdater gastroDirectUpdater, final GastroUpdater gastroRemoteUpdater) {
        gastroUpdater = multitenantSupport.isMultitenant() ? gastroRemoteUpdater : gastroDirectUpdater;
    }

    @Override
    public void save(final Kasa kasa, final Collection<Racun> racuni) throws ServiceException {
        // The Kasa reaches the converter through this context rather than as a direct argument.
        final GasRacunConversionContext racunGasConversionContext = new GasRacunConversionContext();
        racunGasConversionContext.setKasa(kasa);

        // kreirati GasRacun converter
        final ConversionExecutor conversionExecutor = conversionService.getConversionExecutor(Racun.class, GasRacun.class);
        final List<GasRacun> gasRacunList = new ArrayList<GasRacun>();

        // Every receipt passes isRacunZaPrijenos, so n input receipts give n converted ones; an
        // empty collection still leads to a delegate call with an empty list.
        for (final Racun racun : racuni) {
            if (isRacunZaPrijenos(racun)) {
                final GasRacun gasRacun = (GasRacun) conversionExecutor.execute(racun, racunGasConversionContext);
                // Both prepare calls run on each converted receipt before it is queued, in the
                // same order as in onlinePrijepisRacuna.
                gasRacun.prepareParagonForOpera();
                gasRacun.prepareDatum();
                gasRacunList.add(gasRacun);
            }
        }

        try {
            gastroUpdater.save(gasRacunList);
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

    @Override
    public void prijepisJIR(final Kasa kasa, final Collection<GasRacunJIR> racuni) throws ServiceException {
        try {
            gastroUpdater.prijepisJIR(kasa, racuni);
        } catch (final ServiceException ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
            throw ex;
        } catch (final Exception ex) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(ex.getMessage(), ex);
            }
            throw new ServiceException(BUNDLE.getString("error.prijepisJIRRacunaNepoznato"), ex);
        }

    }

    @Override
    @Deprecated
    public void save(final Collection<GasRacun> gasRacuni) throws ServiceException {

    }

    @Override
    public void delete(final Kasa kasa, final Date datum) throws ServiceException {
        // When the Kasa has online transcription, nothing is forwarded and the call returns
        // without effect.
        if (!kasa.getOnlinePrijepisPrometa()) {
            gastroUpdater.delete(kasa, datum);
        }
    }

    @Override
    public long onlinePrijepisRacuna(final Kasa kasa, final Racun racun) throws ServiceException {
        final GasRacunConversionContext racunGasConversionContext = new GasRacunConversionContext();
        racunGasConversionContext.setKasa(kasa);

        // kreirati OnlineGasRacun converter
        final ConversionExecutor conversionExecutor = conversionService.getConversionExecutor(Racun.class, OnlineGasRacun.class);

        if (!isRacunZaPrijenos(racun)) {
            return 1;
        }

        final GasRacun gasRacun = (GasRacun) conversionExecutor.execute(racun, racunGasConversionContext);
        gasRacun.prepareParagonForOpera();
        gasRacun.prepareDatum();

        try {
            // The single receipt is sent as a one-element list through the delegate's
            // insertGasRacun, not through save.
            gastroUpdater.insertGasRacun(Collections.singletonList(gasRacun));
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

        // The success path and the skipped-receipt path both return 1, so failures are reported
        // only by exception.
        return 1;
    }

    @Override
    @Deprecated
    public void insertGasRacun(final Collection<GasRacun> gasRacuni) throws ServiceException {

    }

    /**
     * Returns true for every receipt, so neither save nor onlinePrijepisRacuna skips any input.
     */
    private boolean isRacunZaPrijenos(final Racun racun) {
        return true;
    }

    public void setConversionService(final ConversionService conversionService) {
        this.conversionService = conversionService;
    }

    public Long resend(final Kasa kasa, final Racun racun, final List<NaplataDataHolder> naplate)
            throws ServiceException {
        // The naplate list is not used: the receipt is transcribed again and the long result
        // boxed, so resend yields 1 unless an exception is thrown.
        return onlinePrijepisRacuna(kasa, racun);
    }

    @Override
    public Long delete(final String id) throws ServiceException {
        return null;
    }

}
