/*
 * Reverses paid bills and orders: for each racun it creates a negated storno racun with its own
 * number, mirrors the stavke and naplate with negative amounts, and then drives the follow-up
 * steps. These steps are payment plugin events, fiscalisation, PMS export, loyalty reset and a
 * post-naplata event. The inherited processor lifecycle calls checkFinish to validate the kasa and
 * the bills, then doProcessorStuff, which runs stornoRacun for each racun and replaces racuni with
 * the created storno racuni. Per-racun state (storno, naplataDataHolderList,
 * originalNaplataZaVrstuNaplate) is rebuilt as each racun is processed, while naplataRacunaHolder
 * and fiskalniOdgovori keep growing across the whole run. Helper processors such as Mish sync,
 * fiscalisation and PMS export are fetched from the Spring context by bean name, configured
 * through setters and then run with finish().
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.processor.NotCriticalProcessorException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.eftpos.TerminalEft;
import hr.taltalix.paycardplugin.model.PaycardService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.BrojacRacuna;
import hr.taltalix.pos.data.FiskalizacijaRacuna;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.PSOServiceException;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.StornoTip;
import hr.taltalix.pos.data.StornoTipStavke;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.guestordering.PsoStornoService;
import hr.taltalix.pos.loyalty.LoyaltyReason;
import hr.taltalix.pos.loyalty.OperaLoyaltyService;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.MishSynchronizeProcessor;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.model.RacunFactory;
import hr.taltalix.pos.model.RemoveRacuniProcessor;
import hr.taltalix.pos.model.StavkaFactory;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;
import hr.taltalix.pos.model.event.naplata.PostNaplataPluginEvent;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.Subtotals;
import hr.taltalix.pos.remote.requesthandlers.handlerlinks.DetaljiNaplateCollector;
import hr.taltalix.pos.wellness.PosWellnessService;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Options such as stornoTip, stornoNapomena, the tip and PSO flags, the authorising konobar and
 * the EFT terminal are held in fields and read during doProcessorStuff, so they must be set before
 * the processor finishes.
 */
