/*
 * Settles a Racun against a list of NaplataDataHolder payments, then fiscalizes it, exports it to
 * external systems and publishes plugin events. checkFinish checks rights, kasa and cjenik
 * consistency, unpaid state, matching totals and per-payment rules; doProcessorStuff numbers the
 * bill, saves each new payment, fiscalizes bill and tip, and exports. Consumed holders are earlier
 * payments, counted but not saved again; holders left out of the total are tips. State is shared
 * through naplataDataHolders, the cached isOpera and isNaknadnoDodavanjeNapojnice flags,
 * fiskalniOdgovor and postNaplataException. Subclasses supply the prepaid, Mish synchronize and
 * paycard check processors.
 */
package hr.taltalix.pos.model.impl;

import hr.taltalix.common.model.event.PluginException;
import hr.taltalix.common.processor.NotCriticalProcessorException;
import hr.taltalix.common.processor.ProcessorException;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.Utilities;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.paycardplugin.model.PaycardProvjeraProcessor;
import hr.taltalix.paycardplugin.model.prepaid.PrepaidCardNaplataProcessor;
import hr.taltalix.paycardplugin.ui.SwingPinProvider;
import hr.taltalix.persistence.AkcijaKonobaraService;
import hr.taltalix.pos.KagApplication;
import hr.taltalix.pos.NaplataSpecificException;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.RacunCalculator;
import hr.taltalix.pos.data.AkcijaKase;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.CjenikVrstaNaplate;
import hr.taltalix.pos.data.CjenikVrstaNaplateService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.NaplataAdresa;
import hr.taltalix.pos.data.NaplataAdresaDataService;
import hr.taltalix.pos.data.NaplataAgencija;
import hr.taltalix.pos.data.NaplataAgencijaDataService;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.NarudzbaGosta;
import hr.taltalix.pos.data.NarudzbeGostaService;
import hr.taltalix.pos.data.ParametarKase;
import hr.taltalix.pos.data.ParametarKaseKeyType;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.Plugins;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.TipDokumenta;
import hr.taltalix.pos.data.UserException;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.VrstaNaplateService;
import hr.taltalix.pos.data.persistence.ParametriKaseService;
import hr.taltalix.pos.data.persistence.StavkaServiceImpl;
import hr.taltalix.pos.fiskalizacija.IIIFiskalException;
import hr.taltalix.pos.fiskalizacija.IIIFiskalResponse;
import hr.taltalix.pos.guestordering.PosGuestOrderingService;
import hr.taltalix.pos.loyalty.OperaLoyaltyService;
import hr.taltalix.pos.model.ChangeCjenikRacunaProcessor;
import hr.taltalix.pos.model.IIIFiskalizacijaRacunaProcessor;
import hr.taltalix.pos.model.MishSynchronizeProcessor;
import hr.taltalix.pos.model.NaplataRacunaProcessor;
import hr.taltalix.pos.model.PMSExportProcessor;
import hr.taltalix.pos.model.data.PayCard;
import hr.taltalix.pos.model.event.naplata.NaplataListener;
import hr.taltalix.pos.model.event.naplata.NaplataPluginEvent;
import hr.taltalix.pos.model.event.naplata.PostNaplataPluginEvent;
import hr.taltalix.pos.model.event.naplata.PreNaplataPluginEvent;
import hr.taltalix.pos.pms.PMSExportProcessorProvider;
import hr.taltalix.pos.pms.PMSValidationExportProcessor;
import hr.taltalix.pos.pms.opera.OperaSubtotalDivider;
import hr.taltalix.pos.pms.opera.PMSValidationException;
import hr.taltalix.pos.prepaid.PrepaidManager;
import hr.taltalix.pos.print.RacunPrinter;
import hr.taltalix.pos.wellness.PosWellnessService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Most services arrive through setters or are looked up by bean name in setApplicationContext, so
 * an instance is only usable once Spring has wired it. The bill, kasa, konobar and racunHelper
 * fields used throughout come from AbstractRacunProcessor.
 */
