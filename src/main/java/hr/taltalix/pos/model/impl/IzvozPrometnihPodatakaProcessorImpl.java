/*
 * Exports one date's bills for a Kasa through GastroUpdater. doProcessorStuff first refuses when
 * the date is the Kasa's current day with entry allowed, when postojiDnevniObracun is true, or
 * when the day was already exported and deleteExisting is off; with deleteExisting on, it deletes
 * the earlier export first. The bills may then go to a PrijenosRacunaPkaProcessor made by the
 * subclass, and are saved. On a NOVA_VEZA connection the work is then committed and summarized in
 * a KasaLog, or rolled back on failure. Every input comes through setters and must be set before
 * the run.
 */
package hr.taltalix.pos.model.impl;

import com.google.gson.Gson;

import hr.taltalix.common.processor.AbstractProcessor;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.DateUtilities;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaLog;
import hr.taltalix.pos.data.LogData;
import hr.taltalix.pos.data.LogType;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.persistence.GastroUpdater;
import hr.taltalix.pos.data.persistence.NaplataRacunaServiceImpl;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.PosLogService;
import hr.taltalix.pos.model.IzvozPrometnihPodatakaProcessor;
import hr.taltalix.pos.model.PrijenosRacunaPkaProcessor;
import hr.taltalix.pos.model.RecExportService;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class IzvozPrometnihPodatakaProcessorImpl extends AbstractProcessor implements
        IzvozPrometnihPodatakaProcessor {

    private RacunService racunService;
    private GastroUpdater gastroUpdater;
    private MaticniPodaciFinder gastroFinder;
    private RecExportService recExportService;
    private NaplataRacunaServiceImpl naplataRacunaService;
    private PMSExportProcessorProvider pmsExportProvider;

    private ParametriKaseService parametriKaseService;

    private PosLogService posLogService;
    private Kasa kasa;
    private Date datumZaIzvoz;
    private boolean deleteExisting;
    private String imeKonobara;

    public RacunService getRacunService() {
        return racunService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public Kasa getKasa() {
        return kasa;
    }

    public void setKasa(Kasa kasa) {
        this.kasa = kasa;
    }

    public Date getDatumZaIzvoz() {
        return datumZaIzvoz;
    }

    public void setDatumZaIzvoz(Date datumZaIzvoz) {
        // Stored after UtilitiesDate.getDate, the same call doProcessorStuff applies again before
        // comparing with kasa.getDatum().
        this.datumZaIzvoz = UtilitiesDate.getDate(datumZaIzvoz);
    }

    public void setDeleteExisting(boolean deleteExisting) {
        this.deleteExisting = deleteExisting;
    }

    public void setImeKonobara(String imeKonobara) {
        this.imeKonobara = imeKonobara;
    }

    public void doProcessorStuff() throws ProcessorException {
        // Both conditions must hold, so a Kasa with isDozvoljenUnos false can still export its
        // current date.
        if (UtilitiesDate.getDate(datumZaIzvoz).equals(kasa.getDatum()) && kasa.isDozvoljenUnos()) {
            throw new ProcessorException(MessageFormat.format(
                    BUNDLE.getString("message.blagajnaJeOtvorenaZaDan") + "{0}!", UtilitiesDate.format(datumZaIzvoz)));
        }
        if (gastroFinder.postojiDnevniObracun(datumZaIzvoz)) {
            throw new ProcessorException(MessageFormat.format(
                    BUNDLE.getString("message.zaDan") + "{0} " + BUNDLE.getString("message.postojiDnevniObracun"),
                    UtilitiesDate.format(datumZaIzvoz)));
        }
        // With deleteExisting on, an earlier export is no obstacle, because it is removed next.
        if (!deleteExisting && gastroFinder.findPrometIzvezen(kasa, datumZaIzvoz)) {
            throw new ProcessorException(MessageFormat.format(
                    BUNDLE.getString("message.prometZaDan") + "{0} " + BUNDLE.getString("message.jeVecIzvezen"),
                    UtilitiesDate.format(datumZaIzvoz)));
        }
        if (deleteExisting) {
            // Runs before the bills are loaded and outside the try block, so it has already
            // happened when the empty-day check below throws.
            gastroUpdater.delete(kasa, datumZaIzvoz);
        }
        LinkedList<Racun> racuni = new LinkedList<Racun>();
        // Ubaci samo zakljuceni i stornirani
        racuni.addAll(racunService.findZatvoreniIStornirani(kasa, datumZaIzvoz));
        // Ako je prazno baci poruku
        if (racuni.isEmpty()) {
            throw new ProcessorException(BUNDLE.getString("message.nemaRacunaNaOdabraniDatum"));
        }
        try {
            // The transfer is skipped when any PMS is enabled for the Kasa, and also when entry is
            // not allowed. Since the first check already refused the current day with entry
            // allowed, the transfer only runs for other dates.
            if (!parametriKaseService.hasAnyPMSEnabled(kasa)) {
                if (kasa.isDozvoljenUnos()) {
                    prebaciPkaRacune(racuni);
                }
            }
            // Saving follows the transfer, so a transfer failure skips the save and lands in the
            // catch below.
            gastroUpdater.save(kasa, racuni);
            // Commit and log happen only on a NOVA_VEZA connection; on other connection types
            // nothing is committed here and no KasaLog is written.
            if (MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA)) {
                MISHSupport.getConnection().commit();
                createLog(racuni);
            }
        } catch (Exception e) {
            if (MISHSupport.getCurrentConnectionType().equals(ConnectionType.NOVA_VEZA)) {
                try {
                    MISHSupport.getConnection().rollback();
                } catch (Exception e1) {
                    throw new ProcessorException(e1);
                }
            }
            throw new ProcessorException(e);
        }
    }

    /**
     * Builds an OFFLINE_IZVOZ KasaLog whose text is a Gson JSON map of the bill count, the first
     * and last redni broj, the total and the countNeFiskaliziraniRacuniZaDatum result. getFirst
     * and getLast cannot hit an empty list, because doProcessorStuff throws earlier when there are
     * no bills. Example: bills of 10.00, 20.50 and 5.00 give BR_RACUNA 3 and SUMA 35.50.
     */
    private void createLog(LinkedList<Racun> racuni) {
        BigDecimal sumaRacuna = BigDecimal.ZERO;
        Integer brNefiskaliziranih = racunService.countNeFiskaliziraniRacuniZaDatum(kasa, datumZaIzvoz);
        for (Racun racun : racuni) {
            sumaRacuna = sumaRacuna.add(racun.getTotal());
        }
        Gson gson = new Gson();
        Map<LogData, String> logData = new HashMap<LogData, String>();
        logData.put(LogData.BR_RACUNA, String.valueOf(racuni.size()));
        logData.put(LogData.PRVI_RACUN, racuni.getFirst().getRedniBrojRacuna().toString());
        logData.put(LogData.ZADNJI_RACUN, racuni.getLast().getRedniBrojRacuna().toString());
        logData.put(LogData.SUMA, sumaRacuna.toString());
        logData.put(LogData.NEFISK_RACUNI, brNefiskaliziranih.toString());
        KasaLog log = new KasaLog();
        log.setTip(LogType.OFFLINE_IZVOZ);
        log.setIdKase(kasa.getId());
        log.setNaziv(DateUtilities.getFormatted(datumZaIzvoz));
        log.setDatumVrijeme(new Date(System.currentTimeMillis()));
        log.setUnosDatum(new Date(System.currentTimeMillis()));
        log.setNazivKonobara(imeKonobara);
        String serializedMap = gson.toJson(logData);
        log.setLog(UtilitiesText.isNullOrEmpty(serializedMap) ? null : serializedMap);
        posLogService.save(log);
    }

    private void prebaciPkaRacune(Collection<Racun> racuni) {
        // Without a RecExportService the transfer is skipped silently, and the export goes on to
        // save.
        if (null == recExportService) {
            return;
        }
        // A fresh processor per run from the subclass factory; it gets the Kasa and the bills
        // before finish runs it. Any exception it throws aborts the export through the caller's
        // catch.
        PrijenosRacunaPkaProcessor prijenosRacunaPkaProcessor = createPrijenosRacunaPkaProcessor();
        prijenosRacunaPkaProcessor.setKasa(kasa);
        prijenosRacunaPkaProcessor.setRacuni(racuni);
        prijenosRacunaPkaProcessor.finish();
    }

    public abstract PrijenosRacunaPkaProcessor createPrijenosRacunaPkaProcessor();

    public GastroUpdater getGastroUpdater() {
        return gastroUpdater;
    }

    public void setGastroUpdater(GastroUpdater gastroUpdater) {
        this.gastroUpdater = gastroUpdater;
    }

    public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
        this.gastroFinder = gastroFinder;
    }

    public void setRecExportService(RecExportService recExportService) {
        this.recExportService = recExportService;
    }

    public void setNaplataRacunaService(NaplataRacunaServiceImpl naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public PMSExportProcessorProvider getPmsExportProvider() {
        return pmsExportProvider;
    }

    public void setPmsExportProvider(PMSExportProcessorProvider pmsExportProvider) {
        this.pmsExportProvider = pmsExportProvider;
    }

    public ParametriKaseService getParametriKaseService() {
        return parametriKaseService;
    }

    public void setParametriKaseService(ParametriKaseService parametriKaseService) {
        this.parametriKaseService = parametriKaseService;
    }

    public void setPosLogService(PosLogService posLogService) {
        this.posLogService = posLogService;
    }

}