public class RemoveRacuniProcessorImpl extends AbstractRacuniProcessor
        implements RemoveRacuniProcessor, ApplicationContextAware {
    private static final Log logger = LogFactory.getLog(RemoveRacuniProcessorImpl.class);
    private RacunService racunService;
    private RacunFactory racunFactory;
    private ApplicationContext applicationContext;
    /**
     * Value written to poslanaNarudzba on each storno stavka whose copied flag was set; stavke
     * without the flag keep it unset.
     */
    private boolean ignoreNarudzbe;
    private StavkaFactory stavkaFactory;
    private StavkaService stavkaService;
    private NaplataRacunaService naplataRacunaService;
    private KasaService kasaService;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    /**
     * Written onto both the original racun and its storno; PAYCARD also selects
     * StornoTipStavke.PAYCARD for the stavke. stornoStavki calls equals on it, so it must be set
     * (non-null) before processing.
     */
    private StornoTip stornoTip;
    /**
     * Replaces the original racun's napomena and forms the first part of the storno's napomena.
     */
    private String stornoNapomena;
    /**
     * Receives one entry per successful fiscalisation (storno, prateci dokument or napojnica) of
     * every racun in the run; it is not cleared anywhere in this class.
     */
    private final Collection<FiskalizacijaRacuna> fiskalniOdgovori = new ArrayList<FiskalizacijaRacuna>();
    private PMSExportProcessorProvider pmsExportProvider;
    private KagApplication application;
    private PosWellnessService posWellnessService;
    private PaycardService paycardService;
    private CjenikService cjenikService;
    private OperaSubtotalDivider operaSubtotalDivider;
    private MishSynchronizeProcessor mishSynchronizeProcessor;
    /**
     * setNaplataRacunaList assigns the caller's list itself, so the storno naplate added here
     * during processing are visible to the caller. The list spans all racuni of the run and is
     * also handed to the non-critical Mish sync.
     */
    private List<NaplataRacuna> naplataRacunaHolder = new ArrayList<NaplataRacuna>();
    /**
     * Collects exceptions from the post-naplata event of the racun being processed. It is cleared
     * before each event, so an exception for one racun does not affect later racuni.
     */
    private final List<Exception> postNaplataException = new ArrayList<Exception>();
    /**
     * Holders are added in stornoNaplata and cleared before each racun's payments are reversed, so
     * fiscalisation, export and loyalty steps see only the holders of the current racun.
     */
    private final List<NaplataDataHolder> naplataDataHolderList = new ArrayList<NaplataDataHolder>();
    /**
     * Rebuilt in stornoNaplata for each racun; it maps each storno payment type to the original
     * naplata so that doExportIfNeeded can pass the original beside its storno. With two naplate
     * of an equal VrstaNaplate, the later one replaces the earlier.
     */
    private Map<VrstaNaplate, NaplataRacuna> originalNaplataZaVrstuNaplate;
    /**
     * Set by createStornoRacun to the most recent storno racun; getStornoRacun and the napojnica
     * check in stornoNaplata both read it.
     */
    private Racun storno;
    /**
     * Optional; when present, its id and "sifra name" text are stored on each storno as the
     * authoriser.
     */
    private Konobar stornoAutorizirao;
    /**
     * Enables reversal of the tip: naplate not included in the total are reversed, the storno gets
     * a negated napojnica amount, and the napojnica may be fiscalised.
     */
    private boolean isStornoNapojnice;
    private OperaLoyaltyService operaLoyaltyService;
    private PosGuestOrderingService posGuestOrderingService;
    private PsoStornoService psoStornoService;

    /**
     * When set, terminal details are collected onto every storno naplata right after it is saved.
     */
    private TerminalEft terminalEft;

    @Override
    public void setNaplataRacunaList(List<NaplataRacuna> naplataRacunaList) {
        // Stores the reference without copying, so later adds in stornoNaplata and
        // saveRemainingAmountDetail write into this same list.
        naplataRacunaHolder = naplataRacunaList;
    }

    @Override
    public Racun getStornoRacun() {
        return storno;
    }

    @Override
    public void setStornoAutorizirao(Konobar stornoAutorizirao) {
        this.stornoAutorizirao = stornoAutorizirao;
    }

    @Override
    public void setUkljucenStornoNapojnice(boolean isStornoNapojnice) {
        this.isStornoNapojnice = isStornoNapojnice;
    }

    @Override
    public void setTerminalEft(TerminalEft terminalEft) {
        this.terminalEft = terminalEft;
    }

    /**
     * When true, a paid PSO guest order linked to the racun is also reported as reversed through
     * psoStornoService.
     */
    private boolean isPsoStorno;

    @Override
    public void setUkljucenPsoStorno(boolean isPsoStorno) {
        this.isPsoStorno = isPsoStorno;
    }

    /**
     * Validates against a freshly loaded kasa, not the in-memory one, and in this order: work
     * allowed, entry open, counter gap, already reversed bills, currency. The first failing rule
     * decides the message.
     */
    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();
        Kasa dbKasa = kasaService.find(kasa);
        // A kasa that is not allowed to work is also marked so on the in-memory copy before the
        // error, so callers holding it see the blocked state.
        if (!dbKasa.getDozvoljenRad()) {
            kasa.setDozvoljenRad(false);
            throw new ProcessorException(BUNDLE, "message.brojacRacunaNijeUredu");
        }
        if (!dbKasa.isDozvoljenUnos()) {
            throw new ProcessorException(BUNDLE, "error.kasa.nijeOtvorena");
        }
        if (nextRacunExists()) {
            throw new ProcessorException(BUNDLE, "error.racun.pogreskaUBrojacu");
        }
        if (isAnyStorniran()) {
            throw new ProcessorException(BUNDLE, "error.racun.neMozeteStorniratiStornirani");
        }
        if (!isSameValuta()) {
            throw new ProcessorException(BUNDLE, "error.racun.neMozeteStroniratiUDrugojValuti");
        }
    }

    /**
     * True when, for any racun, the kasa already holds a later racun of the same document type;
     * reversing would then break the counter order, so checkFinish refuses.
     */
    private boolean nextRacunExists() {
        return racuni.stream().anyMatch(racun -> racunService.nextRacunExits(kasa, racun.getTipDokumenta()));
    }

    /**
     * Narudzbe are skipped because only real bills are compared to the kasa currency; if every
     * racun is a narudzba the stream is empty and allMatch yields true.
     */
    private boolean isSameValuta() {
        boolean sameValuta = racuni.stream().filter(r -> !r.isNarudzba())
                .allMatch(this::isRacunIKasaIstaValuta);
        return sameValuta;
    }

    private boolean isRacunIKasaIstaValuta(Racun r) {
        // Compared case-insensitively, so "eur" and "EUR" count as the same currency.
        return r.getDomacaValuta().equalsIgnoreCase(kasa.getDomacaValuta());
    }

    /**
     * One already reversed racun in the batch refuses the whole batch.
     */
    private boolean isAnyStorniran() {
        for (Racun racun : racuni) {
            if (racun.isStorniran()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Storno racuni are collected in a separate list and swapped in only after every racun
     * succeeded. If stornoRacun throws for the second of [A, B], racuni still holds [A, B], though
     * A's storno was already saved.
     */
    @Override
    public void doProcessorStuff() throws ProcessorException {
        List<Racun> storna = new ArrayList<Racun>();
        for (Racun racun : racuni) {
            stornoRacun(racun, storna);
        }
        racuni.clear();
        racuni.addAll(storna);
    }

    /**
     * Order matters: the Mish sync and the PSO check may refuse before anything is saved, and the
     * storno is saved first so that its id exists for the original and for the storno stavke.
     * Stavke come before prilozi and naplate because those look up the storno stavke. Narudzbe
     * stop after the loyalty step, and fiscalisation runs before export and the post-naplata
     * event.
     */
    private void stornoRacun(Racun racun, List<Racun> storna) throws ProcessorException {
        // naplata racuna
        List<NaplataRacuna> naplataRacunaList = naplataRacunaService.findNaplataRacunaList(racun);
        // sinkronizacija originalnog racuna s Mishom ako jos nije sinkroniziran
        if (!racun.isRacunMishSyncronized()) {
            // This sync is set up to throw on failure, so an unsynchronised original that cannot
            // be synced aborts the storno before any racun is created.
            sinkronizirajMishRacun(naplataRacunaList, kasa, konobar, racun);
        }

        // Only a paid guest order matters here; an open racun with a paid order is refused inside
        // stornoPsoNarudzbe.
        if(racun.isRacunPreuzetIzPSO()) stornoPsoNarudzbe(racun);

        Racun storno = createStornoRacun(racun);
        // The storno must be saved before the original refers to it, as racun.setStornoId needs
        // the generated id.
        racunService.save(storno);
        racun.setStornoId(storno.getId());
        racun.setStornoTip(stornoTip);
        racun.setCreatorId(racun.getCreatorId());
        racun.setKonobarId(racun.getKonobarId());
        racun.setNapomena(stornoNapomena);
        racunService.save(racun);
        storna.add(storno);
        // Stavke are copied before kopiranjePriloga, which looks up storno stavke by redni broj.
        stornoStavki(racun, storno);
        kopiranjePriloga(racun, storno);
        // Cleared before each racun so that later steps see only this racun's holders.
        naplataDataHolderList.clear();
        stornoNaplata(racun, storno, naplataRacunaList);
        resetOperaLoyalty(storno, naplataDataHolderList);
        if (storno.isNarudzba()) {
            return;
        }
        // Chosen only from holders included in the total, so a separate tip payment does not
        // decide how the storno is fiscalised.
        VrstaNaplate primjenjenaVrstaNaplate = getPrimjenjenaVrstaNaplate(naplataDataHolderList);
        fiskaliziraj(storno, racun, primjenjenaVrstaNaplate);
        fiskalizirajNapojnicu(storno, racun);
        exportVanjskiSustav(racun, storno);
        // Run only when the original had naplate; a failed post-naplata event does not stop
        // processing, it hands all collected naplate to the non-critical Mish revert instead.
        if (!naplataRacunaList.isEmpty() && !publishPostNaplata(storno)) {
            mishSyncronizationFailedNotCritical(konobar, kasa, naplataRacunaHolder, storno);
        }
    }

    /**
     * Returns without effect when the racun has no guest order or the order is not marked paid.
     * Otherwise an open racun is refused, and the order is reported externally only when PSO
     * storno is enabled.
     */
    private void stornoPsoNarudzbe(Racun racun) throws ProcessorException {
        Long idNarudzbeGosta = racun.getIdNarudzbeGosta();
        NarudzbaGosta narudzbaGosta = posGuestOrderingService.findById_2(idNarudzbeGosta);
        if(Objects.isNull(narudzbaGosta)) return;
        if(!narudzbaGosta.isOznakaPlaceno()) return;
        if(racun.isOtvoren()) throw new ProcessorException(BUNDLE, "error.nijeMoguceStorniratiNaplacenuNarudzbu");

        if(isPsoStorno) sendPsoStornoUVanjskiSustavIfNeeded(narudzbaGosta);
    }

    /**
     * Runs only when the original is not a prateci dokument and both the original and the storno
     * carry a napojnica amount. The fiscal code comes from the last tip holder.
     */
    private void fiskalizirajNapojnicu(Racun storno, Racun originalRacun) {
        if (!postojiFiskalnaNapojnica(storno, originalRacun)) {
            return;
        }

        String sifraVrsteNaplateZaFiskal = getSifraVrsteNaplateZaFiskalizacijuNapojnice();
        fiskalizirajNapojnicu(storno, sifraVrsteNaplateZaFiskal);
    }

    /**
     * Picks the holder not included in the total with the highest rbr; e.g. holders rbr 1 (in
     * total), 2 (tip), 3 (tip) give rbr 3's fiscal code. With no tip holder the result is "",
     * which the overload treats as nothing to fiscalise.
     */
    private String getSifraVrsteNaplateZaFiskalizacijuNapojnice() {
        String vrstaNaplate = naplataDataHolderList.stream()
                .filter(ndh -> !ndh.isUkljucenaUTotal()).max(Comparator.comparing(NaplataDataHolder::getRbr))
                .map(ndh -> ndh.getVrstaNaplate().getSifraZaFiskalizaciju()).orElse("");
        return vrstaNaplate;
    }

    /**
     * Re-points prilog links from the original's stavke onto the storno's stavke. It relies on
     * stornoStavki having already saved storno stavke that carry the originals' redni brojevi.
     */
    private void kopiranjePriloga(Racun racun, Racun storno) {
        List<Stavka> stavke = stavkaService.findValidneStavke(racun);
        for (Stavka stavka : stavke) {
            if (Objects.isNull(stavka.getIdStavkePriloga())) {
                continue;
            }
            setPrilog(storno, stavka);
        }
    }

    /**
     * Example: original stavka rbr 4 links to stavka id 100 whose rbr is 2. The storno stavka with
     * rbr 2 has id X, so the storno stavka with rbr 4 gets idStavkePriloga X.
     */
    private void setPrilog(Racun storno, Stavka stavka) {
        Long idStavkePriloga = stavka.getIdStavkePriloga();
        List<Stavka> stornoStavke = stavkaService.findValidneStavke(storno);
        int redniBrojStavkeSaPrilogom = stavkaService.findById(idStavkePriloga).getRedniBroj();
        // Looked up by storno id and the target's redni broj, so it expects a storno stavka with
        // that number to exist.
        Long idStornoStavkeSaPrilogom = stavkaService.find(storno.getId(), redniBrojStavkeSaPrilogom).getId();
        for (Stavka stornoStavka : stornoStavke) {
            if (Objects.nonNull(stornoStavka.getIdStavkePriloga())) {
                // Only storno stavke that still carry a copied link and share the original
                // stavka's redni broj are rewritten and saved.
                if (stavka.getRedniBroj() == stornoStavka.getRedniBroj()) {
                    stornoStavka.setIdStavkePriloga(idStornoStavkeSaPrilogom);
                    stavkaService.save(stornoStavka);
                }
            }
        }
    }

    /**
     * Builds the storno from the original through the factory, then overrides its author with the
     * current konobar and the time with now. It takes year and date from the kasa, not from the
     * original, and keeps links (stornoId, stornoTip) to the original. The result is also kept in
     * the storno field.
     */
    private Racun createStornoRacun(Racun racun) {
        storno = racunFactory.storno(kasa, racun);
        storno.setCreatorId(konobar.getId());
        storno.setKonobarId(konobar.getId());
        storno.setKonobarPodaci(konobar.getKonobarPodaci());
        storno.setNazivKonZaIspis(konobar.getNazivZaIspis());
        storno.setKonobarOib(konobar.getOib());
        storno.setForeignOperator(racun.getForeignOperator());
        Date datumVrijeme = new Date();
        storno.setDatumVrijeme(datumVrijeme);
        storno.setGodina(kasa.getGodina());
        storno.setDatum(kasa.getDatum());
        storno.setStornoId(racun.getId());
        storno.setStornoTip(stornoTip);
        String paragon = racun.getParagonSiRbr();
        // Example: napomena "Wrong table", paragon "P-12", and a different konobar give "Wrong
        // table\nP-12\n<label text>\n"; empty parts are dropped.
        String napomena = concatenateNapomena(stornoNapomena, paragon, getStornoKonobarDetails(racun, konobar));
        storno.setNapomena(napomena);
        storno.setKomentarNarudzbe(racun.getKomentarNarudzbe());
        storno.setVrijemeOtvaranja(new Date());
        storno.setPrepaidCard(racun.getPrepaidCard());
        storno.setNacinPotrosnjeCard(racun.getNacinPotrosnjeCard());
        storno.setStol(racun.getStol());
        storno.setStolica(racun.getStolica());
        storno.setBrojNaplata(racun.getBrojNaplata());
        if(null != stornoAutorizirao) {
            storno.setIdStornoAutorizirao(stornoAutorizirao.getId());
            storno.setStornoAutorizirao(stornoAutorizirao.getSifra() + " " + stornoAutorizirao.getName());
        }

        storno.setTipDokumenta(racun.getTipDokumenta());
        if (!racun.isNarudzba()) {
            // Narudzbe get no receipt number. If the original had one but the storno could not get
            // one, the storno is refused.
            // An HR bill with a fiscal number (BrOznRac) gets a storno with its own fiscal number, as the bill got it at payment.
            boolean fiskalniRbr = null != racun.getRbrData() && OznakaFiskalnogSustava.HR.equals(kasa.getFiskalniSustav());
            BrojacRacuna brojac = kasaService.sljedeciBrojRacuna(storno.getKasaId(), storno.getTipDokumenta(), fiskalniRbr);
            storno.setRedniBrojRacuna(brojac.getNextValue());
            if (fiskalniRbr) {
                storno.setRbrData(brojac.getNextFiskValue());
            }
        }
        if (null != racun.getRedniBrojRacuna() && null == storno.getRedniBrojRacuna()) {
            throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceStornirati", "");
        }
        storno.setVanjskiSustav(racun.getVanjskiSustav());

        storno.setPaycardId(racun.getPaycardId());

        // Amounts held on the original are stored negated so the storno cancels them; e.g.
        // totalBezPrepaida 25.00 becomes -25.00.
        if (Objects.nonNull(racun.getTotalBezPrepaida())) {
            storno.setTotalBezPrepaida(racun.getTotalBezPrepaida().negate());
        }

        // The tip is reversed only when enabled and the original had one; for a prateci dokument
        // original the napojnica fiscalisation time is stamped now, otherwise it is cleared.
        if (isNapojnicaZaStorno(racun)) {
            storno.setNapojnicaIznos(racun.getNapojnicaIznos().negate());
            storno.setVrijemeFiskalizacijeNapojnice(racun.isPrateciDokument() ? new Date() : null);
        }

        // Loyalty data is copied with the discount amount negated; the loyalty invoice and number
        // are what resetOperaLoyalty later sends.
        if (racun.containsOperaLoyalty()) {
            storno.setLoyaltyStopaPopust(racun.getLoyaltyStopaPopust());
            storno.setLoyaltyIznosPopust(racun.getLoyaltyIznosPopust().negate());
            storno.setLoyaltyBroj(racun.getLoyaltyBroj());
            storno.setLoyaltyInvoice(racun.getLoyaltyInvoice());
        }
        return storno;
    }

    /**
     * Trims each non-empty part and ends every part with a newline, so the result keeps a trailing
     * "\n". With all parts null or empty it returns "".
     */
    private String concatenateNapomena(String ... napomenaParts) {

        StringBuilder sb = new StringBuilder();
        for (String napomenaPart : napomenaParts) {
            if(UtilitiesText.isNullOrEmpty(napomenaPart))
                continue;
            sb.append(napomenaPart.trim()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Returns "" when the current konobar is the one on the original racun; otherwise it fills the
     * bundle label with the current konobar's sifra and name.
     */
    private String getStornoKonobarDetails(Racun racunZaStorno, Konobar currentkonobar) {
        if(racunZaStorno.getKonobarId().equals(currentkonobar.getId())) {
            return "";
        }
        String konobarDetails = MessageFormat.format(BUNDLE.getString("labal.storniraoKorisnik"), currentkonobar.getSifra(), currentkonobar.getName());
        return konobarDetails;
    }

    /**
     * Both conditions are needed: the option must be on and the original must have a napojnica
     * amount.
     */
    private boolean isNapojnicaZaStorno(Racun racun) {
        return isStornoNapojnice && Objects.nonNull(racun.getNapojnicaIznos());
    }

    /**
     * PAYCARD reversal marks stavke as PAYCARD and does not reverse wellness rezervacije; other
     * types pick NARUDZBA or RACUN from the original.
     */
    private void stornoStavki(Racun racun, Racun storno) {
        if (stornoTip.equals(StornoTip.PAYCARD)) {
            stornoStavaka(racun, storno, StornoTipStavke.PAYCARD);
        } else {
            stornoStavaka(racun, storno);
        }
    }

    /**
     * Export runs only for real bills when a Mish connection exists and any PMS is enabled.
     */
    private void exportVanjskiSustav(Racun racun, Racun storno) {

        if (!racun.isNarudzba() && application.hasMishConnection() && application.isAnyPMSEnabled()) {
            doExportIfNeeded(naplataDataHolderList, racun, storno);
        }
    }

    /**
     * Runs only when loyalty is enabled and the storno carries loyalty data; narudzbe are left
     * untouched. After the card reset every holder's naplata gets a LOYALTY_STORNO detail. Only a
     * ServiceException from the reset is turned into a ProcessorException, and every path that
     * returns gives true.
     */
    private boolean resetOperaLoyalty(Racun stornoRacun, List<NaplataDataHolder> naplataDataHolderList) throws ProcessorException {
        if (application.isOperaLoyaltyEnabled() && stornoRacun.containsOperaLoyalty()) {
            if (stornoRacun.isNarudzba()) { return true; }
            try {
                operaLoyaltyService.resetLoyaltyCard(stornoRacun.getLoyaltyInvoice(), stornoRacun.getLoyaltyBroj(), LoyaltyReason.STORNO);
                for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
                    NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                    // The detail value comes from the storno field, which createStornoRacun set to
                    // the same racun as stornoRacun.
                    naplataRacuna.addDetalj(new DetaljNaplate( String.valueOf(DetaljiNaplateEnum.LOYALTY_STORNO),
                            storno.getLoyaltyInvoice(),naplataRacuna));
                }
                return true;
            } catch (ServiceException e) {
                throw new ProcessorException(BUNDLE, "message.nijeUspioStornoLoyaltyKartice", e.getMessage());
            }
        }
        return true;
    }

    /**
     * The first holder's payment type decides whether a stopped external system refuses the storno
     * and whether an export error is fatal. The list must not be empty, as get(0) is read.
     */
    private void doExportIfNeeded(List<NaplataDataHolder> stornoNaplataDataHolderList, Racun racun, Racun storno) {
        boolean vanjskiSustavStarted = application.isVanjskiSustavStarted();
        VrstaNaplate prvaStornoVrstaNaplate = stornoNaplataDataHolderList.get(0).getVrstaNaplate();
        if (!vanjskiSustavStarted && prvaStornoVrstaNaplate.isVanjskiSustavType()) {
            throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceStorniratiVanjskiSustavJeIskljucen");
        }

            try {
                for (NaplataDataHolder naplataDataHolder : stornoNaplataDataHolderList) {

                    // Tip naplate for Protel are only flagged as sent and are not exported.
                    if (application.isNapojnicaZaProtel(naplataDataHolder)) {
                        naplataDataHolder.getNaplataRacuna().setPoslanoVanjskiSustav(true);
                        continue;
                    }

                    // A new export processor is built per holder, pairing the storno naplata with
                    // the original naplata of the same payment type.
                    PMSExportProcessor exportProcessor = pmsExportProvider.createStornoExportProcessor(
                            kasa, racun, storno, originalNaplataZaVrstuNaplate.get(naplataDataHolder.getVrstaNaplate()),
                            naplataDataHolder.getNaplataRacuna(),
                            naplataDataHolder.getVrstaNaplate(),
                            application.isVanjskiSustavStarted(),
                            application.isOfflineSchema());
                    exportProcessor.finish();
                }
            } catch (Exception e) {
                // With more than one payment on the original, the error is logged here as well as
                // in the branches below.
                if (racun.getBrojNaplata().intValue() > 1) {
                    logger.error("GREŠKA: " + e.getMessage());
                    logger.error(e.getMessage(), e);
                }
                // For a non-fiscal first payment type the export failure aborts the storno. For a
                // fiscal one it is only logged, as fiskaliziraj has already run by this point in
                // stornoRacun.
                if (!prvaStornoVrstaNaplate.isZaFiskaliziranje()) {
                    throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceStornirati", e, e.getMessage());
                } else {
                    logger.error("GREŠKA: " + e.getMessage());
                    logger.error(e.getMessage(), e);
                }
            }
    }

    /**
     * Reports a failed post-naplata step without stopping processing: the sync bean does not
     * throw, is marked as a failed payment revert, and receives the exceptions collected for this
     * racun. The naplate passed are all those collected in the run so far, not only this racun's.
     */
    private void mishSyncronizationFailedNotCritical(Konobar konobar, Kasa kasa, List<NaplataRacuna> naplataRacuna, Racun racun) {
        List<NaplataDataHolder> naplataDataHolderList = NaplataDataHolder.collectNaplataList(naplataRacuna);
        mishSynchronizeProcessor = (MishSynchronizeProcessor) applicationContext.getBean("mishSynchronizeProcessor");
        mishSynchronizeProcessor.setThrowExceptionOnFail(false);
        mishSynchronizeProcessor.setAkcijaStorno(true);
        mishSynchronizeProcessor.setKasa(kasa);
        mishSynchronizeProcessor.setKonobar(konobar);
        mishSynchronizeProcessor.setRacun(racun);
        mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELA_NAPLATA);
        mishSynchronizeProcessor.setNaplataRacuna(naplataDataHolderList);
        mishSynchronizeProcessor.setExceptionForLog(postNaplataException);
        // Doslo je do greske na post naplata pluginima. PROCESIRANJE NASTAVLJAMO DALJE
        mishSynchronizeProcessor.setRevertSuccess(false);
        mishSynchronizeProcessor.finish();
    }

    /**
     * The exception list is cleared first so that only this racun's event can mark failure.
     */
    private boolean publishPostNaplata(Racun racun) {
        postNaplataException.clear();
        ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
        String plugin = getPostNaplataVanjskiSustavPlugin(vanjskiSustav, naplataDataHolderList);

        PostNaplataPluginEvent event = new PostNaplataPluginEvent(kasa, racun,
                naplataDataHolderList,
                "0",
                plugin
        );
        try {
            applicationContext.publishEvent(event);
            int consumed = event.getConsumed();
            if (null != event.getException()) {
                postNaplataException.add(event.getException());
            }
            // Success needs every registered post-naplata listener to have consumed the event and
            // no exception recorded for this racun. An exception while publishing also counts as
            // failure.
            return consumed == Plugins.getPostNaplataListeners(applicationContext).length
                    && postNaplataException.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when no external system is set or when any holder is not consumed, so the
     * plugin name is given only when every holder was consumed. An empty holder list also yields
     * the system name.
     */
    private String getPostNaplataVanjskiSustavPlugin(ParametarKaseType vanjskiSustav, List<NaplataDataHolder> naplataDataHolderList) {
        if (UtilitiesText.isNullOrEmpty(vanjskiSustav)) {
            return null;
        }

        for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
            if (naplataDataHolder.isConsumed()) {
                continue;
            }

            return null;
        }

        return vanjskiSustav.name();
    }

    /**
     * Removes any earlier STORNO_PKA_KAR_NP_RN_ID detail first, so the naplata ends with exactly
     * the new value.
     */
    private void setNpCardDetaljNaplate(NaplataRacuna naplataRacuna, Long pkaKarNpRnId) {
        naplataRacuna.removeDetalj(DetaljiNaplateEnum.STORNO_PKA_KAR_NP_RN_ID.getName());
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.STORNO_PKA_KAR_NP_RN_ID.name(),
                String.valueOf(pkaKarNpRnId),
                naplataRacuna));
    }

    /**
     * Called with the storno racun; it does nothing when no card consumption mode is set or the
     * racun is prepaid.
     */
    private void sendNacinPotrosnjeCardData(Racun racun, List<NaplataRacuna> naplate) {
        if (!racun.isNacinPotrosnjeCardSet() || racun.isPrepaid()) {
            return;
        }
        boolean nijeVanjskiSustav = true;
        long pkaKarNpRnId = -1;
        // The card call is made only if every naplata is included in the total, none comes from an
        // external system, and a Mish connection exists. Any other naplata clears
        // nijeVanjskiSustav.
        for (NaplataRacuna naplataRacuna : naplate) {
            if (!naplataRacuna.isIznosUkljucenUTotal()) {
                nijeVanjskiSustav = false;
            } else if (!naplataRacuna.isFromVanjskiSustav() && application.hasMishConnection()) {
            } else {
                nijeVanjskiSustav = false;
            }
        }
        if (nijeVanjskiSustav) {
            pkaKarNpRnId = sendStornoPkaKarNp(racun, naplate);
        }
        // Every naplata then gets the returned id, which is -1 when the service gave no matching
        // detail.
        if (nijeVanjskiSustav) {
            for (NaplataRacuna naplataRacuna : naplate) {
                setNpCardDetaljNaplate(naplataRacuna, pkaKarNpRnId);
            }
        }
    }

    /**
     * Uses the first naplata for the organisational unit and price list ids, so the list must not
     * be empty. The returned detail is copied onto every naplata and then read back from the first
     * one.
     */
    private Long sendStornoPkaKarNp(Racun racun, List<NaplataRacuna> naplate) {
        NaplataRacuna naplataRacuna = naplate.get(0);
        String nacinPotrosnjeCard = racun.getNacinPotrosnjeCard();
        Long ojId = getOjId(naplataRacuna);
        Long cjenikGasId = getLongFromDetalj(naplataRacuna.getDetaljById(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName()));
        DetaljNaplate[] det = paycardService.stornoRacunNPCard(racun, nacinPotrosnjeCard, ojId, cjenikGasId);
        for (NaplataRacuna naplata : naplate) {
            fillNaplata(naplata, det, DetaljiNaplateEnum.STORNO_PKA_KAR_NP_RN_ID);
        }
        DetaljNaplate npRnkId = naplate.get(0).getDetaljById(DetaljiNaplateEnum.STORNO_PKA_KAR_NP_RN_ID.getName());
        if (npRnkId == null) {
            return Long.parseLong("-1");
        }
        return npRnkId.getLongValue();
    }

    /**
     * Prefers the PKAKAR_RACUN_OJ_ID detail and falls back to ORGANIZACIJSKA_JEDINICA_ID; with
     * neither present the result is null.
     */
    private Long getOjId(NaplataRacuna naplataRacuna) {
        DetaljNaplate pkakarRacunDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PKAKAR_RACUN_OJ_ID.getName());
        if (pkakarRacunDetalj != null) {
            return getLongFromDetalj(pkakarRacunDetalj);
        } else {
            DetaljNaplate ojIdDetalj = naplataRacuna.getDetaljById(
                    DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
            return getLongFromDetalj(ojIdDetalj);
        }
    }

    /**
     * A missing detail gives null; a value that is not a whole number makes Long.parseLong throw
     * NumberFormatException.
     */
    private Long getLongFromDetalj(DetaljNaplate detaljNaplate) {
        if (detaljNaplate == null) {
            return (Long) null;
        }
        return Long.parseLong(detaljNaplate.getVrijednost());
    }

    /**
     * Syncs the original with Mish before the storno. With throwExceptionOnFail true, a failure
     * ends the storno before anything is saved; naplate are passed only when the original has any.
     */
    private void sinkronizirajMishRacun(List<NaplataRacuna> naplataRacunaList, Kasa kasa, Konobar konobar, Racun racun) throws ProcessorException {
        mishSynchronizeProcessor = (MishSynchronizeProcessor) applicationContext.getBean("mishSynchronizeProcessor");
        List<NaplataDataHolder> naplataDataHolderList = NaplataDataHolder.collectNaplataList(naplataRacunaList);
        if(!naplataDataHolderList.isEmpty()) {
            mishSynchronizeProcessor.setNaplataRacuna(naplataDataHolderList);
        }
        mishSynchronizeProcessor.setKasa(kasa);
        mishSynchronizeProcessor.setKonobar(konobar);
        mishSynchronizeProcessor.setRacun(racun);
        mishSynchronizeProcessor.setAkcijaStorno(true);
        mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELI_REVERT);
        mishSynchronizeProcessor.setThrowExceptionOnFail(true);
        mishSynchronizeProcessor.finish();

    }

    /**
     * Holders for tips or other amounts outside the total are filtered out; VrstaNaplate decides
     * the fiscal type from the rest and may return null, which makes fiskaliziraj skip.
     */
    private VrstaNaplate getPrimjenjenaVrstaNaplate(List<NaplataDataHolder> naplataDataHolderList) {
        List<NaplataDataHolder> naplateRacunaHolderi = naplataDataHolderList.stream()
                .filter(NaplataDataHolder::isUkljucenaUTotal)
                .collect(Collectors.toList());

        List<VrstaNaplate> vrstaNaplateList = NaplataDataHolder.extractVrsteNaplateList(naplateRacunaHolderi);
        return VrstaNaplate.getVrstaNaplateForFiskalizacija(vrstaNaplateList);
    }

    /**
     * An empty naplata list is refused even for non-Mish prepaid bills, because that check comes
     * first. The storno stavke must already exist, as the prepaid stavka is looked up by the
     * storno's id.
     */
    private void posaljiPrepaid(List<NaplataRacuna> naplataRacunaList, Racun stornoRacun) {
        if (naplataRacunaList.isEmpty()) {
            throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceStorniratiPrepaidNaplataRacunaNull", stornoRacun.getRedniBrojRacuna());
        }
        if (!stornoRacun.isMishPrepaid()) {
            return;
        }
        NaplataRacuna prvaNaplata = naplataRacunaList.get(0);

        Long organizacijskaJedinicaId = getOjId(prvaNaplata);
        Stavka prepaidStavka = stavkaService.findPrepaidStavkaByRacunId(stornoRacun.getId());
        Long cjenikGasId = cjenikService.findGasId(stornoRacun.getCjenikId());
        DetaljNaplate[] detalji = paycardService.stornoRacunPrepaid(
                stornoRacun, stornoRacun.getPrepaidCard(),
                organizacijskaJedinicaId, prepaidStavka,
                prepaidStavka.getOznakaProizvoda(), cjenikGasId);
        // The STORNO_PKA_KAR_RN_ID detail goes onto the original naplate, before stornoNaplata
        // creates their storno copies.
        for (NaplataRacuna stornoNaplata : naplataRacunaList) {
            fillNaplata(stornoNaplata, detalji, DetaljiNaplateEnum.STORNO_PKA_KAR_RN_ID);
        }
    }

    /**
     * Adds only the first returned detail whose name matches the enum constant's name(); the other
     * details are ignored.
     */
    private void fillNaplata(NaplataRacuna naplata, DetaljNaplate[] detalji, DetaljiNaplateEnum pkaKarRnIdDetalj) {
        for (DetaljNaplate detaljNaplate : detalji) {
            if (detaljNaplate.getNaziv().equals(pkaKarRnIdDetalj.name())) {
                naplata.addDetalj(detaljNaplate);
                break;
            }
        }
    }

    /**
     * Picks NARUDZBA for orders and RACUN for bills.
     */
    private void stornoStavaka(Racun racun, Racun storno) {
        if (racun.isNarudzba()) {
            stornoStavaka(racun, storno, StornoTipStavke.NARUDZBA);
        } else {
            stornoStavaka(racun, storno, StornoTipStavke.RACUN);
        }
    }

    /**
     * Each valid stavka gets a negated copy on the storno, and the original is stamped with the
     * same storno type. Wellness rezervacije are reversed only for the RACUN type, before any
     * stavka is saved.
     */
    private void stornoStavaka(Racun racun, Racun storno, StornoTipStavke stornoTipStavke) {
        //rezervacija
        if (stornoTipStavke.equals(StornoTipStavke.RACUN)) {
            if (racunService.containsRezervaciju(racun)) {
                stornirajRezervacije(racun);
            }
        }
        for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
            Stavka stornoStavka = stavkaFactory.storno(stavka);
            stornoStavka.setRacunId(storno.getId());
            if (stornoStavka.isPoslanaNarudzba()) {
                // Stavke already sent as orders take the ignoreNarudzbe option; others keep their
                // unset flag.
                stornoStavka.setPoslanaNarudzba(ignoreNarudzbe);
            }
            stornoStavka.setStornoTip(stornoTipStavke);
            stornoStavka.setHold(stavka.isHold());
            stavka.setStornoTip(stornoTipStavke);

            if (stavka.containsOperaLoyalty()) {
                stornoStavka.setLoyaltyStopaPopust(stavka.getLoyaltyStopaPopust());
                stornoStavka.setLoyaltyIznosPopust(stavka.getLoyaltyIznosPopust().negate());
            }
            stornoStavka.setSifra(stavka.getSifra());
            // The original is saved before its storno copy, so both carry the storno type once the
            // loop ends.
            stavkaService.save(stavka);
            stavkaService.save(stornoStavka);
        }
    }

    /**
     * The first failed rezervacija stops the storno with a wellness error; rezervacije reversed
     * before it stay reversed.
     */
    private void stornirajRezervacije(Racun racun) {
        for (Stavka stavka : stavkaService.findAllWithRezervacija(racun)) {
            try {
                posWellnessService.stornirajRezervaciju(stavka.getIdRezervacije());
            } catch (Exception e) {
                throw new ProcessorException(BUNDLE, "error.wellness.greskaKodSlanjaRez", e);
            }
        }
    }

    /**
     * True only when tip reversal is on, the storno is a prateci dokument, the current naplata is
     * included in the total, and the original has at least one naplata outside the total.
     * stornoNaplata then skips publishing for that naplata; e.g. [cash 20.00 in total, tip 2.00]
     * skips the cash event.
     */
    private boolean isStornoIrnRacunaSaNapojnicomPreparingForPublishNaplata(
            List<NaplataRacuna> naplataRacunaList, NaplataRacuna trenutnaStornoNaplata) {
        if (!isStornoNapojnice) {
            return false;
        }
        if(!storno.isPrateciDokument()) {
            return false;
        }
        if(!trenutnaStornoNaplata.isIznosUkljucenUTotal()) {
            return false;
        }
        boolean postojiNaplataNapojnice =
                naplataRacunaList.stream().anyMatch(nr -> !nr.isIznosUkljucenUTotal());

        return postojiNaplataNapojnice;
    }

    /**
     * Only OPERA and PROTEL count as external PMS here; the storno naplata is flagged
     * fromVanjskiSustav on that basis.
     */
    private boolean isVanjskiPmsSustav(ParametarKaseType vanjskiSustavType) {
        return vanjskiSustavType.equals(ParametarKaseType.OPERA) ||
                vanjskiSustavType.equals(ParametarKaseType.PROTEL);
    }

    /**
     * Builds one storno naplata per original naplata and validates, fiscalises, publishes and
     * records each. Narudzbe have no payments to reverse. Prepaid and card consumption data go to
     * the card service first, so their detail ids exist before the storno copies are made.
     */
    private void stornoNaplata(Racun racun, Racun storno, List<NaplataRacuna> naplataRacunaList) {
        if (racun.isNarudzba()) {
            return;
        }
        // storno paycard prepaida
        if (racun.isPrepaid()) {
            posaljiPrepaid(naplataRacunaList, storno);
        }
        sendNacinPotrosnjeCardData(storno, naplataRacunaList);
        originalNaplataZaVrstuNaplate = new HashMap<VrstaNaplate, NaplataRacuna>();
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            // Tips outside the total are skipped unless tip reversal is enabled.
            if(isNotStornoNaplateNapojnice(naplataRacuna)){
                continue;
            }

            boolean isVanjskiPmsSustav = Objects.nonNull(racun.getVanjskiSustav()) && isVanjskiPmsSustav(racun.getVanjskiSustav());
            // isJednaNaplata counts all original naplate, including skipped tips; [cash, tip]
            // gives false even when only cash is reversed.
            NaplataRacuna stornoNaplata = createStornoNaplata(naplataRacuna, storno,
                    naplataRacunaList.size() == 1, isVanjskiPmsSustav);
            CjenikVrstaNaplate cjenikVrstaNaplate = cjenikVrstaNaplateService.findById(stornoNaplata.getCjenikVrstaNaplateId());
            VrstaNaplate vrstaNaplate = cjenikVrstaNaplate.getVrstaNaplate();
            NaplataDataHolder dataHolder = new NaplataDataHolder(stornoNaplata, vrstaNaplate);

            // The storno amount is checked against the payment type's maximum before the holder is
            // added; breaching it stops the whole storno.
            if (dataHolder.isPrekoracenMaxTotal()) {
                throw new ProcessorException(BUNDLE,
                        "error.racun.iznosNaplateJeVeciOdMaksimalnogIznosa",
                        vrstaNaplate.getNaziv(),
                        vrstaNaplate.getMaksimalniIznos(),
                        kasa.getDomacaValuta());
            }

            naplataDataHolderList.add(dataHolder);
            // Only naplate included in the total trigger prateci dokument fiscalisation.
            if(stornoNaplata.isIznosUkljucenUTotal()) {
                fiskalizirajPrateciDokument(storno, vrstaNaplate);
            }
            originalNaplataZaVrstuNaplate.put(vrstaNaplate, naplataRacuna);
            // A payment type with an IRN cannot be reversed while PMS is enabled but the external
            // system is stopped.
            if (application.isAnyPMSEnabled() &&
                    !application.isVanjskiSustavStarted() &&
                    null != vrstaNaplate.getIrn()) {
                throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceStorniratiVanjskiSustavJeIskljucen");
            }
            if(isStornoIrnRacunaSaNapojnicomPreparingForPublishNaplata(naplataRacunaList, stornoNaplata)) {
                // A storno that is a narudzba may not carry a payment type.
                if (null != vrstaNaplate && storno.isNarudzba()) {
                    throw new ProcessorException(BUNDLE,
                            "error.racun.nijeMoguceStorniratiNarudzbaImaVrstuNaplate",
                            racun.getRedniBrojRacuna(),
                            racun.getRedniBrojNarudzbe(),
                            vrstaNaplate.getNaziv());
                }
                naplataRacunaHolder.add(stornoNaplata);
                continue;
            }
            try {
                publishNaplata(storno, stornoNaplata, vrstaNaplate);
            } catch (Exception e) {
                // On a failed plugin event the storno naplata is still recorded in both lists
                // before the wrapped exception ends the storno.
                naplataRacunaList.add(stornoNaplata);
                naplataRacunaHolder.add(stornoNaplata);
                throw new ProcessorException(e);
            }
            if (null != vrstaNaplate && storno.isNarudzba()) {
                throw new ProcessorException(BUNDLE,
                        "error.racun.nijeMoguceStorniratiNarudzbaImaVrstuNaplate",
                        racun.getRedniBrojRacuna(),
                        racun.getRedniBrojNarudzbe(),
                        vrstaNaplate.getNaziv());
            }
            naplataRacunaHolder.add(stornoNaplata);
        }

        // Paycard prepaid storno remaining amount
        if (racun.isPrepaid()) {
            PayCard paycard = paycardService.findPayCard(kasa, storno.getPrepaidCard(), null, BigDecimal.ZERO);
            saveRemainingAmountDetail(paycard, naplataRacunaHolder);
        }
    }

    /**
     * True means skip: the naplata is outside the total (a tip) and tip reversal is off.
     */
    private boolean isNotStornoNaplateNapojnice(NaplataRacuna naplataRacuna) {
        return !isStornoNapojnice && !naplataRacuna.isIznosUkljucenUTotal();
    }

    /**
     * Skipped under AT fiscalisation, on a kasa without fiscalisation, or for a payment type that
     * is not a prateci dokument. An error response aborts with the fiscal code and message, and a
     * success is recorded in fiskalniOdgovori.
     */
    private void fiskalizirajPrateciDokument(Racun storno, VrstaNaplate vrstaNaplate) {
        if (application.isAtFiskalizacija()) {
            return;
        }

        if (!kasa.isFiskalizacijaPrimjenjena()){
            return;
        }

        if (!vrstaNaplate.isPrateciDokument()) {
            return;
        }
        IIIFiskalResponse fiskalResponse= fiskalizirajPrateciDokument(storno, vrstaNaplate.getSifraZaFiskalizaciju());
        if(fiskalResponse.isErrorResponse()) {
            throw new ProcessorException(
                    "\n" + fiskalResponse.getSifraGreske() +" " + fiskalResponse.getPoruka());
        }

        fiskalniOdgovori.add(new FiskalizacijaRacuna(storno.getId(),
                fiskalResponse.getIdPoruke(),
                new Date(), fiskalResponse.getSifraGreske(),
                fiskalResponse.getPoruka(),
                kasa.getDatum()));

    }

    /**
     * Replaces any earlier remaining-amount detail so that each naplata holds only the latest
     * balance.
     */
    private void saveRemainingAmountDetail(PayCard paycard, List<NaplataRacuna> naplataRacunaList) {
        for (NaplataRacuna naplataRacuna : naplataRacunaList) {
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName());
            naplataRacuna.addDetalj(new DetaljNaplate(
                    DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName(),
                    String.valueOf(paycard.getIznosNaKartici())
            ));
        }
    }

    /**
     * Creates and saves the negated copy of one naplata, linked to the storno; e.g. total 30.00,
     * discount 3.00 and 2 guests become -30.00, -3.00 and -2. Opera subtotals, HNB subsidy details
     * and EFT fields are prepared before the save, and terminal details are collected after it.
     */
    private NaplataRacuna createStornoNaplata(NaplataRacuna naplataRacuna, Racun storno, boolean isJednaNaplata, boolean isVanjskiPMSSustav) {
        NaplataRacuna stornoNaplata = new NaplataRacuna(naplataRacuna, storno);
        stornoNaplata.setRacunId(storno.getId());
        stornoNaplata.setTotal(naplataRacuna.getTotal().negate());
        stornoNaplata.setIznosPopust(naplataRacuna.getIznosPopust().negate());
        stornoNaplata.setStopaPopust(naplataRacuna.getStopaPopust());
        stornoNaplata.setPopustTip(naplataRacuna.getPopustTip());
        stornoNaplata.setBrojGostiju(stornoNaplata.getBrojGostiju() * -1);
        stornoNaplata.setFromVanjskiSustav(isVanjskiPMSSustav);
        stornoNaplata.setRedniBroj(naplataRacuna.getRedniBroj());

        // Opera subtotals are taken from the original's details and negated. When they cannot be
        // read, they are rebuilt from the storno stavke, which works only with a single naplata;
        // with several naplate the storno is refused.
        if (application.getKasaController().isOpera()) {
            Subtotals negativeSubtotals;
            negativeSubtotals =
                    operaSubtotalDivider.getSubtotalsFromDetaljiNaplate(new LinkedList<DetaljNaplate>(naplataRacuna.getDetalji()));
            if (negativeSubtotals != null) {
                negativeSubtotals.negateSubtotals();
                stornoNaplata.setSubtotals(negativeSubtotals);
                removeSubtotalDetails(stornoNaplata);
                addNegativeDetaljeSubtotala(stornoNaplata);
            } else {
                // ako se subtotali ne mogu procitati iz detalja naplate, racunaju se iz stavki storno racuna
                if (!isJednaNaplata) {
                    throw new ProcessorException(BUNDLE, "error.stornoBezSubtotalaTehnickaPodrska");
                }

                stornoNaplata.setSubtotals(operaSubtotalDivider.divideStavkePoSubtotalimaZaJednuVrstuNaplate(stavkaService.findValidneStavke(storno)));
                removeSubtotalDetails(stornoNaplata);
                addNegativeDetaljeSubtotala(stornoNaplata);
            }
        }

        // Swaps the subsidy details: the original's "after payment" values become the storno's
        // "before payment" values and vice versa, for both subsidies.
        if(application.getKasaController().isHnbSubvencija()) {
            DetaljNaplate neoporezivaSubvencijaNakonNaplate =
                    naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_POSLIJE_NAPLATE.getName());
            if(Objects.nonNull(neoporezivaSubvencijaNakonNaplate)) {
                stornoNaplata.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE.getName(),
                        String.valueOf(neoporezivaSubvencijaNakonNaplate.getVrijednost())));
            }
            DetaljNaplate neoporezivaSubvencija2NakonNaplate =
                    naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV2_POSLIJE_NAPLATE.getName());
            if(Objects.nonNull(neoporezivaSubvencija2NakonNaplate)) {
                stornoNaplata.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IZN_SUBV2_PRIJE_NAPLATE.getName(),
                        String.valueOf(neoporezivaSubvencija2NakonNaplate.getVrijednost())));
            }

            DetaljNaplate neoporezivaSubvencijaPrijeNaplate =
                    naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV_PRIJE_NAPLATE.getName());
            if(Objects.nonNull(neoporezivaSubvencijaPrijeNaplate)) {
                stornoNaplata.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IZN_SUBV_POSLIJE_NAPLATE.getName(),
                        String.valueOf(neoporezivaSubvencijaPrijeNaplate.getVrijednost())));
            }

            DetaljNaplate neoporezivaSubvencija2PrijeNaplate =
                    naplataRacuna.getDetaljById(DetaljiNaplateEnum.IZN_SUBV2_PRIJE_NAPLATE.getName());
            if(Objects.nonNull(neoporezivaSubvencija2PrijeNaplate)) {
                stornoNaplata.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.IZN_SUBV2_POSLIJE_NAPLATE.getName(),
                        String.valueOf(neoporezivaSubvencija2PrijeNaplate.getVrijednost())));
            }
        }

        // EFT name and transaction id are read from the storno copy's details and set as fields,
        // so the terminal reversal can refer to the original transaction.
        DetaljNaplate eftNaziv = stornoNaplata.getDetaljById(DetaljiNaplateEnum.EFT_NAZIV.getName());
        if (null != eftNaziv) {
            stornoNaplata.setEftPosNaziv(eftNaziv.getVrijednost());
        }
        DetaljNaplate eftTransId = stornoNaplata.getDetaljById(DetaljiNaplateEnum.EFT_TRANS_ID.getName());
        if (null != eftTransId) {
            stornoNaplata.setStornoEftTransactionId(eftTransId.getVrijednost());
        }

        naplataRacunaService.save(stornoNaplata);

        // Done after the save, so the collector works on a persisted storno naplata.
        if (Objects.nonNull(terminalEft)) {
            DetaljiNaplateCollector collector = (DetaljiNaplateCollector) applicationContext.getBean("detaljiNaplateCollector");
            collector.collectTerminalDetaljiNaplate(stornoNaplata, terminalEft);
        }
        return stornoNaplata;
    }

    /**
     * Clears all fifteen subtotal details so the negated ones added next do not sit beside the
     * original positive values.
     */
    private void removeSubtotalDetails(NaplataRacuna stornoNaplata) {
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL1.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL2.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL3.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL4.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL5.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL6.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL7.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL8.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL9.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL10.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL11.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL12.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL13.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL14.getName());
        stornoNaplata.removeDetalj(DetaljiNaplateEnum.SUBTOTAL15.getName());
    }

    /**
     * Writes each of the fifteen negated subtotals as a detail, using the string form of the
     * stored value.
     */
    private NaplataRacuna addNegativeDetaljeSubtotala(NaplataRacuna naplataRacuna) {
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL1.getName(),
                naplataRacuna.getSubtotals().getSubtotal1().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL2.getName(),
                naplataRacuna.getSubtotals().getSubtotal2().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL3.getName(),
                naplataRacuna.getSubtotals().getSubtotal3().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL4.getName(),
                naplataRacuna.getSubtotals().getSubtotal4().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL5.getName(),
                naplataRacuna.getSubtotals().getSubtotal5().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL6.getName(),
                naplataRacuna.getSubtotals().getSubtotal6().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL7.getName(),
                naplataRacuna.getSubtotals().getSubtotal7().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL8.getName(),
                naplataRacuna.getSubtotals().getSubtotal8().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL9.getName(),
                naplataRacuna.getSubtotals().getSubtotal9().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL10.getName(),
                naplataRacuna.getSubtotals().getSubtotal10().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL11.getName(),
                naplataRacuna.getSubtotals().getSubtotal11().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL12.getName(),
                naplataRacuna.getSubtotals().getSubtotal12().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL13.getName(),
                naplataRacuna.getSubtotals().getSubtotal13().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL14.getName(),
                naplataRacuna.getSubtotals().getSubtotal14().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL15.getName(),
                naplataRacuna.getSubtotals().getSubtotal15().toString()));
        return naplataRacuna;
    }

    /**
     * Besides keeping the context, it resolves the application and racunService beans from it, so
     * these two come from the context and not from setters.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        application = (KagApplication) applicationContext.getBean("kagApplication");
        racunService = (RacunService) applicationContext.getBean("racunService");
    }

    @Override
    public void setRacun(Racun racun) throws ProcessorException {
        // Replaces any previously set racuni with a one-element list through setRacuni.
        setRacuni(Collections.singletonList(racun));
    }

    @Override
    public void addRacun(Racun racun) throws ProcessorException {
        checkProcessorState();
        racuni.add(racun);
    }

    /**
     * Uses the prateci-document fiscalisation bean with the storno and the payment type's fiscal
     * code, without a reference invoice.
     */
    private IIIFiskalResponse fiskalizirajPrateciDokument(Racun racun, String sifraVrsteNaplateZaFiskalizaciju) {
        IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor =
                (IIIFiskalizacijaRacunaProcessor) applicationContext.getBean("iiiFiskalizacijaPratecihDokumenataProcessor");
        fiskalizacijaRacunaProcessor.setKasa(kasa);
        fiskalizacijaRacunaProcessor.setKonobar(konobar);
        fiskalizacijaRacunaProcessor.setRacun(racun);
        fiskalizacijaRacunaProcessor.setSifraVrsteNaplate(sifraVrsteNaplateZaFiskalizaciju);
        fiskalizacijaRacunaProcessor.finish();
        return fiskalizacijaRacunaProcessor.getOdgovor();
    }

    /**
     * Skipped when no payment type was chosen, the type is not fiscal, or the kasa has no
     * fiscalisation. Before the call it pauses 500 ms, and an interrupt during the pause becomes a
     * ProcessorException. An error response aborts the storno; a success is recorded.
     */
    private void fiskaliziraj(Racun storno, Racun originalRacun, VrstaNaplate vrstaNaplateZaFiskal) {
        if (null == vrstaNaplateZaFiskal) {
            return;
        }

        if (!vrstaNaplateZaFiskal.isZaFiskaliziranje() || !kasa.isFiskalizacijaPrimjenjena()) {
            return;
        }

       try {
            Thread.sleep(500);
        } catch(InterruptedException e) {
             throw new ProcessorException(BUNDLE, "error.fiskal.threadError", e);
        }
        IIIFiskalResponse fiskalniOdgovor = doFiskalizacija(storno, originalRacun, vrstaNaplateZaFiskal.getSifraZaFiskalizaciju());
        if(fiskalniOdgovor.isErrorResponse()) {
            throw new ProcessorException("\n" + fiskalniOdgovor.getSifraGreske()+" " + fiskalniOdgovor.getPoruka());
        }
        fiskalniOdgovori.add(new FiskalizacijaRacuna(storno.getId(),
                fiskalniOdgovor.getIdPoruke(),
                new Date(),
                fiskalniOdgovor.getSifraGreske(),
                fiskalniOdgovor.getPoruka(),
                kasa.getDatum()));
    }

    /**
     * Unlike bill fiscalisation, an error response for the napojnica is dropped: nothing is
     * recorded and the storno goes on.
     */
    private void fiskalizirajNapojnicu(Racun storno, String sifraVrsteNaplateZaFiskalizaciju) {
        if(UtilitiesText.isNullOrEmpty(sifraVrsteNaplateZaFiskalizaciju) || !kasa.isFiskalizacijaPrimjenjena()) {
            return;
        }

        IIIFiskalResponse fiskalniOdgovorNaNapojnicu = doFiskalizacijaNapojnice(storno, sifraVrsteNaplateZaFiskalizaciju);
        if(fiskalniOdgovorNaNapojnicu.isErrorResponse()){
            return;
        }
        fiskalniOdgovori.add(
                new FiskalizacijaRacuna(storno.getId(),
                        fiskalniOdgovorNaNapojnicu.getIdPoruke(),
                        new Date(),
                        fiskalniOdgovorNaNapojnicu.getSifraGreske(),
                        fiskalniOdgovorNaNapojnicu.getPoruka(),
                        kasa.getDatum()));
    }

    /**
     * A prateci dokument original gives false; otherwise both amounts must be set, and the storno
     * has one only when isNapojnicaZaStorno held.
     */
    private boolean postojiFiskalnaNapojnica(Racun storno, Racun originalRacun) {
        if(originalRacun.isPrateciDokument()) {
            return false;
        }
        return Objects.nonNull(originalRacun.getNapojnicaIznos()) &&
                Objects.nonNull(storno.getNapojnicaIznos());
    }

    /**
     * The original racun is passed as the reference invoice, so the fiscal storno refers to the
     * bill it reverses.
     */
    private IIIFiskalResponse doFiskalizacija(Racun racun, Racun originalRacun, String sifraVrsteNaplate) throws ProcessorException {
        IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor =
                (IIIFiskalizacijaRacunaProcessor) applicationContext.getBean(getFiskalizacijaProcessor());
        fiskalizacijaRacunaProcessor.setKasa(kasa);
        fiskalizacijaRacunaProcessor.setKonobar(konobar);
        fiskalizacijaRacunaProcessor.setRacun(racun);
        fiskalizacijaRacunaProcessor.setReferenceInvoice(originalRacun);
        fiskalizacijaRacunaProcessor.setSifraVrsteNaplate(sifraVrsteNaplate);
        fiskalizacijaRacunaProcessor.finish();
        return fiskalizacijaRacunaProcessor.getOdgovor();
    }

    private IIIFiskalResponse doFiskalizacijaNapojnice(Racun storno, String sifraVrsteNaplate) throws ProcessorException {

        IIIFiskalizacijaRacunaProcessor fiskalizacijaNapojniceProcessor =
                (IIIFiskalizacijaRacunaProcessor) applicationContext.getBean("iiiFiskalizacijaNapojniceProcessor");

        fiskalizacijaNapojniceProcessor.setKonobar(konobar);
        fiskalizacijaNapojniceProcessor.setKasa(kasa);
        fiskalizacijaNapojniceProcessor.setRacun(storno);
        fiskalizacijaNapojniceProcessor.setSifraVrsteNaplate(sifraVrsteNaplate);
        fiskalizacijaNapojniceProcessor.finish();
        return fiskalizacijaNapojniceProcessor.getOdgovor();
    }

    /**
     * Chooses the AT fiscalisation bean when AT fiscalisation is active, otherwise the default
     * one.
     */
    private String getFiskalizacijaProcessor() {
        if (application.isAtFiskalizacija()) {
            return "iiiAtFiskalizacijaRacunaProcessor";
        }
        return "iiiFiskalizacijaRacunaProcessor";
    }

    @Override
    public Collection<FiskalizacijaRacuna> getFiskalniOdgovori() {
        return fiskalniOdgovori;
    }

    /**
     * Success needs the event consumed and no exception recorded on it. Otherwise a
     * NotCriticalProcessorException wrapping the event's exception is logged and thrown, and
     * stornoNaplata wraps it again.
     */
    private void publishNaplata(Racun racun, NaplataRacuna naplata, VrstaNaplate vrstaNaplate) throws ProcessorException {
        changeVrstaNaplateIfNeeded(vrstaNaplate);
        NaplataPluginEvent event = new NaplataPluginEvent(kasa, racun,
                naplata,
                vrstaNaplate,
                "0"
        );
        applicationContext.publishEvent(event);
        if (event.isConsumed() && null == event.getException()) {
            return;
        }
        Exception exception = event.getException();
        NotCriticalProcessorException pe = new NotCriticalProcessorException(exception);
        logger.error(pe.getMessage(), pe);
        throw pe;
    }

    /**
     * Without a Mish connection, a payment type with a positive IRN is switched to cash, its obr
     * flag is cleared and its real plugin type kept. This changes the VrstaNaplate object itself,
     * not a copy, before the event is published.
     */
    private void changeVrstaNaplateIfNeeded(VrstaNaplate vrstaNaplate) {
        if (!application.hasMishConnection() && vrstaNaplateHasToBeChanged(vrstaNaplate, true)) {
            int realPluginTip = vrstaNaplate.getPluginTip();
            vrstaNaplate.setPluginTip(VrstaNaplate.GOTOVINSKA_NAPLATA);
            vrstaNaplate.setObr(false);
            vrstaNaplate.setRealPluginTip(realPluginTip);
        }
    }

    /**
     * Any failure of the PSO call is rethrown as a PSOServiceException carrying the cause's
     * message.
     */
    private void sendPsoStornoUVanjskiSustavIfNeeded(NarudzbaGosta narudzbaGosta) throws PSOServiceException {
        try {
            psoStornoService.sendPSOStorno(narudzbaGosta);
        } catch(Exception e) {
            throw new PSOServiceException(BUNDLE, "error.nijeUspijeloSlanjeStornaUPso", e.getMessage());
        }
    }

    /**
     * With ignoreCardObr true, as passed by changeVrstaNaplateIfNeeded, the obr flag is ignored
     * and only IRN counts: null or 0 gives false, 5 gives true.
     */
    private Boolean vrstaNaplateHasToBeChanged(VrstaNaplate vrstaNaplate, Boolean ignoreCardObr) {
        if (vrstaNaplate.isObr() && !ignoreCardObr){
            return true;
        }
        return null != vrstaNaplate.getIrn() && vrstaNaplate.getIrn().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * checkProcessorState runs first, so the option can be changed only while the inherited state
     * check allows it.
     */
    @Override
    public void setIgnoreNarudzbe(boolean ignore) {
        checkProcessorState();
        ignoreNarudzbe = ignore;
    }

    @Override
    public void setStornoTip(StornoTip stornoTip) {
        // Guarded like setIgnoreNarudzbe; the value is read for every racun during processing.
        checkProcessorState();
        this.stornoTip = stornoTip;
    }

    /**
     * Used only when the kasa controller reports Opera, to read or rebuild subtotals for storno
     * naplate.
     */
    public void setOperaSubtotalDivider(OperaSubtotalDivider operaSubtotalDivider) {
        this.operaSubtotalDivider = operaSubtotalDivider;
    }

    @Override
    public void setStornoNapomena(String stornoNapomena) {
        this.stornoNapomena = stornoNapomena;

    }

    /**
     * Creates the storno racun from the kasa and the original in createStornoRacun.
     */
    public void setRacunFactory(RacunFactory racunFactory) {
        this.racunFactory = racunFactory;
    }

    /**
     * Creates each storno stavka from an original stavka in stornoStavaka.
     */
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

    /**
     * Supplies one storno export processor per holder in doExportIfNeeded.
     */
    public void setPMSExportProcessorProvider(PMSExportProcessorProvider pmsExportProvider) {
        this.pmsExportProvider = pmsExportProvider;
    }

    public void setPosWellnessService(PosWellnessService posWellnessService) {
        this.posWellnessService = posWellnessService;
    }

    /**
     * Used for prepaid and card-consumption reversals and for reading the card balance afterwards.
     */
    public void setPaycardService(PaycardService paycardService) {
        this.paycardService = paycardService;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setOperaLoyaltyService(OperaLoyaltyService operaLoyaltyService) {
        this.operaLoyaltyService = operaLoyaltyService;
    }

    /**
     * Looks up the guest order linked to a racun in stornoPsoNarudzbe.
     */
    public void setPosGuestOrderingService(PosGuestOrderingService posGuestOrderingService) {
        this.posGuestOrderingService = posGuestOrderingService;
    }

    /**
     * Reports a paid guest order as reversed when PSO storno is enabled.
     */
    public void setPsoStornoService(PsoStornoService psoStornoService) {
        this.psoStornoService = psoStornoService;
    }
}
