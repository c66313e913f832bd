/*
 * Reverses (stornos) a batch of bills. For each bill in racuni, doProcessorStuff asks racunFactory
 * for a counter bill and saves it, then links the original to it. It writes negated copies of the
 * original's items and payments onto the counter bill, and may then export to a PMS, fiscalize and
 * print the counter bill. checkFinish and hasRights hold the preconditions and waiter permissions.
 * stornoNaplata leaves the last original and counter payment in two fields that the PMS step reads
 * straight after it. When the work is done, racuni holds the counter bills in place of the
 * originals.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.NotCriticalProcessorException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.persistence.MISHSupport;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.AkcijaKonobaraService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.fiskalizacija.IIIFiskalClient;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.PrintRacunProcessor;
import hr.taltalix.pos.model.RacunFactory;
import hr.taltalix.pos.model.RemoveRacuniProcessor;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;
import hr.taltalix.pos.plugins.model.ConnectionType;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;
import hr.taltalix.pos.print.RacunPrinter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RemoveRacuniProcessorImpl extends AbstractRacuniProcessor
        implements RemoveRacuniProcessor, ApplicationContextAware {

    private static final Log logger = LogFactory.getLog(RemoveRacuniProcessorImpl.class);

    private RacunService racunService;
    private RacunFactory racunFactory;
    private ApplicationContext applicationContext;
    private RacunPrinter racunPrinter;
    private boolean ignoreNarudzbe = false;
    private AkcijaKonobaraService akcijaKonobaraService;
    private StavkaFactory stavkaFactory;
    private StavkaService stavkaService;
    private NaplataRacunaService naplataRacunaService;
    private KasaService kasaService;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private StornoTip stornoTip;
    private String stornoNapomena;
    /**
     * Gains one entry per fiscalized counter bill and is never cleared here, so it builds up
     * across calls. getFiskalniOdgovori returns this same list.
     */
    private Collection<FiskalizacijaRacuna> fiskalniOdgovori = new ArrayList<FiskalizacijaRacuna>();
    private PMSExportProcessorProvider pmsExportProvider;
    private KagApplication application;
    /**
     * Set by stornoNaplata to the last payment it handled, with originalNaplataRacunaPms set to
     * that payment's source. Both stay null until a bill with at least one payment is processed,
     * and they carry over from one bill to the next.
     */
    NaplataRacuna stornoNaplataRacunaPms = null;
    NaplataRacuna originalNaplataRacunaPms = null;

    @Override
    protected void checkFinish() throws ProcessorException {
        // The parent checks run first, then the register, the counter and the reversal checks in
        // that order.
        super.checkFinish();
        if (!kasa.isDozvoljenUnos()) {
            throw new ProcessorException(BUNDLE.getString("error.kasa.nijeOtvorena"));
        }
        // A bill that already exists under the next number means the register's counter is out of
        // step, so numbering a new counter bill would clash.
        if (racunService.nextRacunExits(kasa)) {
            throw new ProcessorException(BUNDLE.getString("error.racun.pogreskaUBrojacu"));
        }
        if (isAnyStorniran()) {
            throw new ProcessorException(BUNDLE.getString("error.racun.neMozeteStorniratiStornirani"));
        }
    }

    @Override
    public boolean hasRights() {
        for (Racun r : racuni) {
            if ((r.isOtvoren() && !akcijaKonobaraService.findCanDo(konobar, "STORNO_NARUDZBE"))
                    || (!r.isOtvoren() && (r.isStorniran() || !akcijaKonobaraService.findCanDo(konobar, "STORNO_RACUNA")))) {
                return false;
            }
        }
        return true;
    }

    private boolean isAnyStorniran() {
        for (Racun r : racuni) {
            if (r.isStorniran()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {
        List<Racun> rl = new ArrayList<Racun>();
        for (Racun r : racuni) {
            // The counter bill takes its waiter fields from the original, but its creator is the
            // current waiter and its date and year come from the register.
            Racun storno = racunFactory.storno(kasa, r);
            storno.setCreatorId(konobar.getId());
            storno.setKonobarId(r.getKonobarId());
            storno.setKonobarPodaci(r.getKonobarPodaci());
            storno.setKonobarOib(r.getKonobarOib());
            storno.setDatumVrijeme(new Date());
            storno.setGodina(kasa.getGodina());
            storno.setDatum(kasa.getDatum());
            storno.setStornoId(r.getId());
            storno.setStornoTip(stornoTip);
            storno.setNapomena(stornoNapomena);
            storno.setVrijemeOtvaranja(new Date());
            // Orders take no number from the register's bill counter; only real bills use
            // kasaService.sljedeciBrojRacuna.
            if (!r.isNarudzba()) {
                storno.setRedniBrojRacuna(kasaService.sljedeciBrojRacuna(storno.getKasaId()));
            }
            // With no PMS enabled, the counter bill is marked as already sent to the external
            // system, so nothing waits to export it.
            if (!application.isAnyPMSEnabled()) {
                storno.setPoslanoVanjskiSustav(true);
            }
            // The counter bill is saved first so it has an id for the original's stornoId and for
            // the racunId of the reversed items and payments.
            racunService.save(storno);
            r.setStornoId(storno.getId());
            r.setStornoTip(stornoTip);
            r.setCreatorId(r.getCreatorId());
            r.setKonobarId(r.getKonobarId());
            racunService.save(r);
            rl.add(storno);

            // A PAYCARD reversal tags every item PAYCARD. Otherwise the tag is NARUDZBA for orders
            // and RACUN for bills.
            if (stornoTip.equals(StornoTip.PAYCARD)) {
                stornoStavaka(r, storno, StornoTipStavke.PAYCARD);
            } else {
                stornoStavaka(r, storno);
            }

            VrstaNaplate vn = stornoNaplata(r, storno);
            // The export runs only for real bills that had at least one payment while the register
            // is online. A non-null vn means stornoNaplata ran, so both payment fields are set.
            if (!r.isNarudzba() && application.isAnyPMSEnabled() && null != vn && kasa.isOnline()) {
                try {
                    stornoNaplataRacunaPms.setFromVanjskiSustav(application.isAnyPMSEnabled());

                    pmsExportProvider.createStornoExportProcessor(
                            kasa, r, storno, originalNaplataRacunaPms,
                            stornoNaplataRacunaPms, vn).finish();
                } catch (Exception e) {
                    // For payment types not marked for fiscalization, a failed export aborts the
                    // reversal. For fiscal types the error is only printed and the counter bill
                    // still goes on to fiscalization.
                    if (!vn.isZaFiskaliziranje()) {
                        throw new ProcessorException(BUNDLE.getString("error.racun.nijeMoguceStornirati") + e.getMessage(), e);
                    } else {
                        System.out.println("GREŠKA: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            if (null != vn && kasa.isFiskalizacijaPrimjenjena() && vn.isZaFiskaliziranje() && IIIFiskalClient.isFiskalizacijaEnabled()) {
                fiskaliziraj(storno, vn);
            }

            // The counter bill is printed only when a printer is set and the original carries a
            // bill number. Print failures are rethrown with the same message.
            if (null != racunPrinter && null != r.getRedniBrojRacuna()) {
                PrintRacunProcessor p = (PrintRacunProcessor) applicationContext.getBean("printRacunProcessor");
                p.setKasa(kasa);
                p.setKonobar(konobar);
                p.setRacun(storno);
                p.setRacunPrinter(racunPrinter);
                p.setBrojKopija(1);
                try {
                    p.finish();
                } catch (ProcessorException e) {
                    throw new ProcessorException(e.getMessage(), e);
                }
            }
        }
        // Callers reading racuni after finishing get the counter bills, not the originals.
        racuni.clear();
        racuni.addAll(rl);
    }

    private String findSifraMjestaPrihoda(DetaljNaplate dn) {
        // With no detail, the register's default organizational unit is used; otherwise the
        // detail's value.
        if (null == dn) {
            return kasa.getDefaultOrganizacijskaJedinica();  // koristimo defolt iz kase
        }
        return dn.getVrijednost();
    }

    private void stornoStavaka(Racun r, Racun storno) {
        if (r.isNarudzba()) {
            stornoStavaka(r, storno, StornoTipStavke.NARUDZBA);
        } else {
            stornoStavaka(r, storno, StornoTipStavke.RACUN);
        }
    }

    /**
     * Each valid item gets a reversed copy on the counter bill. findNextRedniBroj is read before
     * each copy is saved, so the numbers rise one by one as copies are added.
     */
    private void stornoStavaka(Racun r, Racun storno, StornoTipStavke stip) {
        for (Stavka s : stavkaService.findValidneStavke(r)) {
            Stavka stornoStavke = stavkaFactory.storno(s);
            stornoStavke.setRacunId(storno.getId());
            stornoStavke.setRedniBroj(stavkaService.findNextRedniBroj(storno));
            // The sent-order flag survives on the copy only when ignoreNarudzbe is true. With the
            // default false, a copy of a sent item is left unsent.
            if (stornoStavke.isPoslanaNarudzba()) {
                stornoStavke.setPoslanaNarudzba(ignoreNarudzbe);
            }
            stornoStavke.setStornoTip(stip);
            // The original item is tagged too and saved before its copy.
            s.setStornoTip(stip);
            stavkaService.save(s);
            stavkaService.save(stornoStavke);
        }
    }

    private VrstaNaplate stornoNaplata(Racun r, Racun storno) {

        VrstaNaplate vn = null;
        for (NaplataRacuna naplataRacuna : naplataRacunaService.findNaplataRacunaList(r)) {

            originalNaplataRacunaPms = naplataRacuna;
            NaplataRacuna naplataRacunaStorna = new NaplataRacuna(naplataRacuna);
            naplataRacunaStorna.setRacunId(storno.getId());
            naplataRacunaStorna.setTotal(naplataRacuna.getTotal().negate());
            naplataRacunaStorna.setIznosPopust(naplataRacuna.getIznosPopust().negate());
            naplataRacunaStorna.setStopaPopust(naplataRacuna.getStopaPopust());
            naplataRacunaStorna.setPopustTip(naplataRacuna.getPopustTip());
            naplataRacunaStorna.setBrojGostiju(naplataRacunaStorna.getBrojGostiju() * -1);

            // The EFT terminal name and transaction id are copied from the payment's details into
            // their own fields on the counter payment.
            DetaljNaplate dn = naplataRacunaStorna.getDetaljById("EftNaziv");
            if (null != dn) {
                naplataRacunaStorna.setEftPosNaziv(dn.getVrijednost());
            }
            DetaljNaplate dnTransId = naplataRacunaStorna.getDetaljById("EftTransId");
            if (null != dnTransId) {
                naplataRacunaStorna.setStornoEftTransactionId(dnTransId.getVrijednost());
            }

            naplataRacunaService.save(naplataRacunaStorna);
            CjenikVrstaNaplate cvn = (CjenikVrstaNaplate) cjenikVrstaNaplateService.findById(naplataRacunaStorna.getCjenikVrstaNaplateId());
            vn = cvn.getVrstaNaplate();
            // The event goes out after the save. A refused event throws and stops the loop, so any
            // later payments of this bill are not reversed.
            publishNaplata(storno, naplataRacunaStorna, cvn.getVrstaNaplate());
            stornoNaplataRacunaPms = naplataRacunaStorna;
        }
        return vn;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        application = (KagApplication) applicationContext.getBean("kagApplication");
        racunService = (RacunService) applicationContext.getBean("racunService");
    }

    @Override
    public void setRacun(Racun racun) throws ProcessorException {
        setRacuni(Arrays.asList(racun));
    }

    @Override
    public void addRacun(Racun racun) throws ProcessorException {
        // Adding is refused once the processor state no longer allows changes, as with the
        // state-checked setters below.
        checkProcessorState();
        racuni.add(racun);
    }

    private void fiskaliziraj(Racun stornoRacun, VrstaNaplate vn) {

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new ProcessorException(BUNDLE.getString("error.fiskal.threadError"), e);
        }


        IIIFiskalResponse response = fiskalizirajRacun(stornoRacun, vn.getSifraZaFiskalizaciju());
        // The response is stored against the counter bill's id with the current time, its message
        // id, error code and message.
        fiskalniOdgovori.add(new FiskalizacijaRacuna(stornoRacun.getId(), response.getIdPoruke(), new Date(), response.getSifraGreske(), response.getPoruka()));
    }

    private IIIFiskalResponse fiskalizirajRacun(Racun racun, String sifraVrsteNaplate) throws ProcessorException {
        // A processor is fetched from the context for each call and set up with this register,
        // waiter, bill and payment code. The response is read only after finish returns.
        IIIFiskalizacijaRacunaProcessor fiskalLocal = (IIIFiskalizacijaRacunaProcessor) applicationContext.getBean("iiiFiskalizacijaRacunaProcessor");
        fiskalLocal.setKasa(this.kasa);
        fiskalLocal.setKonobar(this.konobar);
        fiskalLocal.setRacun(racun);
        fiskalLocal.setSifraVrsteNaplate(sifraVrsteNaplate);
        fiskalLocal.finish();
        return fiskalLocal.getOdgovor();
    }

    @Override
    public Collection<FiskalizacijaRacuna> getFiskalniOdgovori() {
        return fiskalniOdgovori;
    }

    private void publishNaplata(Racun r, NaplataRacuna naplataRacuna, VrstaNaplate vn) throws ProcessorException {
        // Under a FILE connection, payment types with the obr flag or an irn above zero get plugin
        // type 0 before the event is built. This changes the VrstaNaplate object that was looked
        // up.
        if (MISHSupport.getCurrentConnectionType().equals(ConnectionType.FILE)
                && (vn.isObr() || (null != vn.getIrn() && vn.getIrn().compareTo(BigDecimal.ZERO) > 0))) {
            vn.setPluginTip(0);
        }

        NaplataPluginEvent naplataEvent = new NaplataPluginEvent(kasa, r, naplataRacuna, vn, "0");

        applicationContext.publishEvent(naplataEvent);
        // An event that nobody consumed, or that carries an exception, is logged and rethrown as a
        // NotCriticalProcessorException wrapping that exception (null if none was set).
        if (!naplataEvent.isConsumed() || null != naplataEvent.getException()) {
            Exception e = naplataEvent.getException();
            NotCriticalProcessorException ee = new NotCriticalProcessorException(e);
            logger.error(ee.getMessage(), ee);
            throw ee;
        }
    }

    public void setRacunPrinter(RacunPrinter racunPrinter) {
        checkProcessorState();
        this.racunPrinter = racunPrinter;
    }

    public void setIgnoreNarudzbe(boolean ignoreNarudzbe) {
        checkProcessorState();
        this.ignoreNarudzbe = ignoreNarudzbe;
    }

    public void setStornoTip(StornoTip stornoTip) {
        checkProcessorState();
        this.stornoTip = stornoTip;
    }

    public void setStornoNapomena(String stornoNapomena) {
        this.stornoNapomena = stornoNapomena;
    }

    public void setRacunFactory(RacunFactory racunFactory) {
        this.racunFactory = racunFactory;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    public void setStavkaFactory(StavkaFactory stavkaFactory) {
        this.stavkaFactory = stavkaFactory;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }

    public void setCjenikVrstaNaplateService(CjenikVrstaNaplateService cjenikVrstaNaplateService) {
        this.cjenikVrstaNaplateService = cjenikVrstaNaplateService;
    }

    public void setPMSExportProcessorProvider(PMSExportProcessorProvider pmsExportProvider) {
        this.pmsExportProvider = pmsExportProvider;
    }
}