public abstract class NaplataRacunaProcessorImpl extends AbstractRacunProcessor
        implements NaplataRacunaProcessor, ApplicationContextAware {
    private final static Log LOGGER = LogFactory.getLog(NaplataRacunaProcessorImpl.class);

    private NaplataRacunaService naplataRacunaService;
    private AkcijaKonobaraService akcijaKonobaraService;
    private RacunService racunService;
    private KasaService kasaService;
    private VrstaNaplateService vrstaNaplateService;
    private RacunCalculator racunCalculator;
    private Cjenik cjenik;
    private ApplicationContext applicationContext;
    private KagApplication application;
    /**
     * Action whose name is checked against the waiter's permissions in checkFinish; it is read
     * from the "AKCIJA_NAPLATA" bean.
     */
    private AkcijaKase naplataAkcija;
    /**
     * Passed unchanged into the PreNaplataPluginEvent so pre-payment listeners can read extra
     * arguments supplied by the caller.
     */
    private Map<Class, Object> argumentMap;

    /**
     * A VrstaNaplate with this id bypasses the normal cjenik lookup: getCjenikVrstaNaplate picks
     * the first available pairing instead, and after saving, obradiVrstuNaplateRacuna points the
     * naplata at an in-memory pairing with this same id.
     */
    static private final Long DUMMY_CJENIK_VN_ID = -1000L;

    /**
     * Holds the most recent fiscalization response; fiskaliziraj and fiskalizirajNapojnicu both
     * overwrite it, so after a tip is fiscalized the getter returns the tip's response rather than
     * the bill's.
     */
    private IIIFiskalResponse fiskalniOdgovor;
    private PMSExportProcessorProvider pmsExportProvider;
    private CjenikVrstaNaplateService cjenikVrstaNaplateService;
    private NaplataAdresaDataService naplataAdresaDataService;
    private NaplataAgencijaDataService naplataAgencijaDataService;
    private CjenikService cjenikService;
    private StavkaService stavkaService;
    private PosWellnessService posWellnessService;
    private PrepaidManager prepaidManager;
    /**
     * Collects exceptions from the post-payment event and from PSO confirmation; any entry makes
     * publishPostNaplata report failure, and the list is handed to the Mish synchronize processor
     * for logging.
     */
    private final List<Exception> postNaplataException = new ArrayList();
    /**
     * Payments for this run in order. Consumed holders were processed earlier; holders whose
     * isUkljucenaUTotal is false are tips. The list can be replaced or shrunk during processing,
     * so callers holding the same list see the changes.
     */
    private List<NaplataDataHolder> naplataDataHolders = new ArrayList<>();
    private OperaSubtotalDivider operaSubtotalDivider;

    /**
     * Rounds the summed payment totals in getTotal before they are compared with the bill total.
     */
    private final DefaultIznosRounder iznosRounder = new DefaultIznosRounder(2);
    private ParametriKaseService parametriKaseService;

    /**
     * Set only when debug logging is on and read only by the duration log at the end of
     * doProcessorStuff.
     */
    private Date naplataBegin;
    private NarudzbeGostaService narudzbeGostaService;
    /**
     * Starts true so that a run with no tip to fiscalize reports success through
     * isFiskalizacijaNapojniceUspjesna.
     */
    private boolean isFiskalizacijaNapojniceUspjesna = true;
    /**
     * Computed once at the start of doProcessorStuff; true means the bill is already paid and only
     * a tip is being added, which makes several checks pass and skips loyalty, reservation,
     * prepaid and payment-count steps.
     */
    private boolean isNaknadnoDodavanjeNapojnice;
    private OperaLoyaltyService operaLoyaltyService;
    private PosGuestOrderingService posGuestOrderingService;
    /**
     * Cached from the kasa controller at the start of doProcessorStuff and read by
     * changeNaplataIfNeeded and obradiVrstuNaplateRacuna during that run.
     */
    private boolean isOpera;

    /**
     * Runs the checks in order and throws on the first one that fails, so a message always names
     * the earliest problem; checks that read the database or external plugins come last.
     */
    @Override
    protected void checkFinish() throws ProcessorException {
        super.checkFinish();
        if (!this.akcijaKonobaraService.findCanDo(this.konobar, this.naplataAkcija.getName()))
            throw new ProcessorException(
                    BUNDLE, "error.racun.nematePravoNaplatiti",
                    new Object[0]);
        if (null == this.cjenik)
            throw new ProcessorException(
                    BUNDLE, "error.cjenik.nijePostavljen",
                    new Object[0]);
        if (!this.cjenik.getKasaId().equals(this.kasa.getId()))
            throw new ProcessorException(
                    BUNDLE, "error.cjenik.kasaNeOdgovaraPostavljenojKasi",
                    new Object[0]);
        if (!this.racun.getKasaId().equals(this.kasa.getId()))
            throw new ProcessorException(
                    BUNDLE, "error.racun.kasaNeOdgovaraPostavljenojKasi",
                    new Object[0]);
        if (!this.racun.getCjenikId().equals(this.cjenik.getId()))
            throw new ProcessorException(
                    BUNDLE, "error.racun.cjenikNeOdgovaraPostavljenom",
                    new Object[0]);
        // For a tip added afterwards isRacunNaplacen returns false, so an already paid bill passes
        // here.
        if (isRacunNaplacen())
            throw new ProcessorException(
                    BUNDLE, "error.racun.vecNaplacen",
                    new Object[0]);

        if (!areCjeniciVrsteNaplateValid(naplataDataHolders)) {
            throw new ProcessorException(
                    BUNDLE, "error.naplata.nePripadazadanomCjeniku",
                    new Object[0]);
        }
        // Sums every holder included in the total, consumed ones too, and ignores tips. With cash
        // 30.00 and card 20.00 already counted plus a 5.00 tip, the sum is 50.00 and a 50.00 bill
        // passes. compareTo ignores scale, so 50.0 and 50.00 are equal.
        BigDecimal total = getTotal(naplataDataHolders);
        if (this.racun.getTotal()
                .compareTo(total) != 0) {
            throw new ProcessorException(
                    BUNDLE, "error.racun.moraBitiNaplacenTotal",
                    new Object[]{"Ra\\u010dun total", this.racun.getTotal(), total, this.racun.getId(),
                            ""});
        }

        // Rejects a split payment where the second included payment covers the whole bill, which
        // would leave the first at zero.
        if (!checkPrvaNaplataNotNula(naplataDataHolders, racun)) {
            throw new ProcessorException(
                    BUNDLE, "error.prvaNaplata0",
                    new Object[0]);
        }

        // The kasa is re-read from the database; when it is not allowed to work, the field is
        // replaced with the database copy before throwing, so later reads of kasa see the stored
        // state.
        Kasa dbKasa = this.kasaService.find(this.kasa);
        if (!dbKasa.getDozvoljenRad()) {
            kasa = dbKasa;
            throw new ProcessorException(BUNDLE, "message.brojacRacunaNijeUredu", new Object[0]);
        }
        // Per-payment plugin and PMS checks run last because they can call external listeners and
        // services.
        chechAllNaplataSpeciffic(naplataDataHolders, racun);
    }

    /**
     * Adding a tip to a paid bill is expected to find it paid, so that case skips the database
     * check and returns false.
     */
    private boolean isRacunNaplacen() {
        if (isNaknadnoDodavanjeNapojnice(naplataDataHolders)) {
            return false;
        }
        return this.naplataRacunaService.findNaplacen(this.racun);
    }

    /**
     * True when every holder included in the total is consumed and some holder's naplata is not
     * included. Example: a consumed 50.00 cash holder plus a new 5.00 tip gives true. allMatch on
     * no included holders is true, so a list of only tips also gives true.
     */
    private boolean isNaknadnoDodavanjeNapojnice(List<NaplataDataHolder> naplataDataHolders) {
        boolean naplateRacunaOdradene = naplataDataHolders.stream()
                .filter(NaplataDataHolder::isUkljucenaUTotal)
                .allMatch(NaplataDataHolder::isConsumed);
        boolean naplataContainsNaplataNapojnice = naplataDataHolders.stream()
                .anyMatch(ndh -> !ndh.getNaplataRacuna().isIznosUkljucenUTotal());
        return naplateRacunaOdradene && naplataContainsNaplataNapojnice;
    }

    /**
     * True when nothing is consumed yet and at least one holder is a tip, meaning the bill and its
     * tip are paid in the same run.
     */
    private boolean isNaplataRacunaZajednoSaNapojnicom(List<NaplataDataHolder> naplataDataHolders) {
        boolean isNaplataRacunaZajednoSaNapojnicom = naplataDataHolders.stream()
                .noneMatch(NaplataDataHolder::isConsumed);
        boolean postojiNapojnica = naplataDataHolders.stream()
                .anyMatch(holder -> !holder.isUkljucenaUTotal());
        return isNaplataRacunaZajednoSaNapojnicom && postojiNapojnica;
    }

    /**
     * Only new holders take part; with none left the run fails with error.nemaVrstePlacanja. The
     * choice among several payment types is left to VrstaNaplate.getVrstaNaplateForFiskalizacija.
     */
    private VrstaNaplate getPrimjenjenaVrstaNaplate(List<NaplataDataHolder> naplataDataHolderi) throws ProcessorException {
        List<NaplataDataHolder> naplataDataHolderList = naplataDataHolderi.stream()
                .filter(ndh -> !ndh.isConsumed())
                .collect(Collectors.toList());
        if (naplataDataHolderList.isEmpty()) {
            throw new ProcessorException(BUNDLE, "error.nemaVrstePlacanja", new Object[0]);
        }

        List<VrstaNaplate> vrstaNaplateList = NaplataDataHolder.extractVrsteNaplateList(naplataDataHolderList);
        return VrstaNaplate.getVrstaNaplateForFiskalizacija(vrstaNaplateList);
    }

    private void checkNaplataFiskalna(VrstaNaplate primjenjenaVrstaNaplate) {
        if (!primjenjenaVrstaNaplate.isZaFiskaliziranje()) {
            throw new UserException(BUNDLE, "message.odabranoPogresnoSredstvoPlacanjaNarudzbe");
        }
    }

    /**
     * Counts new holders included in the total. For cash, card and a tip all new, the result is 2.
     */
    private Integer getBrojNaplataRacuna(List<NaplataDataHolder> naplataDataHolders) {
        Long brojNaplataRacuna = naplataDataHolders.stream()
                .filter(holder -> !holder.isConsumed())
                .filter(NaplataDataHolder::isUkljucenaUTotal)
                .count();
        return brojNaplataRacuna.intValue();
    }

    /**
     * Clears the bill's tip amount and removes the new tip holder with the highest rbr from the
     * given list, which is changed in place and returned. Its NaplataRacuna is deleted from
     * storage when present; if no such holder exists, the list comes back unchanged.
     */
    private List<NaplataDataHolder> deleteNapojnica(Racun racun, List<NaplataDataHolder> naplate) {
        racun.setNapojnicaIznos(null);
        NaplataDataHolder naplataNapojniceHolder = naplate.stream()
                .filter(holder -> !holder.isConsumed())
                .filter(holder -> !holder.isUkljucenaUTotal())
                .max(Comparator.comparing(NaplataDataHolder::getRbr))
                .orElse(null);
        if (Objects.isNull(naplataNapojniceHolder)) {
            return naplate;
        }
        naplate.remove(naplataNapojniceHolder);
        NaplataRacuna naplataNapojnice = naplataNapojniceHolder.getNaplataRacuna();
        if (Objects.isNull(naplataNapojnice)) {
            return naplate;
        }
        naplataRacunaService.delete(naplataNapojnice);
        return naplate;
    }

    @Override
    public void doProcessorStuff() throws ProcessorException {
        this.isOpera = this.application.getKasaController().isOpera();

        // The first holder's payment type decides the document type, so the list must not be
        // empty. IRN is chosen only when the kasa keeps a separate IRN counter and that type is
        // not for fiscalization; otherwise RN.
        this.racun.setTipDokumenta(getTipDokumentaTaRacun(this.naplataDataHolders.get(0).getVrstaNaplate().isZaFiskaliziranje()));

        // checkHoleInRacuniBrojac may first repair the counter, so the run aborts only if the next
        // number is already taken or a gap remains after that repair.
        if (this.racunService.nextRacunExits(this.kasa, this.racun.getTipDokumenta())
                || checkHoleInRacuniBrojac()) {
            throw new ProcessorException(BUNDLE, "error.racun.pogreskaUBrojacu", new Object[0]);
        }

        if (LOGGER.isDebugEnabled()) {
            this.naplataBegin = new Date();
            LOGGER.debug("\n\n\n<<<<<<Početak naplate>>>>>> " + this.racun.getRedniBrojNarudzbe() + "(id "
                    + this.racun.getId() + ")");
        }

        // Fixed before any holder is processed; later steps read the field rather than recompute
        // it, because processing changes which holders are consumed.
        isNaknadnoDodavanjeNapojnice = isNaknadnoDodavanjeNapojnice(naplataDataHolders);

        List<NaplataDataHolder> obradeniNaplataHolderi = new ArrayList<>();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Objava pre-naplate");
        }

        // Listeners may replace the first new holder's payment type and naplata and change the
        // bill's cjenik, so the fiscal payment type is chosen only afterwards.
        publishPreNaplata(this.racun, naplataDataHolders);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Objava pre-naplate zavrsena");
        }

        VrstaNaplate primjenjenaVrstaNaplate = getPrimjenjenaVrstaNaplate(naplataDataHolders);
        // Bill data are copied from the first new holder only: once the flag is set,
        // prepareRacunForNaplata returns at once for every later holder, even when it skipped the
        // first one as a fiscal tip.
        boolean racunSet = false;

        // Consumed holders go into the result list unchanged so the total check and the counts
        // below still include earlier payments.
        for (NaplataDataHolder dataHolder : naplataDataHolders) {
            if (dataHolder.isConsumed()) {
                obradeniNaplataHolderi.add(dataHolder);
                continue;
            }

            prepareRacunForNaplata(racun, dataHolder, racunSet);
            racunSet = true;

            obradeniNaplataHolderi.add(obradiVrstuNaplateRacuna(dataHolder));
        }

        // A cjenik change requested by a payment is applied only after every payment is saved,
        // because setCjenik re-links and recalculates a saved naplata.
        promjeniCjenikIfNeeded(obradeniNaplataHolderi);

        List<VrstaNaplate> vrstaNaplateList = NaplataDataHolder.extractVrsteNaplateList(obradeniNaplataHolderi);
        // Every payment type in the run, consumed ones included, must belong to the bill's cjenik
        // as it stands after any change above.
        if (!this.cjenikVrstaNaplateService.exists(this.racun.getCjenikId(), vrstaNaplateList)) {
            throw new ProcessorException(BUNDLE,
                    "error.cjenik-VP.message",
                    new Object[]{this.racun.getCjenikNaziv()});
        }

        // With cash, card and a tip all new, the count is 2 (the tip is excluded); with cash and
        // card and no tip it is the list size, 2. When only a tip is added, the earlier count is
        // left as it was.
        if (!isNaknadnoDodavanjeNapojnice) {
            Integer brojNaplata = isNaplataRacunaZajednoSaNapojnicom(naplataDataHolders) ?
                    getBrojNaplataRacuna(naplataDataHolders) : naplataDataHolders.size();
            racun.setBrojNaplata(brojNaplata);
        }

        // Checks that payments are now recorded in storage; a tip-only run skips that lookup.
        zatvoriRacun(this.racun);

        // Checked again after processing because listeners and a cjenik change may have altered
        // payment totals.
        BigDecimal total = getTotal(obradeniNaplataHolderi);

        if (this.racun.getTotal().compareTo(total) != 0) {
            throw new ProcessorException(BUNDLE,
                    "error.racun.moraBitiNaplacenTotal",
                    new Object[]{" Racun Toal ", this.racun.getTotal(), total, this.racun.getId(), " PS"});
        }

        // Loyalty, reservation confirmation and prepaid recording happen only when the bill itself
        // is paid, not when a tip is added to it.
        if (application.isOperaLoyaltyEnabled() && racun.containsOperaLoyalty() && !isNaknadnoDodavanjeNapojnice) {
            useOperaLoyalty(naplataDataHolders);
        }

        if (!isNaknadnoDodavanjeNapojnice && this.racunService.containsRezervaciju(this.racun)) {
            potvrdiRezervaciju();
        }

        if (!isNaknadnoDodavanjeNapojnice && this.racun.isMishPrepaid()) {
            posaljiPrepaid(obradeniNaplataHolderi);
        }

        sendNacinPotrosnjeCardData(this.kasa, this.racun, obradeniNaplataHolderi);

        // Any fiscal error throws here, after reservations are cancelled, so nothing below runs
        // for a bill that failed fiscalization.
        fiskalizirajRacun(primjenjenaVrstaNaplate);

        // A failed tip fiscalization does not fail the bill: the tip holder is removed and
        // deleted, and the field now refers to the shortened result list, so later steps see the
        // same list without the tip.
        if (this.racun.hasNefiskaliziranaNapojnica()) {
            this.isFiskalizacijaNapojniceUspjesna = fiskalizirajNapojnicu(this.racun);
        }
        if (!this.isFiskalizacijaNapojniceUspjesna) {
            this.naplataDataHolders = deleteNapojnica(this.racun, obradeniNaplataHolderi);
        }

        boolean vanjskiSustavStarted = application.isVanjskiSustavStarted();

        // An external-system payment type is refused when the external system has not started.
        if (!vanjskiSustavStarted && primjenjenaVrstaNaplate.isVanjskiSustavType())
            throw new ProcessorException(BUNDLE, "error.dopustenaSamoGotovinskaNaplata", new Object[0]);

        // Example: with two payments, a 100.00 bill and a first payment of 40.00, the share is
        // 0.40000000 (8 decimals, half-up); with one payment it is 1. The divider then builds a
        // new holder list from the valid items.
        if (isOpera) {
            BigDecimal udioNaplate = createUdioNaplate(obradeniNaplataHolderi.get(0).getNaplataRacuna(), racun);
            obradeniNaplataHolderi = operaSubtotalDivider.divideStavkePoSubtotalimaINaplati(stavkaService.findValidneStavke(racun), udioNaplate, naplataDataHolders);
        }

        // Export runs when a PMS is enabled, connected and started, or when the fiscal payment
        // type is itself external. Tips that isNapojnicaZaProtel accepts are only flagged as sent,
        // without an export processor.
        if ((application.isAnyPMSEnabled() && application.hasMishConnection() && vanjskiSustavStarted)
                || primjenjenaVrstaNaplate.isVanjskiSustavType())
            for (NaplataDataHolder naplataDataHolder : obradeniNaplataHolderi) {
                if (naplataDataHolder.isConsumed()) {
                    continue;
                }

                if (application.isNapojnicaZaProtel(naplataDataHolder)) {
                    naplataDataHolder.getNaplataRacuna().setPoslanoVanjskiSustav(true);
                    continue;
                }

                NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
                PMSExportProcessor exportProcessor = this.pmsExportProvider.createExportProcessor(this.kasa,
                        this.racun, naplataRacuna, vrstaNaplate, vanjskiSustavStarted, application.isOfflineSchema());
                exportProcessor.finish();
            }

        // Subtotals filled in by the divider are stored as payment details and each new payment is
        // saved again.
        if (isOpera) {
            for (NaplataDataHolder naplataDataHolder : obradeniNaplataHolderi) {
                if (naplataDataHolder.isConsumed()) {
                    continue;
                }
                NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                this.naplataRacunaService.save(addDetaljeSubtotala(naplataRacuna));
            }
        }

        // A failed post-payment event does not throw; instead a Mish synchronize processor runs,
        // set not to throw, with the NEUSPJELA_NAPLATA revert type.
        if (!publishPostNaplata(this.racun, obradeniNaplataHolderi)) {
            mishSyncronizationFailedNotCritical(this.konobar, this.kasa, obradeniNaplataHolderi, this.racun);
        }

        if (Objects.isNull(racun.getVanjskiSustav())) {
            racun.setVanjskiSustav(application.findEnabledPMS());
        }

        // Reads the first holder of the field list, which may be a consumed payment.
        operaSavePaycardIdIfNeeded(naplataDataHolders.get(0).getNaplataRacuna());

        if (LOGGER.isDebugEnabled()) {
            Long trajanje = UtilitiesDate.getDateDiffInUnit(new Date(), this.naplataBegin, TimeUnit.MILLISECONDS);
            LOGGER.debug("Trajanje naplate -> " + trajanje);
            LOGGER.debug("<<<<<<<<<<Kraj naplate>>>>>>>>>>\n\n\n");
        }
    }

    /**
     * The loyalty service returns an amount that is stored, formatted as currency, together with
     * the loyalty invoice and card number as details on every holder passed in, consumed ones too.
     * Any failure becomes a ProcessorException carrying the same message.
     */
    private void useOperaLoyalty(List<NaplataDataHolder> obradeniNaplataHolderi) {
        try {
            BigDecimal loyaltyAmount = operaLoyaltyService.useLoyaltyCard(racun.getLoyaltyBroj(), kasa, racun, stavkaService.findPorezZaLoyalty(racun));

            for (NaplataDataHolder naplataDataHolder : obradeniNaplataHolderi) {
                NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.LOYALTY_POTVRDA), racun.getLoyaltyInvoice(), naplataRacuna));
                naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.LOYALTY_AMOUNT_AFTER), TextFormatter.getCurrency(loyaltyAmount), naplataRacuna));
                naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.LOYALTY_CARD), racun.getLoyaltyBroj(), naplataRacuna));
            }
        } catch (Exception e) {
            throw new ProcessorException(e.getMessage());
        }
    }

    /**
     * Copies INQUIRY_INFORMATION into the bill's paycard id only when REQUEST_TYPE is exactly "2";
     * any other request type, or a missing detail, leaves the bill unchanged.
     */
    private void operaSavePaycardIdIfNeeded(NaplataRacuna naplataRacuna) {
        DetaljNaplate requestType = naplataRacuna.getDetaljById(DetaljiNaplateEnum.REQUEST_TYPE.getName());
        if (requestType == null) return;

        if (requestType.getVrijednost().equals("2")) {
            DetaljNaplate inquiryInformation = naplataRacuna.getDetaljById(DetaljiNaplateEnum.INQUIRY_INFORMATION.getName());
            if (inquiryInformation == null) return;

            racun.setPaycardId(inquiryInformation.getVrijednost());
        } else {
            return;
        }
    }

    /**
     * Fiscalizes the bill once, using the first payment type marked as an accompanying document,
     * and only when the application is not in At fiscalization mode.
     */
    private void fiskalizirajPrateciDokument(Racun racun, List<NaplataDataHolder> naplataDataHolderList) {
        if (application.isAtFiskalizacija()) {
            return;
        }
        for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
            VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
            if (!vrstaNaplate.isPrateciDokument()) {
                continue;
            }
            fiskaliziraj(racun, vrstaNaplate);
            return;
        }
    }

    /**
     * Null or non-fiscal payment types leave the bill unfiscalized without error.
     */
    private void fiskalizirajRacun(VrstaNaplate vrstaNaplateZaFiskal) {
        if (null == vrstaNaplateZaFiskal) {
            return;
        }
        if (!vrstaNaplateZaFiskal.isZaFiskaliziranje()) {
            return;
        }
        fiskaliziraj(this.racun, vrstaNaplateZaFiskal);
    }

    /**
     * Only new payments may request a change, and each one that does calls setCjenik in list
     * order, so a later request acts on the cjenik set by an earlier one.
     */
    private void promjeniCjenikIfNeeded(List<NaplataDataHolder> naplataDataHolderList) {
        for (NaplataDataHolder dataHolder : naplataDataHolderList) {
            if (dataHolder.isConsumed()) {
                continue;
            }
            NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
            String sifraCjenikaZaPromjenu = naplataRacuna.getSifraCjenikaZapromjenu();
            if (provjeriCjenikZaPromjenu(sifraCjenikaZaPromjenu)) {
                setCjenik(this.kasa, this.racun, sifraCjenikaZaPromjenu, naplataRacuna);
            }
        }
    }

    /**
     * A change needs a non-empty code and is blocked whenever the bill uses a consumption card.
     */
    private Boolean provjeriCjenikZaPromjenu(String sifraCjenika) {
        return null != sifraCjenika
                && !sifraCjenika.isEmpty()
                && !racun.isNacinPotrosnjeCardSet();
    }

    /**
     * The processor is set to log rather than throw, so a failed sync leaves the already settled
     * bill as it is.
     */
    private void mishSyncronizationFailedNotCritical(Konobar konobar, Kasa kasa, List<NaplataDataHolder> naplataDataHolderList, Racun racun) {
        MishSynchronizeProcessor mishSynchronizeProcessor = createMishSynchronizeProcessor();
        mishSynchronizeProcessor.setThrowExceptionOnFail(false);
        mishSynchronizeProcessor.setAkcijaStorno(false);
        mishSynchronizeProcessor.setKasa(kasa);
        mishSynchronizeProcessor.setKonobar(konobar);
        mishSynchronizeProcessor.setRacun(racun);
        mishSynchronizeProcessor.setMishRevertType(MishSynchronizeProcessor.MISH_REVERT_TYPES.NEUSPJELA_NAPLATA);
        mishSynchronizeProcessor.setRevertSuccess(false);
        mishSynchronizeProcessor.setNaplataRacuna(naplataDataHolderList);
        mishSynchronizeProcessor.setExceptionForLog(postNaplataException);
        mishSynchronizeProcessor.finish();
    }

    /**
     * The event carries the external system name only when every holder is consumed; for a normal
     * payment the plugin name is null. PSO confirmation runs before the save loop so the
     * confirmation detail it adds is stored with each payment.
     */
    private boolean publishPostNaplata(Racun racun, List<NaplataDataHolder> naplataDataHolderList) {
        ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
        LOGGER.debug("....publishPostNaplata....");
        String plugin = getPostNaplataVanjskiSustavPlugin(vanjskiSustav, naplataDataHolderList);

        PostNaplataPluginEvent event = new PostNaplataPluginEvent(this.kasa, racun, naplataDataHolderList, "0", plugin);
        try {
            this.applicationContext.publishEvent(event);
            boolean naplataPSOEnabled = this.parametriKaseService.findByTypeAndKey(ParametarKaseType.NARUDZBE_GOSTA, ParametarKaseKeyType.POTVRDA_NAPLATE_PSO)
                    .getBooleanValue();
            potvrdaNaplatePSO(racun, naplataPSOEnabled, naplataDataHolderList);

            for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
                if (naplataDataHolder.isConsumed()) {
                    continue;
                }
                NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                // Any earlier MAC_ADDRESS detail is removed first, so each new payment holds
                // exactly one.
                naplataRacuna.removeDetalj(DetaljiNaplateEnum.MAC_ADDRESS.getName());
                naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.MAC_ADDRESS.getName(), Utilities.getMacAddress(), Boolean.valueOf(true)));
                this.naplataRacunaService.save(naplataRacuna);
            }

            // Failures recorded earlier, such as a failed PSO confirmation, also make this return
            // false, since only an empty list counts as success. Any exception thrown inside is
            // logged and reported as false.
            if (null != event.getException()) {
                this.postNaplataException.add(event.getException());
            }
            boolean published = this.postNaplataException.isEmpty();
            return published;
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns null as soon as a new holder is found, so a name comes back only for runs where
     * every holder, or none at all, is consumed, and only when the bill has an external system.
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
     * Replaces the detail of that name with the id as text, for example -1 becomes "-1".
     */
    private void setDetaljNaplate(NaplataRacuna naplataRacuna, Long pkaKarRnId, DetaljiNaplateEnum detaljiNaplate) {
        String detaljiNaplateName = detaljiNaplate.getName();
        naplataRacuna.removeDetalj(detaljiNaplateName);
        naplataRacuna.addDetalj(new DetaljNaplate(detaljiNaplateName, String.valueOf(pkaKarRnId), naplataRacuna));
    }


    /**
     * Only bills with a consumption card that are not prepaid qualify. The card bill is saved only
     * if every new payment is included in the total, none comes from an external system and a Mish
     * connection exists; any new tip or external payment blocks it. The returned id is then
     * written to every holder, consumed ones included.
     */
    private void sendNacinPotrosnjeCardData(Kasa kasa, Racun racun, List<NaplataDataHolder> naplate) {
        if (!racun.isNacinPotrosnjeCardSet()
                || racun.isPrepaid()) {
            return;
        }
        long pkaRnId = -1;
        boolean nijeVanjskiSustav = true;
        for (NaplataDataHolder naplataDataHolder : naplate) {
            if (naplataDataHolder.isConsumed()) {
                continue;
            }
            if (!naplataDataHolder.isUkljucenaUTotal()) {
                nijeVanjskiSustav = false;
                continue;
            }
            if (naplataDataHolder.getNaplataRacuna().isFromVanjskiSustav()
                    || !application.hasMishConnection()) {

                nijeVanjskiSustav = false;
            }
        }
        if (nijeVanjskiSustav) {
            pkaRnId = this.prepaidManager.saveNpCardRacun(kasa, racun, naplate);
        }
        if (nijeVanjskiSustav) {
            for (NaplataDataHolder naplataDataHolder : naplate) {
                NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                setDetaljNaplate(naplataRacuna, pkaRnId, DetaljiNaplateEnum.PKA_KAR_NP_RN_ID);
            }
        }
    }


    /**
     * Runs only for bills taken from PSO and only when the POTVRDA_NAPLATE_PSO parameter is on.
     */
    private void potvrdaNaplatePSO(Racun racun, boolean isPotvrdaNaplatePSOEnabled, List<NaplataDataHolder> naplate) {
        if (!racun.isRacunPreuzetIzPSO()) {
            return;
        }
        if (!isPotvrdaNaplatePSOEnabled) {
            return;
        }
        // Stays -1 when confirmation fails; the finally block still records it, so a failed
        // confirmation is stored as GAS_PSO_POTVRDA "-1" and the exception goes to
        // postNaplataException.
        long gasPotvrdaPSOId = -1;
        try {
            gasPotvrdaPSOId = this.narudzbeGostaService
                    .potvrdaNaplatePSO(racun.getIdNarudzbeGosta(),
                            racun.getRedniBrojZaPsoPotvrdu(this.kasa.getSifra()));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            this.postNaplataException.add(e);
            return;
        } finally {
            for (NaplataDataHolder naplataDataHolder : naplate) {
                if (naplataDataHolder.isConsumed()) {
                    continue;
                }
                NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
                naplataRacuna.addDetalj(new DetaljNaplate(String.valueOf(DetaljiNaplateEnum.GAS_PSO_POTVRDA),
                        String.valueOf(gasPotvrdaPSOId), naplataRacuna));
            }
        }
    }

    /**
     * The prepaid manager records the bill first; then every holder's naplata is saved, consumed
     * ones too, so details set there are stored.
     */
    private void posaljiPrepaid(List<NaplataDataHolder> naplataRacunaList) {
        this.prepaidManager.savePrepaidRacun(this.kasa, this.racun, naplataRacunaList);
        for (NaplataDataHolder dataHolder : naplataRacunaList) {
            NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
            this.naplataRacunaService.save(naplataRacuna);
        }
    }

    /**
     * Confirms each item with a reservation using the kasa's GAS id, the bill year and the bill
     * number. The first ServiceException stops the loop and fails the payment.
     */
    private void potvrdiRezervaciju() {
        for (Stavka stavka : this.stavkaService.findAllWithRezervacija(this.racun)) {
            try {
                this.posWellnessService.potvrdiRezervaciju(stavka.getIdRezervacije(),
                        this.kasa.getGasId(), this.racun.getGodina(), this.racun.getRedniBrojRacuna());
            } catch (ServiceException e) {
                throw new ProcessorException(BUNDLE, "error.wellness.greskaKodSlanjaRez",
                        e, new Object[0]);
            }
        }
    }

    /**
     * Stops at the first failed cancellation and returns its message text; returns an empty string
     * when all succeed, so the result can be appended to a fiscal error message.
     */
    private String stornirajRezervaciju() {
        for (Stavka stavka : this.stavkaService.findAllWithRezervacija(this.racun)) {
            try {
                this.posWellnessService.stornirajRezervaciju(stavka.getIdRezervacije());
            } catch (ServiceException e) {
                return BUNDLE.getString("error.wellness.greskaKodSlanjaRez");
            }
        }
        return "";
    }

    /**
     * The current pairing is found from the naplata's own id. Nothing happens when the requested
     * code matches that pairing's cjenik or the bill already uses the target cjenik. Otherwise the
     * payment type must exist on the new cjenik, the bill is moved by ChangeCjenikRacunaProcessor,
     * and the naplata is re-linked, given the bill's new total, recalculated and saved.
     */
    private void setCjenik(Kasa kasa, Racun racun, String cjenikSifra, NaplataRacuna naplataRacuna) throws ProcessorException {
        boolean changed = false;
        CjenikVrstaNaplate cvn = this.cjenikVrstaNaplateService.findById(naplataRacuna.getCjenikVrstaNaplateId());

        if (null != cjenikSifra) {
            if (!cvn.getCjenik().getSifra().equals(cjenikSifra)) {
                Cjenik cjenik = this.cjenikService.findByKasaSifra(this.kasa, cjenikSifra);
                if (null == cjenik) {
                    throw new ProcessorException(
                            BUNDLE, "error.cjenik.nepostojeci",
                            new Object[0]);
                }
                if (racun.getCjenikId().equals(cjenik.getId()))
                    return;
                if (!canSetCjenik(racun, cjenik)) {
                    throw new ProcessorException(
                            BUNDLE, "error.cjenik.nijeMogucePostaviti",
                            new Object[0]);
                }
                VrstaNaplate vrstaNaplate = cvn.getVrstaNaplate();
                CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(cjenik, vrstaNaplate);
                if (null == cjenikVrstaNaplate) {
                    throw new ProcessorException(
                            BUNDLE, "error.cjenik.nijeMoguceNaplatitiKoristeciVrstuNaplate",
                            new Object[]{cjenik.getSifra(), cjenik.getNaziv(),
                                    vrstaNaplate.getSifra(), vrstaNaplate.getNaziv()});
                }
                ChangeCjenikRacunaProcessor changeCjenikRacunaProcessor = createChangeCjenikRacunaProcessor();
                changeCjenikRacunaProcessor.setKasa(kasa);
                changeCjenikRacunaProcessor.setKonobar(this.konobar);
                changeCjenikRacunaProcessor.setRacun(racun);
                changeCjenikRacunaProcessor.setCjenik(cjenik);
                changeCjenikRacunaProcessor.finish();

                naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
                naplataRacuna.setTotal(racun.getTotal());
                this.racunCalculator.calculate(racun, naplataRacuna);
                changed = true;
            }
        }
        if (changed)
            this.naplataRacunaService.save(naplataRacuna);
    }

    /**
     * When the kasa allows one cjenik per bill, the new cjenik must contain every article on the
     * bill; otherwise any non-null bill and cjenik pass.
     */
    private boolean canSetCjenik(Racun racun, Cjenik cjenik) {
        return (null != racun) && (null != cjenik) &&
                (!kasa.isJedanCjenikPoRacunu() ||
                        cjenikContainsArtikli(racun, cjenik));
    }

    private boolean cjenikContainsArtikli(Racun racun, Cjenik cjenik) {
        return this.stavkaService.findCjenikSadrziSveArtikle(racun, cjenik);
    }

    /**
     * Looks the pairing up by the bill's kasa id, the cjenik code and the payment type code.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(Cjenik cjenik, VrstaNaplate vrstaNaplate) {
        return this.cjenikVrstaNaplateService.findByKasaCjenikSifraAndVrstaNaplateSifra(this.racun.getKasaId(),
                cjenik.getSifra(), vrstaNaplate.getSifra());
    }

    /**
     * Example: the highest stored number is 41 and the counter's next number is 42, so 41 equals
     * 42 - 1 and there is no hole; a next number of 44 would be a hole. A null or 0 maximum means
     * no bills yet, so no hole.
     */
    private boolean cousesHole() {
        Integer lastRbr = this.racunService.findMaxBrojRacuna(this.kasa, this.racun.getTipDokumenta());
        if ((null == lastRbr) || (lastRbr == 0)) {
            return false;
        }
        int brojSlijedecegRacuna = this.kasaService.findBrojSlijedecegRacuna(this.kasa, this.racun.getTipDokumenta());

        return lastRbr != (brojSlijedecegRacuna - 1);
    }

    /**
     * Repairs the counter once when a hole is found, then checks again; true means the hole is
     * still there.
     */
    private boolean checkHoleInRacuniBrojac() {
        if (cousesHole()) {
            this.kasaService.fixSlijedeciBrojRacunaRacuna(this.kasa, this.racun.getTipDokumenta());
        }
        return cousesHole();
    }

    /**
     * The guest-order check runs once before the loop and may throw on its own. For each new
     * payment it checks the maximum amount, the item rules and, when the payment type has a plugin
     * listener, that listener's canAddNaplata. With a PMS enabled and started, each new payment is
     * then validated for export.
     */
    private void chechAllNaplataSpeciffic(List<NaplataDataHolder> naplataDataHolderList, Racun racun) throws ProcessorException {
        boolean isNaplataNarudzbeGostaValid = isNaplataNarudzbeGostaValid(racun);
        for (NaplataDataHolder dataHolder : naplataDataHolderList) {
            if (dataHolder.isConsumed()) {
                continue;
            }
            VrstaNaplate vrstaNaplate = dataHolder.getVrstaNaplate();
            NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
            if (dataHolder.isPrekoracenMaxTotal()) {
                throw new ProcessorException(
                        BUNDLE, "error.racun.iznosNaplateJeVeciOdMaksimalnogIznosa",
                        new Object[]{vrstaNaplate.getNaziv(), vrstaNaplate.getMaksimalniIznos(), this.kasa.getDomacaValuta()});
            }
            if (!checkForStavkaSpecific(vrstaNaplate, racun, isNaplataNarudzbeGostaValid)) {
                throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceNaplatitiVN", new Object[0]);
            }

            // The payment type's plugin type picks the listener; without one, the plugin check is
            // skipped for that payment.
            int pluginTip = vrstaNaplate.getPluginTip();
            NaplataListener npListener = Plugins.getNaplataListenerByTip(this.applicationContext, pluginTip);
            if (npListener == null) {
                continue;
            }
            LOGGER.debug("Racun:" + racun.getRedniBrojNarudzbe() + ", Vrsta naplate: "
                    + dataHolder.getVrstaNaplate().getSifra() + "-" + dataHolder.getVrstaNaplate().getNaziv()
                    + ", npCardAdresaRbr: " + getNpCardAdresaOwner(racun));
            npListener.setNpCardAdresaRbr(getNpCardAdresaOwner(racun));

            try {
                if (!npListener.canAddNaplata(racun, naplataRacuna)) {
                    throw new ProcessorException(BUNDLE, "error.racun.nijeMoguceNaplatiti", new Object[0]);
                }
            } catch (NaplataSpecificException e) {
                // Messages from the listener's own exception are passed on as they are; a
                // Hibernate failure is reported as a missing plugin.
                throw new ProcessorException(e.getMessage());
            } catch (HibernateException e) {
                throw new ProcessorException(BUNDLE, "error.plugin.nePostoji", e, new Object[0]);
            }
        }

        if (application.isAnyPMSEnabled() && application.isVanjskiSustavStarted()) {
            try {
                for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
                    if (naplataDataHolder.isConsumed()) {
                        continue;
                    }
                    PMSValidationExportProcessor validationExportProcessor = this.pmsExportProvider
                            .createValidationExportProcessor(this.kasa, this.racun, naplataDataHolder.getVrstaNaplate(),
                                    naplataDataHolder.getNaplataRacuna(), application.isOfflineSchema());
                    validationExportProcessor.validate();

                    // In isOpera mode, export also needs the bill's revenue place code; a missing
                    // one is raised as a validation error inside the same try block.
                    if (application.getKasaController().isOpera() && (null == racun.getSifraMjestaPrihoda() || racun.getSifraMjestaPrihoda().isEmpty())) {
                        throw new PMSValidationException(BUNDLE, "error.racun.nemaPostavljenoMjestoPrihoda", new Object[0]);
                    }
                }
            } catch (PMSValidationException e) {
                throw new ProcessorException(e.getMessage(), e);
            }
        }
    }

    /**
     * Every path that returns gives true. It throws only when a PSO order is already marked paid
     * and its total differs from the bill total.
     */
    private boolean isNaplataNarudzbeGostaValid(Racun racun) {
        if (!racun.isRacunPreuzetIzPSO()) {
            return true;
        }
        NarudzbaGosta narudzbaGosta = this.posGuestOrderingService.findById(racun.getIdNarudzbeGosta());
        if (!narudzbaGosta.isOznakaPlaceno()) {
            return true;
        }
        if (narudzbaGosta.getTotal().compareTo(racun.getTotal()) != 0) {
            throw new ProcessorException(BUNDLE, "error.naplaceniRacunUVanjskomSustavuMoraImatiIstiTotal", new Object[0]);
        }
        return true;
    }

    /**
     * Rules are tried in order: a hot-meal bill allows only mandatory types; a prepaid bill allows
     * types on its prepaid list or types not forbidden; otherwise a valid guest order allows any
     * type.
     */
    private boolean checkForStavkaSpecific(VrstaNaplate
                                                   vrstaNaplate, Racun racun, boolean isNaplataNarudzbeGostaValid) {
        if (isTopliObrok(racun)) {
            return checkVnForTopliObrok(vrstaNaplate);
        } else if (racun.isPrepaid()) {
            return checkVnForPrepaid(vrstaNaplate, racun.getId()) || zabranjenaVrstaNaplate(vrstaNaplate);
        } else if (isNaplataNarudzbeGostaValid) {
            return true;
        }
        return zabranjenaVrstaNaplate(vrstaNaplate);
    }

    /**
     * The product codes that mark a hot meal come from the kasa controller; the item check itself
     * is done by the stavka service.
     */
    private boolean isTopliObrok(Racun racun) {
        String[] sifreProizvodaZaTopliObrok = this.application.getKasaController().getSifreProizvodaZaTopliObrok();
        return this.stavkaService.isRacunContainsTopliObrok(racun, sifreProizvodaZaTopliObrok);
    }


    /**
     * A bill without a prepaid item fails. Otherwise the item's product marker selects the list of
     * allowed payment codes.
     */
    private boolean checkVnForPrepaid(VrstaNaplate vrstaNaplate, Long racunId) {
        Stavka stavka = this.stavkaService.findPrepaidStavkaByRacunId(racunId);
        if (Objects.isNull(stavka))
            return false;
        Integer prepaidType = stavka.getOznakaProizvoda();
        List<String> dozvoljeneVrsteNaplateZaPrepaid = this.application.getKasaController().getDozvoljeneVrsteNaplateZaPrepaid(prepaidType);
        return isVrstaNaplateForPrepaid(vrstaNaplate, dozvoljeneVrsteNaplateZaPrepaid);
    }

    /**
     * An empty list allows every type; otherwise codes match case-insensitively, so "kar" matches
     * "KAR".
     */
    private boolean isVrstaNaplateForPrepaid(VrstaNaplate vrstaNaplate, List<String> dozvoljeneVrsteNaplate) {
        if (dozvoljeneVrsteNaplate.isEmpty()) {
            return true;
        }
        return dozvoljeneVrsteNaplate.stream()
                .anyMatch(vn -> vn.equalsIgnoreCase(vrstaNaplate.getSifra()));
    }


    /**
     * Adding a tip skips this rule. An empty mandatory list rejects every type, and the match uses
     * equals, so unlike the other lists it is case-sensitive.
     */
    private boolean checkVnForTopliObrok(VrstaNaplate vrstaNaplate) {
        if (isNaknadnoDodavanjeNapojnice(naplataDataHolders)) {
            return true;
        }
        String[] obavezneVrsteNaplateZaTopliObrok = this.application.getKasaController().getObavezneVrsteNaplateZaTopliObrok();
        if (obavezneVrsteNaplateZaTopliObrok.length == 0) {
            return false;
        }
        return Arrays.asList(obavezneVrsteNaplateZaTopliObrok).contains(vrstaNaplate.getSifra());
    }

    /**
     * Returns true when the type is not in the forbidden list, comparing case-insensitively; an
     * empty list allows everything.
     */
    private boolean zabranjenaVrstaNaplate(VrstaNaplate vrstaNaplate) {
        String[] zabranjeneVrsteNaplate = application.getKasaController().getZabranjeneVrsteNaplate();
        return Arrays.stream(zabranjeneVrsteNaplate)
                .noneMatch(vn -> vn.equalsIgnoreCase(vrstaNaplate.getSifra()));
    }

    /**
     * Runs a paycard check for the bill's card and returns its address id only when the card
     * owner's node equals the card's node; otherwise, or without a card, null.
     */
    private Long getNpCardAdresaOwner(Racun racun) {
        if (!racun.isNacinPotrosnjeCardSet()) {
            return null;
        }
        PaycardProvjeraProcessor paycardProvjeraProcessor = createPaycardProvjeraProcessor();
        paycardProvjeraProcessor.setKasa(this.kasa);
        paycardProvjeraProcessor.setCardNumber(racun.getNacinPotrosnjeCard());
        paycardProvjeraProcessor.finish();
        PayCard paycard = paycardProvjeraProcessor.getPaycard();
        return paycard.getCvorVlasnikaKartice().equals(paycard.getCvor()) ? paycard.getAdresaId() : null;
    }

    /**
     * Every new payment type needs a pairing on the current cjenik; the dummy id is resolved
     * through the first available pairing instead.
     */
    private boolean areCjeniciVrsteNaplateValid(List<NaplataDataHolder> naplataDataHolderList) {
        for (NaplataDataHolder dataHolder : naplataDataHolderList) {
            if (dataHolder.isConsumed()) {
                continue;
            }
            VrstaNaplate vrstaNaplate = dataHolder.getVrstaNaplate();
            if (null == getCjenikVrstaNaplate(vrstaNaplate))
                return false;
        }
        return true;
    }

    private List<NaplataDataHolder> getNaplataDataHolderiNapojnice(List<NaplataDataHolder> naplataDataHolders) {
        List<NaplataDataHolder> naplataDataHolderiNapojnice = naplataDataHolders.stream()
                .filter(ndh -> !ndh.getNaplataRacuna().isIznosUkljucenUTotal())
                .collect(Collectors.toList());
        return naplataDataHolderiNapojnice;
    }

    /**
     * Example: included payments of 30.00 and 20.00 plus a 5.00 tip give 50.00. Consumed payments
     * count, so the result covers the whole bill across runs.
     */
    private BigDecimal getTotal(List<NaplataDataHolder> ndh) {
        BigDecimal iznos = BigDecimal.ZERO;

        List<NaplataDataHolder> naplataDataHolderList = ndh.stream()
                .filter(NaplataDataHolder::isUkljucenaUTotal)
                .collect(Collectors.toList());

        for (NaplataDataHolder dataHolder : naplataDataHolderList) {
            NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
            iznos = iznos.add(naplataRacuna.getTotal());
        }

        return this.iznosRounder.round(iznos);
    }

    public IIIFiskalResponse getFiskalniOdgovor() {
        return this.fiskalniOdgovor;
    }


    /**
     * True when no new holder is a tip; with no new holders at all it is also true.
     */
    private boolean isNaplataRacuna() {
        return naplataDataHolders.stream()
                .filter(holder -> !holder.isConsumed())
                .allMatch(NaplataDataHolder::isUkljucenaUTotal);
    }

    /**
     * The checks run in order: a kasa without fiscalization, or no new tip, counts as success. An
     * IRN tip only records its amount and time. A tip that cannot be fiscalized, or whose request
     * fails, returns false so the caller deletes it. When only a tip is being added, an error
     * response instead fails the whole run.
     */
    private boolean fiskalizirajNapojnicu(Racun racun) {
        if (!kasa.isFiskalizacijaPrimjenjena()) {
            return true;
        }

        if (isNaplataRacuna()) {
            return true;
        }

        NaplataDataHolder napojnicaHolder = getNapojnicaHolder(naplataDataHolders);
        if (Objects.isNull(napojnicaHolder)) {
            return false;
        }

        if (napojnicaHolder.getVrstaNaplate().isNaplataIrn()) {
            racun.setNapojnicaIznos(napojnicaHolder.getNaplataRacuna().getTotal());
            racun.setVrijemeFiskalizacije(new Date());
            return true;
        }
        if (!isNapojnicaSetForFiskalizacija(racun, napojnicaHolder)) {
            return false;
        }

        boolean errorResponse;
        try {
            this.fiskalniOdgovor = doFiskalizacijaNapojnice(racun, napojnicaHolder.getVrstaNaplate());
            errorResponse = this.fiskalniOdgovor.isErrorResponse();
            if (isNaknadnoDodavanjeNapojnice && errorResponse) {
                throw new IIIFiskalException(BUNDLE,
                        "error.neuspjesnaFiskalizacijaNapojnice",
                        new Object[]{fiskalniOdgovor.getSifraGreskeIPoruka()});
            }
        } catch (ProcessorException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }

            return false;
        } catch (IIIFiskalException e) {
            throw new ProcessorException(e.getMessage());
        }

        return !errorResponse;
    }

    /**
     * When several new tips exist, the one with the highest rbr is used, the same one
     * deleteNapojnica would remove.
     */
    private NaplataDataHolder getNapojnicaHolder(List<NaplataDataHolder> naplataDataHolders) {
        NaplataDataHolder napojnicaHolder = naplataDataHolders.stream()
                .filter(holder -> !holder.isConsumed())
                .filter(holder -> !holder.isUkljucenaUTotal())
                .max(Comparator.comparing(NaplataDataHolder::getRbr))
                .orElse(null);
        return napojnicaHolder;
    }

    /**
     * A tip can be fiscalized only when it has an amount, the bill itself is fiscalized, and its
     * payment type is present and marked for fiscalization.
     */
    private boolean isNapojnicaSetForFiskalizacija(Racun racun, NaplataDataHolder napojnicaHolder) {
        BigDecimal napojnicaIznos = napojnicaHolder.getNaplataRacuna().getTotal();

        if (Objects.isNull(napojnicaIznos)) {
            return false;
        }

        if (!racun.isFiskaliziran()) {
            return false;
        }

        VrstaNaplate vrstaNaplate = napojnicaHolder.getVrstaNaplate();
        if (Objects.isNull(vrstaNaplate)) {
            return false;
        }

        return vrstaNaplate.isZaFiskaliziranje();
    }


    /**
     * Does nothing on a kasa without fiscalization. If the request throws, reservations are
     * cancelled whether or not the bill has any; on an error response, only bills with
     * reservations are cancelled. Either way the cancellation message is appended to the error.
     */
    private void fiskaliziraj(Racun racun, VrstaNaplate vrstaNaplate) throws ProcessorException {
        if (!this.kasa.isFiskalizacijaPrimjenjena())
            return;
        // short pause before the fiscalization request
        try {
            Thread.sleep(500);
            this.fiskalniOdgovor = doFiskalizacija(racun, vrstaNaplate);
        } catch (ProcessorException e) {

            String error = stornirajRezervaciju();
            throw new ProcessorException(e.getMessage() + " " + error);
        } catch (InterruptedException e) {
            throw new ProcessorException(BUNDLE, "error.fiskal.threadError", e, new Object[0]);
        }

        if (this.fiskalniOdgovor.isErrorResponse()) {
            String error = "";
            if (this.racunService.containsRezervaciju(racun)) {
                error = stornirajRezervaciju();
            }

            throw new ProcessorException("\n" + this.fiskalniOdgovor.getSifraGreske() +
                    " " + this.fiskalniOdgovor.getPoruka() +
                    " " + error);
        }
    }

    /**
     * The tip processor is fetched by bean name on each call and given the payment type's fiscal
     * code.
     */
    private IIIFiskalResponse doFiskalizacijaNapojnice(Racun racun, VrstaNaplate vrstaNaplate) {
        IIIFiskalizacijaRacunaProcessor fiskalizacijaNapojniceProcessor = (IIIFiskalizacijaRacunaProcessor) this.applicationContext.getBean("iiiFiskalizacijaNapojniceProcessor");
        fiskalizacijaNapojniceProcessor.setKasa(this.kasa);
        fiskalizacijaNapojniceProcessor.setKonobar(this.konobar);
        fiskalizacijaNapojniceProcessor.setRacun(racun);
        fiskalizacijaNapojniceProcessor.setSifraVrsteNaplate(vrstaNaplate.getSifraZaFiskalizaciju());
        fiskalizacijaNapojniceProcessor.finish();
        return fiskalizacijaNapojniceProcessor.getOdgovor();
    }

    /**
     * The bean name depends on the bill's pre-bill flag and on whether the payment type is an
     * accompanying document.
     */
    private IIIFiskalResponse doFiskalizacija(Racun racun, VrstaNaplate vrstaNaplate) {
        IIIFiskalizacijaRacunaProcessor fiskalizacijaRacunaProcessor = (IIIFiskalizacijaRacunaProcessor)
                this.applicationContext.getBean(getFiskalizacijaProcessor(racun.includePredracunInFiskalizacija(), vrstaNaplate.isPrateciDokument()));
        fiskalizacijaRacunaProcessor.setKasa(this.kasa);
        fiskalizacijaRacunaProcessor.setKonobar(this.konobar);
        fiskalizacijaRacunaProcessor.setRacun(racun);
        fiskalizacijaRacunaProcessor.setSifraVrsteNaplate(vrstaNaplate.getSifraZaFiskalizaciju());
        fiskalizacijaRacunaProcessor.finish();

        return fiskalizacijaRacunaProcessor.getOdgovor();
    }


    /**
     * Order matters: adding a tip wins over everything, then At mode, then accompanying document,
     * then pre-bill. Example: not a tip run, not At, not accompanying, pre-bill true gives
     * "iiiFiskalizacijaracunaSPredracunomProcessor".
     */
    private String getFiskalizacijaProcessor(Boolean isPredracun, Boolean prateciDokument) {
        if (isNaknadnoDodavanjeNapojnice) {
            return "iiiFiskalizacijaNapojniceProcessor";
        }
        if (application.isAtFiskalizacija()) {
            return "iiiAtFiskalizacijaRacunaProcessor";
        } else if (prateciDokument) {
            return "iiiFiskalizacijaPratecihDokumenataProcessor";
        } else if (isPredracun) {
            return "iiiFiskalizacijaracunaSPredracunomProcessor";
        } else {
            return "iiiFiskalizacijaRacunaProcessor";
        }

    }

    /**
     * Copies guest count and discount from the naplata and recalculates the bill without changing
     * the naplata. A number is taken from the counter only when the bill has none, so a bill that
     * already has one keeps it and the counter is not advanced again.
     */
    private void prepareRacunForNaplata(Racun racun, NaplataDataHolder naplataDataHolder, Boolean racunAlreadySet) {
        if (racunAlreadySet) {
            return;
        }
        // A tip paid on an already fiscalized bill must not overwrite the bill's data.
        if (racun.isFiskaliziran() && isNaplataFiskalneNapojnice(naplataDataHolder)) {
            return;
        }
        NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();

        racun.setBrojGostiju(naplataRacuna.getBrojGostiju());
        this.racunCalculator.calculateNoChangeNaplata(racun, naplataRacuna);
        racun.setDatumVrijeme(new Date());

        racun.setPopustTip(naplataRacuna.getPopustTip());
        racun.setStopaPopust(naplataRacuna.getStopaPopust());
        racun.setIznosPopust(naplataRacuna.getIznosPopust());

        if (null == racun.getRedniBrojRacuna()) {
            Integer redniBrojRacuna = this.kasaService.sljedeciBrojRacuna(racun.getKasaId(),
                    racun.getTipDokumenta());
            racun.setRedniBrojRacuna(redniBrojRacuna);
        }
    }

    private boolean isNaplataFiskalneNapojnice(NaplataDataHolder naplataDataHolder) {
        return !naplataDataHolder.getNaplataRacuna().isIznosUkljucenUTotal();
    }

    /**
     * IRN is used only with a separate IRN counter and a non-fiscal payment type; everything else
     * is RN.
     */
    private TipDokumenta getTipDokumentaTaRacun(boolean isZaFiskaliziranje) {
        if (this.kasa.isOdvojeniIRNBrojac() && !isZaFiskaliziranje) {
            return TipDokumenta.IRN;
        }
        return TipDokumenta.RN;
    }

    /**
     * A null cjenik GAS id never matches; otherwise it must equal either of the card's two cjenik
     * GAS ids.
     */
    private Boolean isCjenikPresentInPaycard(PayCard payCard, Long currentNp) {
        if (null == currentNp)
            return false;
        return currentNp.equals(payCard.getCjenikGasId()) || currentNp.equals(payCard.getCjenikGasId2());
    }

    /**
     * Saves one new payment in three passes: once after linking it to its pairing and bill, again
     * after adding bill number, year and card details, and a final time after plugins and checks.
     */
    private NaplataDataHolder obradiVrstuNaplateRacuna(NaplataDataHolder naplataDataHolder) throws ProcessorException {
        NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();

        VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
        naplataRacuna.setSredstvoPlacanjaNaziv(vrstaNaplate.getNaziv());
        naplataRacuna.setSredstvoPlacanjaSifra(vrstaNaplate.getSifra());
        CjenikVrstaNaplate cjenikVrstaNaplate = getCjenikVrstaNaplate(vrstaNaplate);

        if (Objects.isNull(cjenikVrstaNaplate)) {
            throw new ProcessorException(BUNDLE, "error.naplata.nePripadazadanomCjeniku", new Object[0]);
        }

        // Checked before saving because the pairing id is swapped for the dummy one only after the
        // card details are saved.
        boolean dummyCjenikVrstaNaplate = vrstaNaplate.getId().equals(DUMMY_CJENIK_VN_ID);

        // The identity test picks only the first new payment included in the total, so an
        // accompanying document is fiscalized once per run, not once per payment.
        if (naplataDataHolder.isUkljucenaUTotal() && naplataDataHolder == this.naplataDataHolders.stream()
                .filter(ndh -> !ndh.isConsumed() && ndh.isUkljucenaUTotal()).findFirst().orElse(null)) {
            fiskalizirajPrateciDokument(racun, this.naplataDataHolders);
        }

        if (!naplataDataHolder.isUkljucenaUTotal()) {
            racun.setNapojnicaIznos(naplataDataHolder.getNaplataRacuna().getTotal());
        }

        // An IRN tip on a fiscal kasa gets its fiscal time stamped here and the bill saved, since
        // it is not sent for fiscalization later.
        if (isIrnNapojnicaFiskalneKase(naplataDataHolder)) {
            this.racun.setVrijemeFiskalizacijeNapojnice(new Date());
            this.racunService.save(this.racun);
        }

        naplataRacuna.setCjenikVrstaNaplateId(cjenikVrstaNaplate.getId());
        naplataRacuna.setRacunId(this.racun.getId());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Spremanje naplate");
        }
        this.naplataRacunaService.save(naplataRacuna);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Spremanje naplacenog racuna");
        }
        // The number comes from prepareRacunForNaplata or an earlier run; these details tie the
        // payment to the bill's number and year.
        naplataRacuna
                .addDetalj(
                        new DetaljNaplate(
                                DetaljiNaplateEnum.REDNI_BROJ_RACUNA.getName(),
                                this.racun.getRedniBrojRacuna().toString()));

        naplataRacuna
                .addDetalj(
                        new DetaljNaplate(
                                DetaljiNaplateEnum.GODINA_RACUNA.getName(),
                                String.valueOf(this.racun.getGodina())));

        // A consumption-card bill needs a card that accepts the bill's cjenik and is within its
        // subsidy limit. Old card details are removed before fresh ones are added, so repeated
        // processing leaves one of each.
        if (this.racun.isNacinPotrosnjeCardSet()) {
            PaycardProvjeraProcessor processor = (PaycardProvjeraProcessor) application.getBean("provjeraPaycardaProcessor");
            processor.setCardNumber(racun.getNacinPotrosnjeCard());
            processor.setKasa(kasa);
            processor.finish();
            PayCard payCard = processor.getPaycard();

            Long npGasId = this.cjenikService.findGasId(this.racun.getCjenikId());

            if (!isCjenikPresentInPaycard(payCard, npGasId)) {
                throw new UserException(BUNDLE, "error.racun.cjenikNeOdgovaraPostavljenom");

            }
            this.prepaidManager.provjeriLimitSubvencije(this.kasa, this.racun, payCard);

            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_IME.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_PREZIME.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_SIFRA.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_TIP.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_CVOR.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_CARD_CVOR2.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.PKAKAR_RACUN_OJ.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_PAYCARD_ID.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.NP_BROJ_KARTICE.getName());
            naplataRacuna.removeDetalj(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName());

            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_IME.getName(), payCard.getIme()));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_PREZIME.getName(), payCard.getPrezime()));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PAY_CARD_CJENIK_GAS_ID.getName(), Long.toString(npGasId)));

            // In isOpera mode the ZMP_OJR detail is always added, even when empty; otherwise only
            // when the card has a value.
            if (isOpera) {
                naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName(), payCard.getZmpOjrSifra()));
            } else if (payCard.getZmpOjrSifra() != null) {
                naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_ZMP_OJR.getName(), payCard.getZmpOjrSifra()));
            }

            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_CVOR.getName(), payCard.getCvor()));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.PKAKAR_RACUN_OJ.getName(), payCard.getCvor()));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_CVOR2.getName(), payCard.getCvorVlasnikaKartice()));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_BROJ_KARTICE.getName(), payCard.getBrojKartice()));
            naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.NP_PAYCARD_ID.getName(), payCard.getId().toString()));
            populateCardOwnerData(naplataRacuna, payCard);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Ponovno spremanje naplate");
        }
        this.naplataRacunaService.save(naplataRacuna);

        if (dummyCjenikVrstaNaplate) {
            naplataRacuna.setCjenikVrstaNaplateId(getDummyCjenikVrstaNaplate(vrstaNaplate).getId());
        }


        // publishNaplata copies this payment's discount into racunHelper, so the two checks below
        // confirm that the bill and the payment still agree with it; a mismatch throws
        // IllegalArgumentException.
        publishNaplata(this.racun, naplataRacuna, cjenikVrstaNaplate, vrstaNaplate, naplataDataHolder);
        compareRacuni(this.racunHelper, this.racun);
        compareRacunAndNaplataRacuna(this.racunHelper, naplataRacuna);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Ponovno spremanje naplacenog racuna");
        }

        // Plugins run in between, so the bill must still have its number before and after the
        // final save.
        if (null == this.racun.getRedniBrojRacuna()) {
            throw new ProcessorException(
                    BUNDLE, "error.racun.nijeDozvoljenoResetiranjeBroja",
                    new Object[0]);
        }

        // Without any PMS, an external-system payment type is refused and all other payments are
        // marked as not sent.
        if (!application.isAnyPMSEnabled()) {
            if (vrstaNaplate.isVanjskiSustavType()) {
                throw new ProcessorException(BUNDLE, "error.vanjskiSustavIskljucen", new Object[0]);
            }
            naplataRacuna.setPoslanoVanjskiSustav(false);
        }

        this.naplataRacunaService.save(naplataRacuna);

        if (null == this.racun.getRedniBrojRacuna()) {
            throw new ProcessorException(
                    BUNDLE, "error.racun.nijeDozvoljenoResetiranjeBroja",
                    new Object[0]);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Naplaceni racun ponovno spremljen");
        }

        return naplataDataHolder;
    }

    /**
     * Applies only to a tip whose payment type is IRN on a kasa with fiscalization.
     */
    private boolean isIrnNapojnicaFiskalneKase(NaplataDataHolder naplataDataHolder) {
        return kasa.isFiskalizacijaPrimjenjena()
                && naplataDataHolder.getVrstaNaplate().isNaplataIrn()
                && !naplataDataHolder.isUkljucenaUTotal();
    }

    /**
     * The address is preferred over the agency; a card with neither adds no owner details.
     */
    private void populateCardOwnerData(NaplataRacuna naplataRacuna, PayCard payCard) {
        if (null != payCard.getAdresaId()) {
            populateAdresaData(naplataRacuna, payCard);
        } else if (null != payCard.getAgencijaId()) {
            populateAgencijaData(naplataRacuna, payCard);
        }
    }

    /**
     * A missing agency record aborts with a UserException that carries the agency id.
     */
    private void populateAgencijaData(NaplataRacuna naplataRacuna, PayCard payCard) {
        NaplataAgencija agencija = this.naplataAgencijaDataService.findAgencijaById(payCard.getAgencijaId());
        if (null != agencija) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_SIFRA.getName(), agencija.getSifra()));
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_TIP.getName(), "Agencija"));
        } else {
            throw new UserException("Null agencija! " + payCard.getAgencijaId());
        }
    }

    /**
     * The address is looked up by the card's node and address id; a missing record aborts and
     * reports both values.
     */
    private void populateAdresaData(NaplataRacuna naplataRacuna, PayCard payCard) {
        NaplataAdresa adresa = this.naplataAdresaDataService.findNaplataAdresaById(payCard.getCvor(), payCard.getAdresaId());
        if (null != adresa) {
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_SIFRA.getName(), adresa.getRbr()));
            naplataRacuna.addDetalj(
                    new DetaljNaplate(DetaljiNaplateEnum.NP_CARD_TIP.getName(), "Adresa"));
        } else {
            throw new UserException("Null adresa! " + payCard.getAdresaId() + " / " + payCard.getCvor());
        }
    }

    /**
     * Compares discount rate, amount and type between the helper and the bill with equals; any
     * difference is logged with both sets of values and thrown.
     */
    private void compareRacuni(Racun racunHelper, Racun racun) {
        if (racunHelper.getStopaPopust().equals(racun.getStopaPopust())
                && racunHelper.getIznosPopust()
                .equals(racun.getIznosPopust())
                && racunHelper.getPopustTip().equals(racun.getPopustTip())) {
            return;
        }
        LOGGER.error("Greška u Naplati (Racun)!!! " + racunHelper
                .getStopaPopust() + " - " + racunHelper
                .getIznosPopust() + " - " + racunHelper
                .getPopustTip() + " // " + racun
                .getStopaPopust() + " - " + racun
                .getIznosPopust() + " - " + racun
                .getPopustTip());

        throw new IllegalArgumentException(
                BUNDLE.getString("error.racun.nemaOdgovarajuceStanjePokusajtePonovoPostavitiStopu"));
    }

    /**
     * Same comparison as compareRacuni, but against the saved payment instead of the bill.
     */
    private void compareRacunAndNaplataRacuna(Racun racunHelper, NaplataRacuna naplataRacuna) {
        if (racunHelper.getStopaPopust().equals(naplataRacuna.getStopaPopust())
                && racunHelper.getIznosPopust()
                .equals(naplataRacuna.getIznosPopust())
                && racunHelper.getPopustTip().equals(naplataRacuna.getPopustTip())) {
            return;
        }
        LOGGER.error("Greška u Naplati (Naplata Racuna)!!! " + racunHelper
                .getStopaPopust() + " - " + racunHelper
                .getIznosPopust() + " - " + racunHelper
                .getPopustTip() + " // " + naplataRacuna
                .getStopaPopust() + " - " + naplataRacuna
                .getIznosPopust() + " - " + naplataRacuna
                .getPopustTip());
        throw new IllegalArgumentException(
                "\n" + BUNDLE.getString("error.naplata.nemaOdgovarajuceStanjePokusajtePonovoPostavitiStopu"));
    }

    /**
     * Order: the bill's own external system, then the enabled PMS, then "PAYCARD" when the bill
     * has a paycard id; otherwise null.
     */
    private String getPlugin(Racun racun) {
        ParametarKaseType vanjskiSustav = racun.getVanjskiSustav();
        if (!UtilitiesText.isNullOrEmpty(vanjskiSustav)) {
            return vanjskiSustav.name();
        }
        if (application.isAnyPMSEnabled() && Objects.nonNull(application.findEnabledPMS())) {
            return application.findEnabledPMS().name();
        }
        if (!UtilitiesText.isNullOrEmpty(racun.getPaycardId())) {
            return "PAYCARD";
        }
        return null;
    }

    /**
     * Only the first new holder is put into the event, and the holder takes back whatever type and
     * naplata listeners set, so the list needs at least one new holder. The kasa check sits
     * outside the try and throws directly; any failure inside becomes a PluginException.
     */
    private boolean publishPreNaplata(Racun racun, List<NaplataDataHolder> naplataDataHolderi) throws PluginException {
        List<NaplataDataHolder> naplataDataHolderList = naplataDataHolderi.stream()
                .filter(ndh -> !ndh.isConsumed())
                .collect(Collectors.toList());
        if (!this.kasa.getId()
                .equals(racun.getKasaId())) {
            throw new ProcessorException(
                    BUNDLE, "error.racun.nePripadakasi",
                    new Object[0]);
        }
        try {
            String plugin = getPlugin(racun);

            NaplataDataHolder naplataDataHolder = naplataDataHolderList.get(0);
            NaplataRacuna naplataRacuna1 = naplataDataHolder.getNaplataRacuna();

            PreNaplataPluginEvent event = new PreNaplataPluginEvent(this.kasa, racun, this.argumentMap, naplataRacuna1,
                    naplataDataHolder.getVrstaNaplate(), plugin);
            this.applicationContext.publishEvent(event);
            naplataDataHolder.setVrstaNaplate(event.getVrstaNaplate());
            naplataDataHolder.setNaplataRacuna(event.getNaplataRacuna());

            // The cjenik is re-read because a listener may have changed the bill's cjenik; the
            // field follows it so later checks use the new one.
            Cjenik cjenikAfterPrenaplataListener = (Cjenik) this.cjenikService.findById(racun.getCjenikId());
            if (!this.cjenik.equals(cjenikAfterPrenaplataListener)) {
                this.cjenik = cjenikAfterPrenaplataListener;
            }

            // Details returned by the event are added to every new payment, not just the first;
            // the isOpera type swap is applied to each before that.
            for (NaplataDataHolder dataHolder : naplataDataHolderList) {
                NaplataRacuna naplataRacuna = dataHolder.getNaplataRacuna();
                changeNaplataIfNeeded(dataHolder, naplataRacuna.getDetalji());
                for (DetaljNaplate detaljNaplate : event.getDetaljiNaplate()) {
                    naplataRacuna.addDetalj(detaljNaplate);
                }
            }

            // True only when the number of listeners that consumed the event equals the number of
            // registered pre-payment listeners.
            return (event.getConsumed() == Plugins.getPreNaplataListeners(this.applicationContext).length);
        } catch (Exception e) {
            throw new PluginException(e);
        }
    }

    /**
     * The SIFRE_VEZANIH_VN parameter holds two codes joined by "-", for example "A-B". A payment
     * with code A or B gets A when its REFERENCE_3 detail equals the kasa's OIB and B otherwise.
     * Missing parameter, type or detail leaves it unchanged.
     */
    private void changeNaplataIfNeeded(NaplataDataHolder dataHolder, Set<DetaljNaplate> detalji) {
        if (!isOpera) {
            return;
        }

        ParametarKase parametarKase = this.parametriKaseService.findByTypeAndKey(ParametarKaseType.OPERA,
                ParametarKaseKeyType.SIFRE_VEZANIH_VN);
        if ((null == parametarKase.getTextValue()) || (parametarKase.getTextValue()
                .isEmpty())) {
            return;
        }
        if (null == dataHolder.getVrstaNaplate()) {
            return;
        }
        String[] splitted = parametarKase.getTextValue()
                .split("-");
        String interna = splitted[0];
        String vanjska = splitted[1];
        if (!dataHolder.getVrstaNaplate()
                .getSifra()
                .equals(interna)) {
            if (!dataHolder.getVrstaNaplate()
                    .getSifra()
                    .equals(vanjska)) return;
        }

        String oib = getReference3Detalj(detalji);
        if (oib == null) return;

        VrstaNaplate vrstaNaplateToChange = getVrstaNaplateToChange(interna, vanjska, dataHolder
                .getVrstaNaplate(), isInterniGost(oib));
        if (null == vrstaNaplateToChange) {
            return;
        }

        dataHolder.setVrstaNaplate(vrstaNaplateToChange);
    }

    /**
     * An empty target code or the current code keeps the given type; otherwise the new type is
     * looked up by code for this kasa.
     */
    private VrstaNaplate getVrstaNaplateToChange(String interna, String vanjska, VrstaNaplate
                                                         vrstaNaplate, boolean interniGost) {
        String sifraNoveVrsteNaplate = getSifraNoveVrsteNaplate(interniGost, interna, vanjska);
        if (UtilitiesText.isNullOrEmpty(sifraNoveVrsteNaplate)) return vrstaNaplate;
        if (sifraNoveVrsteNaplate.equals(vrstaNaplate.getSifra())) return vrstaNaplate;

        return getVrstaNaplateBySifra(sifraNoveVrsteNaplate);
    }

    private VrstaNaplate getVrstaNaplateBySifra(String sifra) {
        return this.vrstaNaplateService.findByKasaSifra(this.kasa, sifra);
    }

    private String getSifraNoveVrsteNaplate(Boolean interniGost, String interna, String vanjska) {
        return interniGost ? interna : vanjska;
    }

    /**
     * Returns the value of the first REFERENCE_3 detail found, or null when there is none.
     */
    private String getReference3Detalj(Set<DetaljNaplate> detalji) {
        for (DetaljNaplate detaljNaplate : detalji) {
            if (detaljNaplate.getNaziv().equals(DetaljiNaplateEnum.REFERENCE_3.getName())) {
                return detaljNaplate.getVrijednost();
            }
        }

        return null;
    }

    private boolean isInterniGost(String oib) {
        return oib.equals(this.kasa.getOibObveznika());
    }

    /**
     * A tip-only run is always closable; otherwise the bill must be recorded as paid in storage.
     */
    private void zatvoriRacun(Racun racun) throws ProcessorException {
        if (null == racun) {
            throw new ProcessorException("Racun == null");
        }
        if (!isZatvoribilan(racun)) {
            throw new ProcessorException(
                    BUNDLE, "error.racun.neMozeZatvoriti",
                    new Object[0]);
        }
    }

    private boolean isZatvoribilan(Racun racun) {
        if (null == racun) {
            throw new ProcessorException("Racun == null");
        }
        if (isNaknadnoDodavanjeNapojnice) {
            return true;
        }

        return this.naplataRacunaService.findNaplacen(racun);
    }

    /**
     * Listeners may swap the payment type, which the holder takes back. Prepaid card charging and
     * copying the discount into racunHelper happen before the consumed check, so they run even
     * when the event is then rejected. An unconsumed event throws a NotCriticalProcessorException
     * wrapping the listener's exception.
     */
    private void publishNaplata(Racun racun, NaplataRacuna naplata, CjenikVrstaNaplate cjenikVrstaNaplate, VrstaNaplate vrstaNaplate, NaplataDataHolder naplataDataHolder) throws ProcessorException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Objava naplate");
        }
        LOGGER.debug("....publishNaplata....");
        NaplataPluginEvent event = new NaplataPluginEvent(this.kasa, racun, naplata, vrstaNaplate, "0");
        this.applicationContext.publishEvent(event);
        naplataDataHolder.setVrstaNaplate(event.getVrstaNaplate());

        prepaidActions(naplata);
        this.racunHelper.setPopustTip(naplata.getPopustTip());
        this.racunHelper.setStopaPopust(naplata.getStopaPopust());
        this.racunHelper.setIznosPopust(naplata.getIznosPopust());
        if (!event.isConsumed()) {
            Exception exception = event.getException();
            NotCriticalProcessorException pe = new NotCriticalProcessorException(exception);
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(pe.getMessage(), pe);
            }
            throw pe;
        }
        if (event.isEftNaplata()) {
            handleEFTNaplata(racun, naplata, cjenikVrstaNaplate, event);
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Naplata objavljena");
        }
    }

    /**
     * The kasa controller picks the pairing for the card issuer on the current cjenik; when it
     * differs from the original, the payment's name, code and pairing are switched and it is
     * saved.
     */
    private void handleEFTNaplata(Racun racun, NaplataRacuna naplata, CjenikVrstaNaplate cjenikVrstaNaplate, NaplataPluginEvent event) {
        String cardIssuer = event.getEftNaplataKarticaTip();

        CjenikVrstaNaplate newCjenikVrstaNaplate = this.application.getKasaController()
                .getCjenikVrstaNaplateForCardIssuer(cjenikVrstaNaplate, this.cjenik.getSifra(), cardIssuer);
        if (newCjenikVrstaNaplate.equals(cjenikVrstaNaplate)) {
            return;
        }
        naplata.setSredstvoPlacanjaNaziv(newCjenikVrstaNaplate.getVrstaNaplate().getNaziv());
        naplata.setSredstvoPlacanjaSifra(newCjenikVrstaNaplate.getVrstaNaplate().getSifra());
        naplata.setCjenikVrstaNaplateId(newCjenikVrstaNaplate.getId());
        naplata.setRacunId(racun.getId());
        this.naplataRacunaService.save(naplata);
    }

    private CjenikVrstaNaplate getCjenikVrstaNaplateForEFTPos(List<CjenikVrstaNaplate> vrsteNaplataByCardIssuerZaCjenik, CjenikVrstaNaplate cjenikVrstaNaplate) {
        VrstaNaplate vrstaNaplate = cjenikVrstaNaplate.getVrstaNaplate();
        CjenikVrstaNaplate result = cjenikVrstaNaplate;

        for (CjenikVrstaNaplate cvn : vrsteNaplataByCardIssuerZaCjenik) {
            VrstaNaplate newVrstaNaplate = cvn.getVrstaNaplate();
            if (vrstaNaplate.equals(newVrstaNaplate)) {
                return cjenikVrstaNaplate;
            }
            result = cvn;
        }
        return result;
    }

    /**
     * The dummy id resolves to the first available pairing; any other type uses the pairing the
     * kasa controller has for the current cjenik.
     */
    private CjenikVrstaNaplate getCjenikVrstaNaplate(VrstaNaplate vrstaNaplate) {
        if (vrstaNaplate.getId().equals(-1000L)) {
            return getFirstAvailableCjenikVrstaNaplate();
        }
        return this.application.getKasaController().getCjenikVrstaNaplate(this.cjenik, vrstaNaplate);
    }


    /**
     * Prefers the first active type whose plugin type is 0; if none has it, the first type found
     * is used. With no active types, null is passed on to the controller.
     */
    private CjenikVrstaNaplate getFirstAvailableCjenikVrstaNaplate() {
        Collection<VrstaNaplate> c = this.vrstaNaplateService.findAktivniCjeniciVrsteNaplate(this.cjenik);
        VrstaNaplate vrstaNaplate = null;
        for (VrstaNaplate vn : c) {
            if (null == vrstaNaplate)
                vrstaNaplate = vn;
            if (vn.getPluginTip() == 0) {
                vrstaNaplate = vn;
                break;
            }
        }
        return this.application.getKasaController().getCjenikVrstaNaplate(this.cjenik, vrstaNaplate);
    }

    /**
     * Built in memory only, with id and version both set to the dummy value, and marked active on
     * the current cjenik.
     */
    private CjenikVrstaNaplate getDummyCjenikVrstaNaplate(VrstaNaplate vrstaNaplate) {
        CjenikVrstaNaplate cjenikVrstaNaplate = new CjenikVrstaNaplate();
        cjenikVrstaNaplate.setAktivno(true);

        cjenikVrstaNaplate.setCjenik(this.cjenik);
        cjenikVrstaNaplate.setId(DUMMY_CJENIK_VN_ID);
        cjenikVrstaNaplate.setVrstaNaplate(vrstaNaplate);
        cjenikVrstaNaplate.setVerzija(DUMMY_CJENIK_VN_ID.intValue());
        return cjenikVrstaNaplate;
    }

    /**
     * Example: a 25.00 first payment on a 100.00 bill with two payments gives 0.25000000; a single
     * payment gives exactly 1. A zero bill total with several payments would fail the division.
     */
    private BigDecimal createUdioNaplate(NaplataRacuna prvaNaplata, Racun racun) {
        return racun.getBrojNaplata() > 1 ? prvaNaplata.getTotal().divide(racun.getTotal(), 8, BigDecimal.ROUND_HALF_UP) : BigDecimal.ONE;
    }

    private HashMap<NaplataDataHolder, BigDecimal> createUdioNaplateMap(List<NaplataDataHolder> naplataDataHolderList, Racun racun) {
        HashMap<NaplataDataHolder, BigDecimal> udioNaplateMap = new HashMap<>();
        if (racun.getBrojNaplata() > 1) {
            BigDecimal udio1 = naplataDataHolderList.get(0).getNaplataRacuna().getTotal().divide(racun.getTotal(), 8, BigDecimal.ROUND_HALF_UP);
            BigDecimal udio2 = BigDecimal.ONE.subtract(udio1);
            udioNaplateMap.put(naplataDataHolderList.get(0), udio1);
            udioNaplateMap.put(naplataDataHolderList.get(1), udio2);
        } else {
            udioNaplateMap.put(naplataDataHolderList.get(0), BigDecimal.ONE);
        }
        return udioNaplateMap;
    }

    /**
     * Stores the fifteen subtotals and the tip as text details; subtotals must already be set,
     * which the isOpera divider does before this is called.
     */
    private NaplataRacuna addDetaljeSubtotala(NaplataRacuna naplataRacuna) {
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL1.getName(), naplataRacuna.getSubtotals().getSubtotal1().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL2.getName(), naplataRacuna.getSubtotals().getSubtotal2().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL3.getName(), naplataRacuna.getSubtotals().getSubtotal3().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL4.getName(), naplataRacuna.getSubtotals().getSubtotal4().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL5.getName(), naplataRacuna.getSubtotals().getSubtotal5().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL6.getName(), naplataRacuna.getSubtotals().getSubtotal6().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL7.getName(), naplataRacuna.getSubtotals().getSubtotal7().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL8.getName(), naplataRacuna.getSubtotals().getSubtotal8().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL9.getName(), naplataRacuna.getSubtotals().getSubtotal9().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL10.getName(), naplataRacuna.getSubtotals().getSubtotal10().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL11.getName(), naplataRacuna.getSubtotals().getSubtotal11().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL12.getName(), naplataRacuna.getSubtotals().getSubtotal12().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL13.getName(), naplataRacuna.getSubtotals().getSubtotal13().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL14.getName(), naplataRacuna.getSubtotals().getSubtotal14().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.SUBTOTAL15.getName(), naplataRacuna.getSubtotals().getSubtotal15().toString()));
        naplataRacuna.addDetalj(new DetaljNaplate(DetaljiNaplateEnum.TIP.getName(), naplataRacuna.getSubtotals().getTip().toString()));
        return naplataRacuna;
    }

    /**
     * Looks up services by fixed bean names; the others come in through the setters below.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
        this.racunService = ((RacunService) applicationContext.getBean("racunService"));
        this.application = (KagApplication) applicationContext.getBean("kagApplication");
        this.naplataAkcija = ((AkcijaKase) applicationContext.getBean("AKCIJA_NAPLATA"));
        this.cjenikVrstaNaplateService = ((CjenikVrstaNaplateService) applicationContext.getBean("cjenikVrstaNaplateService"));
        this.naplataAdresaDataService = ((NaplataAdresaDataService) applicationContext.getBean("naplataAdresaDataService"));
        this.naplataAgencijaDataService = ((NaplataAgencijaDataService) applicationContext.getBean("naplataAgencijaDataService"));
        this.cjenikService = ((CjenikService) applicationContext.getBean("cjenikService"));
        this.stavkaService = ((StavkaServiceImpl) applicationContext.getBean("stavkaService"));
        this.posWellnessService = ((PosWellnessService) applicationContext.getBean("posWellnessDataService"));

        this.parametriKaseService = ((ParametriKaseService) applicationContext.getBean("parametriKaseService"));
    }

    /**
     * checkProcessorState guards this setter and the other input setters that call it.
     */
    public void setCjenik(Cjenik cjenik) {
        checkProcessorState();
        this.cjenik = cjenik;
    }

    public void setRacunPrinter(RacunPrinter racunPrinter) {
        checkProcessorState();
    }

    /**
     * Clears the list and adds a single payment; addNaplataRacuna appends further ones in the
     * order that processing follows.
     */
    public void setNaplataRacuna(NaplataRacuna naplataRacuna, VrstaNaplate vrstaNaplate) {
        checkProcessorState();
        this.naplataDataHolders.clear();
        addNaplataRacuna(vrstaNaplate, naplataRacuna);
    }

    public void addNaplataRacuna(VrstaNaplate vrstaNaplate, NaplataRacuna naplataRacuna) {
        checkProcessorState();
        this.naplataDataHolders.add(NaplataDataHolder.create(naplataRacuna, vrstaNaplate));
    }

    public Racun getRacun() {
        return this.racun;
    }

    public Boolean isFiskalizacijaNapojniceUspjesna() {
        return this.isFiskalizacijaNapojniceUspjesna;
    }

    public void setArgumentMap(Map<Class, Object> argumentMap) {
        checkProcessorState();
        this.argumentMap = argumentMap;
    }

    /**
     * Keeps the caller's list itself, so removals such as deleteNapojnica also change the caller's
     * list.
     */
    public void setNaplateRacuna(List<NaplataDataHolder> naplataDataHolders) {
        checkProcessorState();
        this.naplataDataHolders = naplataDataHolders;
    }

    public void setVrstaNaplateService(VrstaNaplateService vrstaNaplateService) {
        this.vrstaNaplateService = vrstaNaplateService;
    }

    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }

    public void setAkcijaKonobaraService(AkcijaKonobaraService akcijaKonobaraService) {
        this.akcijaKonobaraService = akcijaKonobaraService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setRacunCalculator(RacunCalculator racunCalculator) {
        this.racunCalculator = racunCalculator;
    }

    public void setPMSExportProcessorProvider(PMSExportProcessorProvider pmsExportProvider) {
        this.pmsExportProvider = pmsExportProvider;
    }

    public void setOperaSubtotalDivider(OperaSubtotalDivider operaSubtotalDivider) {
        this.operaSubtotalDivider = operaSubtotalDivider;
    }

    protected abstract PrepaidCardNaplataProcessor createPrepaidCardNaplataProcessor();

    protected abstract MishSynchronizeProcessor createMishSynchronizeProcessor();

    protected abstract PaycardProvjeraProcessor createPaycardProvjeraProcessor();

    /**
     * Fetched by bean name on each call, giving setCjenik its own processor for the change.
     */
    protected ChangeCjenikRacunaProcessor createChangeCjenikRacunaProcessor() {
        return (ChangeCjenikRacunaProcessor) this.applicationContext.getBean("changeCjenikRacunaProcessor");
    }

    /**
     * Charges the prepaid card only for Mish prepaid bills and only for amounts included in the
     * total, so tips are never charged to the card. The PIN is asked for through a Swing provider,
     * and a UserException is rethrown as a ProcessorException.
     */
    private void prepaidActions(NaplataRacuna naplata) {
        if (!this.racun.isMishPrepaid()) {
            return;
        }
        if (!naplata.isIznosUkljucenUTotal()) {
            return;
        }
        PrepaidCardNaplataProcessor processor = createPrepaidCardNaplataProcessor();
        processor.setCardNumber(this.racun.getPrepaidCard());
        processor.setKasa(this.kasa);
        processor.setRacun(this.racun);
        processor.setPinProvider(new SwingPinProvider());
        processor.setNaplataRacuna(naplata);
        processor.setPrepaidStavka(this.stavkaService.findPrepaidStavkaByRacunId(this.racun.getId()));
        try {
            processor.finish();
        } catch (hr.taltalix.common.UserException e1) {
            throw new ProcessorException(e1);
        }
    }

    /**
     * A single holder always passes. Example: on a 50.00 bill a second included payment of 50.00
     * fails, since the first would be 0; a second payment of 30.00 passes, and so does a list with
     * no second included payment.
     */
    private Boolean checkPrvaNaplataNotNula(List<NaplataDataHolder> naplataDataHolderList, Racun racun) {
        if (naplataDataHolderList.size() == 1) {
            return true;
        }

        NaplataRacuna drugaNaplataRacuna = naplataDataHolderList.stream()
                .filter(this::isDrugaNaplataRacuna)
                .map(NaplataDataHolder::getNaplataRacuna)
                .findFirst()
                .orElse(null);

        if (Objects.nonNull(drugaNaplataRacuna)) {
            return drugaNaplataRacuna.getTotal().compareTo(racun.getTotal()) != 0;
        }

        return true;
    }

    /**
     * Only a payment included in the total with redni broj 2 counts, so a tip in second place is
     * ignored.
     */
    private boolean isDrugaNaplataRacuna(NaplataDataHolder ndh) {
        return ndh.getNaplataRacuna().isIznosUkljucenUTotal()
                && ndh.getNaplataRacuna().getRedniBroj() == 2;
    }


    /**
     * Used for the consumption-card bill, the prepaid bill record and the subsidy limit check.
     */
    public void setPrepaidManager(PrepaidManager prepaidManager) {
        this.prepaidManager = prepaidManager;
    }

    /**
     * Used only for PSO payment confirmation after the payment is published.
     */
    public void setNarudzbeGostaService(NarudzbeGostaService narudzbeGostaService) {
        this.narudzbeGostaService = narudzbeGostaService;
    }

    /**
     * Used only when loyalty is enabled and the bill contains a loyalty entry.
     */
    public void setOperaLoyaltyService(OperaLoyaltyService operaLoyaltyService) {
        this.operaLoyaltyService = operaLoyaltyService;
    }

    /**
     * Used only to read the guest order when checking a bill taken from PSO.
     */
    public void setPosGuestOrderingService(PosGuestOrderingService posGuestOrderingService) {
        this.posGuestOrderingService = posGuestOrderingService;
    }
}
