/*
 * Exports a till bill to the PKA side through praPosPkaUpdateService, either by updating a bill
 * already recorded there or by inserting a fully built record. insertRacun is the entry point. It
 * rejects a bill with an unfiscalized tip, checks that posting is allowed, and reads the PKA bill
 * id stored in the payment details. When that id marks an earlier send, it tries a tip update
 * first and then a payment-type update, and returns the id if either changed rows. Otherwise it
 * builds a RecRacun from the first and second payments, per-item tax lines and the consumption
 * tax, inserts it and confirms it exists. Helpers read payment details by enum name, sum taxes in
 * the inner PorezStavka class and build error messages that name the till, year and bill number.
 */
package hr.taltalix.pos.model.impl;

import com.google.gson.Gson;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.OrganizacijskaJedinica;
import hr.taltalix.pos.data.OrganizacijskaJedinicaDataService;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.PovratnaNaknada;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.PraPosPkaService;
import hr.taltalix.pos.data.persistence.RecNapojnica;
import hr.taltalix.pos.data.persistence.RecPorezStavka;
import hr.taltalix.pos.data.persistence.RecPoreznaIsporukaStavka;
import hr.taltalix.pos.data.persistence.RecRacun;
import hr.taltalix.pos.data.persistence.RecVrstaPlacanjaRacunUpdate;
import hr.taltalix.pos.model.PraPosPkaUpdateService;
import hr.taltalix.pos.model.RecExportService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds only final service references set in the constructor, so an instance keeps no per-bill
 * state between calls; each export builds its maps and lists as locals.
 */
public class RecExportServiceSPImpl extends AbstractOracleService implements RecExportService {

    private static final Log LOGGER = LogFactory.getLog(RecExportServiceSPImpl.class);
    /**
     * Supplies the user-facing error texts that insertRacun and getErrorMessage look up by key.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private final StavkaService stavkaService;
    private final OsnovicaZaPorezCalculator osnovicaZaPorezCalculator;
    private final ArtikalCjenikaService artikalCjenikaService;
    private final PoreznaIsporukaService poreznaIsporukaService;
    private final PraPosPkaUpdateService praPosPkaUpdateService;
    private final PraPosPkaService praPosPkaService;
    private final NaplataRacunaService naplataRacunaService;
    private final RacunService racunService;
    private final PorezniDogadjajService porezniDogadjajService;
    private final CjenikService cjenikService;
    private final OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;

    /**
     * Stores the collaborators. praPosPkaUpdateService carries every write to PKA and every lookup
     * there; the others resolve ids, rates, names and payments used while the record is built.
     */
    public RecExportServiceSPImpl(StavkaService stavkaService,
                                  OsnovicaZaPorezCalculator osnovicaZaPorezCalculator,
                                  ArtikalCjenikaService artikalCjenikaService,
                                  PoreznaIsporukaService poreznaIsporukaService,
                                  NaplataRacunaService naplataRacunaService,
                                  RacunService racunService,
                                  PorezniDogadjajService porezniDogadjajService,
                                  CjenikService cjenikService,
                                  OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService,
                                  PraPosPkaUpdateService praPosPkaUpdateService,
                                  PraPosPkaService praPosPkaService) {
        this.stavkaService = stavkaService;
        this.osnovicaZaPorezCalculator = osnovicaZaPorezCalculator;
        this.artikalCjenikaService = artikalCjenikaService;
        this.poreznaIsporukaService = poreznaIsporukaService;
        this.naplataRacunaService = naplataRacunaService;
        this.racunService = racunService;
        this.porezniDogadjajService = porezniDogadjajService;
        this.cjenikService = cjenikService;
        this.organizacijskaJedinicaDataService = organizacijskaJedinicaDataService;
        this.praPosPkaUpdateService = praPosPkaUpdateService;
        this.praPosPkaService = praPosPkaService;
    }

    /**
     * Provjerava da li je racun vec knjizen u PKA.
     */
    @Override
    @Deprecated
    public boolean racunExists(Long organizacijskaJedinicaId, Kasa kasa, Racun racun) throws ServiceException {
        // Marked deprecated. After an insert, insertRacun confirms the result with postojiRacun,
        // not with this check.
        return praPosPkaUpdateService.racunExists(organizacijskaJedinicaId, kasa, racun);
    }

    @Override
    public String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaNaplate) throws ServiceException {
        return praPosPkaUpdateService.getVrstaPoreznihPlacanjaNazivForVPId(vrstaNaplate);
    }

    @Override
    public boolean postojiRacun(Long organizacijskaJedinicaId, Long PkaRacunId) throws ServiceException {
        // insertRacun calls this right after an insert to confirm that the returned id exists for
        // the organizational unit.
        return praPosPkaUpdateService.postojiRacun(organizacijskaJedinicaId, PkaRacunId);
    }

    @Override
    public void verifyKnjizenjeDozvoljeno() {
        // insertRacun calls this before any PKA read or write, so an exception raised here stops
        // the export before anything is sent.
        praPosPkaService.verifyKnjizenjeDopusteno();
    }

    /**
     * Sends the payment-type change and returns the affected row count;
     * promjeniVrstuPlacanjaIfPossible treats a count above zero as success. Any exception, a
     * ServiceException included, is logged and replaced by a new ServiceException whose message
     * names the till, year and bill number.
     */
    private long updateRacun(Kasa kasa, Racun racun, RecVrstaPlacanjaRacunUpdate recVrstaPlacanjaRacunUpdate) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("updateRacun... ");
        }
        try {
            long rowcount = praPosPkaUpdateService.updateRacun(recVrstaPlacanjaRacunUpdate);
            return rowcount;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            throw new ServiceException(getErrorMessage(kasa, String.valueOf(racun.getGodina()), String.valueOf(racun.getRedniBrojRacuna()), e));
        }
    }

    /**
     * Prefers the passed holders whose payment counts in the total and carries a non-empty
     * PKA_RN_ID detail. Only when none of them qualify does it reload the bill's payments from
     * naplataRacunaService and wrap the matching ones in new holders.
     */
    private List<NaplataDataHolder> getKarticneNaplateHolderi(Racun racun, List<NaplataDataHolder> naplataDataHolders) {
        List<NaplataDataHolder> karticneNaplateRacunaHolderi = naplataDataHolders.stream()
                .filter(ndh -> ndh.getNaplataRacuna().isIznosUkljucenUTotal() && !UtilitiesText.isNullOrEmpty(ndh.getNaplataRacuna().getDetaljById(DetaljiNaplateEnum.PKA_RN_ID.name())))
                .collect(Collectors.toList());
        if (!karticneNaplateRacunaHolderi.isEmpty()) {
            return karticneNaplateRacunaHolderi;
        }
        List<NaplataRacuna> naplataRacunaList = naplataRacunaService.findNaplataRacunaList(racun);
        List<NaplataDataHolder> karticneNaplateHolderi = naplataRacunaList.stream().filter(naplataRacuna -> !UtilitiesText.isNullOrEmpty(naplataRacuna.getDetaljById(DetaljiNaplateEnum.PKA_RN_ID.name()))
        && naplataRacuna.isIznosUkljucenUTotal()).map(NaplataDataHolder::new).collect(Collectors.toList());
        return karticneNaplateHolderi;
    }

    /**
     * Unlike updateRacun, a ServiceException keeps its type and cause and only gets a custom
     * message naming the till, year and bill number; any other exception is wrapped in a new
     * ServiceException. sendNapojnicaIfPossible compares the returned row count with zero.
     */
    @Override
    public long updateNapojnica(Kasa kasa, Racun racun, RecNapojnica recNapojnica) {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("updateNapojnica: " + racun.getNapojnicaIznos());
        try {
            long rowcount = praPosPkaUpdateService.updateNapojnica(recNapojnica);
            return rowcount;
        } catch (ServiceException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            e.setCustomServiceMessage(getErrorMessage(kasa, String.valueOf(racun.getGodina()), String.valueOf(racun.getRedniBrojRacuna()), e));
            throw e;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            throw new ServiceException(getErrorMessage(kasa, String.valueOf(racun.getGodina()), String.valueOf(racun.getRedniBrojRacuna()), e));
        }
    }

    /**
     * Keeps the holders whose payment has no storno id, in input order;
     * getRecVrstaPlacanjaRacunUpdate picks payment types only from these.
     */
    private List<NaplataDataHolder> getNoveNaplate(List<NaplataDataHolder> naplataDataHolders) {
        List<NaplataDataHolder> noveNaplate = naplataDataHolders.stream().filter(holder -> Objects.isNull(holder.getNaplataRacuna().getStornoId())).collect(Collectors.toList());
        return noveNaplate;
    }

    /**
     * A payment-type change is tried only for a bill that is not reversed and has no tip amount,
     * because a bill with a tip goes through sendNapojnicaIfPossible. Returns false without
     * contacting PKA when the new payments yield no first payment type.
     */
    private boolean promjeniVrstuPlacanjaIfPossible(Long pkaRnId, Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) {
        if (racun.isStorniran()) {
            return false;
        }
        if (Objects.nonNull(racun.getNapojnicaIznos())) {
            return false;
        }
        List<NaplataDataHolder> noveNaplate = getNoveNaplate(naplataDataHolders);
        RecVrstaPlacanjaRacunUpdate recVrstaPlacanjaRacunUpdate = getRecVrstaPlacanjaRacunUpdate(pkaRnId, noveNaplate);
        if (Objects.isNull(recVrstaPlacanjaRacunUpdate)) {
            return false;
        }
        // Zero changed rows gives false, and insertRacun then falls through to a full insert of a
        // new record.
        return updateRacun(kasa, racun, recVrstaPlacanjaRacunUpdate) > 0;
    }

    /**
     * An id counts as sent unless it is null or -1, the value that getPkaRnkId and updateRecRacun
     * return when nothing was found or updated. Any other value, zero included, counts as sent.
     */
    private boolean racunSent(Long pkaRnId) {
        if (Objects.isNull(pkaRnId)) {
            return false;
        }
        return !pkaRnId.equals(-1L);
    }

    /**
     * The first payment type is required, and without it the method returns null. The second
     * payment type and the tip type may each stay null in the built record.
     */
    private RecVrstaPlacanjaRacunUpdate getRecVrstaPlacanjaRacunUpdate(Long pkaRnkId, List<NaplataDataHolder> naplataDataHolders) {
        Long prvaNovaVrstaPlacanjaId = getVrstaPlacanjaId(naplataDataHolders);
        if (Objects.isNull(prvaNovaVrstaPlacanjaId)) {
            return null;
        }
        Long drugaNovaVrstaPlacanjaId = getDrugaVrstaPlacanjaId(naplataDataHolders);
        // Takes the tip type from the passed new payments, picking one that does not count in the
        // total.
        Long vrstaPlacanjaNapojniceId = getVrstaPlacanjaNapojniceId(naplataDataHolders);
        RecVrstaPlacanjaRacunUpdate recVrstaPlacanjaRacunUpdate = RecVrstaPlacanjaRacunUpdate.RecVrstaPlacanjaRacunUpdateBuilder.
                aRecVrstaPlacanjaRacunUpdateBuilder().
                withPkaRnkId(pkaRnkId).
                withVrstaPlacanjaId(prvaNovaVrstaPlacanjaId).
                withDrugaVrstaPlacanjaId(drugaNovaVrstaPlacanjaId).
                withVrstaPlacanjaNapojniceId(vrstaPlacanjaNapojniceId).
                build();
        return recVrstaPlacanjaRacunUpdate;        
    }

    /**
     * With exactly one holder, its type is returned without checking whether it counts in the
     * total or is consumed. Otherwise the unconsumed, total-counting holder with the lowest
     * payment redniBroj wins: redniBroj 1 and 2 give the type of 1. An empty list or no candidate
     * gives null.
     */
    private Long getVrstaPlacanjaId(List<NaplataDataHolder> naplataDataHolders) {
        if (naplataDataHolders.size() == 1) {
            return naplataDataHolders.get(0).getVrstaNaplate().getGasId();
        }
        NaplataDataHolder prvaNovaNaplataHolder = naplataDataHolders.
                stream().
                filter(NaplataDataHolder::isUkljucenaUTotal).
                filter(holder -> !holder.isConsumed()).
                min(Comparator.comparing(holder -> holder.getNaplataRacuna().getRedniBroj())).
                orElse(null);
        if (Objects.isNull(prvaNovaNaplataHolder)) {
            return null;
        }
        return prvaNovaNaplataHolder.getVrstaNaplate().getGasId();
    }

    /**
     * This takes the highest redniBroj. When only one payment qualifies among several holders,
     * there is no second payment type and the result is null.
     */
    private Long getDrugaVrstaPlacanjaId(List<NaplataDataHolder> naplataDataHolders) {
        if (naplataDataHolders.size() == 1) {
            return null;
        }
        NaplataDataHolder drugaNaplataHolder = naplataDataHolders.
                stream().
                filter(NaplataDataHolder::isUkljucenaUTotal).
                filter(holder -> !holder.isConsumed()).
                max(Comparator.comparing(holder -> holder.getNaplataRacuna().getRedniBroj())).
                orElse(null);
        // The count repeats the stream filter. For holders [rb 1 counting in the total, rb 2 tip
        // not counting] the list has two entries but the count is 1, so the result is null.
        if (Objects.isNull(drugaNaplataHolder) || naplataDataHolders.stream().filter(NaplataDataHolder::isUkljucenaUTotal).filter(holder -> !holder.isConsumed()).count() < 2) {
            return null;
        }
        return drugaNaplataHolder.getVrstaNaplate().getGasId();
    }

    /**
     * Returns false when getNapojnica cannot build a record, and otherwise true only if the tip
     * update changed at least one row. Exceptions from updateNapojnica are not caught here, so
     * they reach the caller of insertRacun.
     */
    private boolean sendNapojnicaIfPossible(Long pkaRnId, Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) {
        RecNapojnica napojnica = getNapojnica(pkaRnId, kasa, racun, naplataDataHolders);
        if (Objects.isNull(napojnica)) {
            return false;
        }
        return updateNapojnica(kasa, racun, napojnica) > 0;
    }

    /**
     * Needs a tip amount on the bill, an organizational unit resolved from the holders or the
     * till, and a tip payment type; each one that is missing makes the result null. The tip type
     * comes from the bill's stored payments looked up by id, not from the passed holders.
     */
    private RecNapojnica getNapojnica(Long pkaRnId, Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) {
        BigDecimal napojnicaIznos = racun.getNapojnicaIznos();
        if (Objects.isNull(napojnicaIznos)) {
            return null;
        }
        Long organizacijskaJedinicaId = getOrganizacijskaJedinicaFromDetails(kasa, naplataDataHolders);
        if (Objects.isNull(organizacijskaJedinicaId)) {
            return null;
        }
        Long vrstaPlacanjaNapojniceGasId = getVrstaPlacanjaNapojniceId(racun.getId());
        if (Objects.isNull(vrstaPlacanjaNapojniceGasId)) {
            return null;
        }
        // The fiscal time of the tip is left null when racun.isPrateciDokument() is true, the same
        // rule insertRacun applies to its record.
        RecNapojnica napojnica = RecNapojnica.RecNapojnicaBuilder.aRecNapojnicaBuilder().withOrganizacijskaJedinicaId(organizacijskaJedinicaId).withPkarnkId(pkaRnId).withVrstaPlacanjaNapojniceId(vrstaPlacanjaNapojniceGasId).withIznosNapojnice(napojnicaIznos).withDatumFiskalneNapojnice(racun.isPrateciDokument() ? null : racun.getVrijemeFiskalizacijeNapojnice()).build();
        return napojnica;
    }

    /**
     * Scans the details of total-counting payments in list order and takes the first whose name
     * matches STORNO_PKA_RN_ID for a reversed bill or PKA_RN_ID otherwise. A missing detail, an
     * empty value or the text -1 all give -1. Any other value is parsed with Long.parseLong, so a
     * value of 4711 returns 4711 and non-numeric text throws NumberFormatException.
     */
    private long getPkaRnkId(boolean isStornoRacun, List<NaplataDataHolder> naplataDataHolders) {
        DetaljNaplate prvaKarticnaNaplata = naplataDataHolders.
                stream().
                filter(NaplataDataHolder::isUkljucenaUTotal).
                flatMap(naplataDataHolder -> naplataDataHolder.getNaplataRacuna().getDetalji().stream()).
                filter(d -> isValidPkaRnId(d, isStornoRacun)).
                findFirst().
                orElse(null);
        if (Objects.isNull(prvaKarticnaNaplata)) {
            return -1;
        }
        String pkaRnIdVrijednost = prvaKarticnaNaplata.getVrijednost();
        if (UtilitiesText.isNullOrEmpty(pkaRnIdVrijednost)) {
            return -1;
        }
        if (pkaRnIdVrijednost.equalsIgnoreCase("-1")) {
            return -1;
        }
        return Long.parseLong(pkaRnIdVrijednost);
    }

    /**
     * Compares the detail name with the enum constant name, ignoring case.
     */
    final boolean isValidPkaRnId(DetaljNaplate detaljNaplate, boolean isStornoRacun) {
        if (isStornoRacun) {
            return detaljNaplate.getNaziv().equalsIgnoreCase(DetaljiNaplateEnum.STORNO_PKA_RN_ID.name());
        }
        return detaljNaplate.getNaziv().equalsIgnoreCase(DetaljiNaplateEnum.PKA_RN_ID.name());
    }

    /**
     * A bill is treated as a reversal only if it is marked storniran and its first payment carries
     * a REDNI_BROJ_STORNIRANOG_RACUNA value that differs from the bill's own number, ignoring
     * case. For bill 12, a detail of 7 gives true and a detail of 12 gives false, so no reversal
     * reference is sent.
     */
    private Boolean isStornoRacun(DetaljNaplate rbrStornaDetalj, Boolean isRacunStorniran, String redniBroj) {
        if (!isRacunStorniran) {
            return false;
        }
        if (Objects.isNull(rbrStornaDetalj)) {
            return false;
        }
        String rbrStorniranogDetaljVrijednost = rbrStornaDetalj.getVrijednost();
        return Objects.nonNull(rbrStorniranogDetaljVrijednost) && !rbrStorniranogDetaljVrijednost.equalsIgnoreCase(redniBroj);
    }

    /**
     * Picks the total-counting payment without a storno id that has the lowest rbr, or null if
     * none qualifies. insertRacun needs one to exist, because it reads the payment and its type
     * from the result directly.
     */
    private NaplataDataHolder getPrvaNaplataRacunaHolder(List<NaplataDataHolder> naplataDataHolders) {
        NaplataDataHolder prvaNaplataHolder = naplataDataHolders.
                stream().
                filter(NaplataDataHolder::isUkljucenaUTotal).
                filter(holder -> Objects.isNull(holder.getNaplataRacuna().getStornoId())).
                min(Comparator.comparing(NaplataDataHolder::getRbr)).
                orElse(null);
        return prvaNaplataHolder;
    }

    /**
     * A second payment exists only when the bill declares two or more. If just one payment
     * qualifies, there is no second payment and the result is null.
     */
    private NaplataDataHolder getDrugaNaplataRacunaHolder(Racun racun, List<NaplataDataHolder> naplataDataHolders) {
        // The bill's declared payment count decides this, not the number of holders passed in.
        if (racun.getBrojNaplata() < 2) {
            return null;
        }
        NaplataDataHolder drugaNaplataHolder = naplataDataHolders.
                stream().
                filter(NaplataDataHolder::isUkljucenaUTotal).
                filter(holder -> Objects.isNull(holder.getNaplataRacuna().getStornoId())).
                max(Comparator.comparing(NaplataDataHolder::getRbr)).
                orElse(null);
        // With qualifying holders rbr 1 and 3, the minimum is rbr 1 and the maximum is rbr 3, so
        // rbr 3 is returned. The reference comparison holds because both searches return objects
        // from the same list.
        return drugaNaplataHolder == getPrvaNaplataRacunaHolder(naplataDataHolders) ? null : drugaNaplataHolder;
    }

    /**
     * The tip update takes priority: if it changes rows, no payment-type change is tried. Returns
     * the PKA id on success and -1 otherwise, which racunSent in insertRacun reads as not handled.
     */
    private long updateRecRacun(Long pkaRnkId, Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) {
        boolean isNapojnicaSent = sendNapojnicaIfPossible(pkaRnkId, kasa, racun, naplataDataHolders);
        if (isNapojnicaSent) {
            return pkaRnkId;
        }
        boolean isPromjenaVPRacunaSent = promjeniVrstuPlacanjaIfPossible(pkaRnkId, kasa, racun, naplataDataHolders);
        if (isPromjenaVPRacunaSent) {
            return pkaRnkId;
        }
        return -1;
    }

    @Override
    public long insertRacun(Kasa kasa,
                            Racun racun,
                            List<NaplataDataHolder> naplataDataHolders) throws ServiceException {
        // Checked before the posting permission or any lookup, so such a bill never reaches PKA.
        if (racun.hasNefiskaliziranaNapojnica()) {
            throw new ServiceException(BUNDLE.getString("error.nijeMogucePrebacitiRacunSaNefiskaliziranomNapojnicom"));
        }
        verifyKnjizenjeDozvoljeno();
        // The storno flag chooses which detail holds the id: STORNO_PKA_RN_ID for a reversed bill,
        // PKA_RN_ID otherwise.
        long pkaRnkId = getPkaRnkId(racun.isStorniran(), naplataDataHolders);
        // Only a bill sent earlier is updated in place. If neither update changes rows, the flow
        // continues below and inserts a new record.
        if (racunSent(pkaRnkId)) {
            long updatedRecRacun = updateRecRacun(pkaRnkId, kasa, racun, naplataDataHolders);
            if (racunSent(updatedRecRacun)) {
                return updatedRecRacun;
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("insertRacun " + racun.getRedniBrojRacuna());
        }
        // Overwritten by the insert below; if the insert throws, this value is never returned.
        Long racunId = -1L;
        NaplataDataHolder prvaNaplataHolder = getPrvaNaplataRacunaHolder(naplataDataHolders);
        NaplataDataHolder drugaNaplataHolder = getDrugaNaplataRacunaHolder(racun, naplataDataHolders);
        String redniBroj = racun.getRedniBrojRacuna().toString();
        // Holds the bill's year as text; it fills the business year of the record and appears in
        // error messages.
        String narudzbaId = getPoslovnaGodina(racun);
        Long organizacijskaJedinicaId = getOrganizacijskaJedinicaId(naplataDataHolders, kasa);
        NaplataRacuna prvaNaplata = prvaNaplataHolder.getNaplataRacuna();
        // Reversal details are read from the first payment only.
        DetaljNaplate rbrStornaDetalj = prvaNaplata.getDetaljById(DetaljiNaplateEnum.REDNI_BROJ_STORNIRANOG_RACUNA.getName());
        DetaljNaplate godinaStornaDetalj = prvaNaplata.getDetaljById(DetaljiNaplateEnum.GODINA_STORNIRANOG_RACUNA.getName());
        String redniBrojStorna = null;
        String godinaStorna = null;
        Boolean isStornoRacun = isStornoRacun(rbrStornaDetalj, racun.isStorniran(), redniBroj);
        if (isStornoRacun) {
            redniBrojStorna = rbrStornaDetalj.getVrijednost();
            // The year may stay null even when the reversed bill's number is present.
            godinaStorna = (godinaStornaDetalj != null) ? godinaStornaDetalj.getVrijednost() : null;
        }

        // getMaxStopaPPot needs at least one valid item, since it reads the first entry of its
        // map.
        List<Stavka> validneStavke = stavkaService.findValidneStavke(racun);
        PorezStavka ppotStavkaMax = getMaxStopaPPot(validneStavke);
        // Keyed by tax supply id. Items that share a supply id are summed into one entry that
        // keeps the first item's rate: two items with supply 5 and bases 10.00 and 20.00 give one
        // entry with base 30.00.
        Map<Long, PorezStavka> pdvMap = new HashMap<>();
        for (Stavka stavka : validneStavke) {
            addPdv(pdvMap, stavka.getStopaPdv(), getOsnovicaZaPorez(stavka), stavka.getIznosPdv(), getPoreznaIsporukaId(stavka));
        }
        // Both stay null when the bill has no second payment.
        BigDecimal total2 = null;
        Long vplaId2 = null;
        if (drugaNaplataHolder != null) {
            vplaId2 = drugaNaplataHolder.getVrstaNaplate().getGasId();
            total2 = drugaNaplataHolder.getNaplataRacuna().getTotal();
        }
        // Together these decide which payment data is sent. The name and card-number descriptions
        // go only when no holder is a card payment and the card nodes differ; the card id goes
        // only when no holder is a card payment and the nodes match or are missing.
        boolean isKarticnaNaplata = isKarticnaNaplata(naplataDataHolders);
        boolean isSameCompany = isSameCompany(prvaNaplata);
        // When this amount is zero, the consumption tax base is forced to zero in the record
        // regardless of the item totals.
        BigDecimal ppotIznosRacun = getPpotIznos(racun);
        Long vrstaPlacanjaNapojniceId = getVrstaPlacanjaNapojniceId(racun.getId());
        NaplataRacuna prvaNaplataRacuna = prvaNaplataHolder.getNaplataRacuna();
        VrstaNaplate prvaVrstaPlacanja = prvaNaplataHolder.getVrstaNaplate();
        PovratnaNaknada povratnaNaknada = stavkaService.findPovratnaNaknada(racun);
        // The consumption tax rate and base come from the highest-rate group found by
        // getMaxStopaPPot, while the amount comes from racunService for the whole bill.
        RecRacun recRacun = RecRacun.RecRacunBuilder.aRecRacunBuilder()
                .withOrganizacijskaJedinicaId(organizacijskaJedinicaId)
                .withKasaId(kasa.getGasId())
                .withVrstaPlacanjaId(prvaVrstaPlacanja.getGasId())
                .withGostpId(getGostId(prvaNaplata))
                .withAgencijapId(getAgencijaId(prvaNaplata))
                .withAdresapId(getAdresaId(prvaNaplata))
                .withPoslovnaGodina(narudzbaId)
                .withRbr(redniBroj, racun.getTipDokumenta(), kasa.isOdvojeniIRNBrojac())
                .withDatum(racun.getDatum())
                .withIznosPlacanja(prvaNaplataRacuna.getTotal())
                .withIznosPpot(ppotIznosRacun)
                .withOpis1((!isKarticnaNaplata && !isSameCompany) ? getOpis1(prvaNaplata) : null)
                .withOpis2((!isKarticnaNaplata && !isSameCompany) ? getOpis2(prvaNaplata): null)
                .withRecAraId(getAranzmanId(prvaNaplata))
                .withVrstaPoreznogDogadajaId(getPorezniDogadjajId(racun))
                .withCjenikId(getNacinPotrosnjeGasId(racun))
                .withStopaPpot(ppotStavkaMax.getStopa())
                .withPpotOsnovica(isPpotIznosNula(ppotIznosRacun) ? BigDecimal.ZERO : ppotStavkaMax.getOsnovica())
                .withPkakarId((!isKarticnaNaplata && isSameCompany) ? getPaycardId(prvaNaplata) : null)
                .withGostId(null)
                .withAgencijaId(null)
                .withAdresaId(null)
                .withPopust(racun.getIznosPopust())
                .withPorezi(getPorezList(pdvMap, organizacijskaJedinicaId))
                .withPorezneIsporuke(getPoreznaIsporukaList(validneStavke, organizacijskaJedinicaId))
                .withOldRacunId(getPkaOldRacunId(racun))
                .withRedniBrojStorna(redniBrojStorna)
                .withGodinaStornoRacuna(godinaStorna)
                .withVrstaPlacanjaId2(vplaId2)
                .withIznosPlacanja2(total2)
                .withPdZki(racun.getPdZKI())
                .withPdJir(racun.getPdJIR())
                .withPdNapomena(getBrojRacunaZaIspis(racun, kasa))
                .withVrstaPlacanjaNapojniceId(vrstaPlacanjaNapojniceId)
                .withIznosNapojnice(racun.getNapojnicaIznos())
                .withOibOperatera(racun.getKonobarOib())
                .withNazivOperatera(racun.getKonobarPodaci())
                .withDatumFiskalneNapojnice(racun.isPrateciDokument() ? null : racun.getVrijemeFiskalizacijeNapojnice())
                .withIznosPovratneNaknade(povratnaNaknada.getTotalPovratneNaknade())
                .build();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("recRacun kreiran");
        }
        try {
            // Returns the id PKA assigned to the new record.
            racunId = praPosPkaUpdateService.insertRacun(recRacun);
        } catch (ServiceException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            // A ServiceException keeps its type and only gets a message naming the till, year and
            // bill number; any other exception is wrapped.
            e.setCustomServiceMessage(getErrorMessage(kasa, narudzbaId, redniBroj, e));
            throw e;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            throw new ServiceException(getErrorMessage(kasa, narudzbaId, redniBroj, e));
        }
        // A successful call is not enough: the bill must be found under the returned id, otherwise
        // the user is asked to try again.
        if (!postojiRacun(organizacijskaJedinicaId, racunId)) {
            throw new ServiceException(BUNDLE.getString("error.racunNIjeSnimljenUPKAPokusajtePonovo"));
        }
        return racunId;
    }

    /**
     * The tip type is taken from the holder that does not count in the total and has the highest
     * rbr. For payments rbr 1 (counts in the total) and rbr 2 (does not), it is the type of rbr 2;
     * when every holder counts, the result is null.
     */
    private Long getVrstaPlacanjaNapojniceId(List<NaplataDataHolder> naplataDataHolders) {
        Long vrstaPlacanjaNapojniceGasId = naplataDataHolders
                .stream()
                .filter(holder -> !holder.isUkljucenaUTotal())
                .max(Comparator.comparing(NaplataDataHolder::getRbr))
                .map(holder -> holder.getVrstaNaplate().getGasId())
                .orElse(null);
        return vrstaPlacanjaNapojniceGasId;
    }

    /**
     * Loads the bill's stored payments by id, so insertRacun and getNapojnica pick the tip type
     * independently of the holders the caller passes.
     */
    private Long getVrstaPlacanjaNapojniceId(Long racunId) {
        List<NaplataDataHolder> naplate = naplataRacunaService.findNaplataDataHoldersByRacunId(racunId);
        Long vrstaPlacanjaNapojniceGasId = getVrstaPlacanjaNapojniceId(naplate);
        return vrstaPlacanjaNapojniceGasId;
    }

    /**
     * Returns true when either node detail is missing, and otherwise compares the two values:
     * nodes A and A give true, A and B give false.
     */
    private boolean isSameCompany(NaplataRacuna naplataRacuna) {
        String cvor = naplataRacuna.getDetaljVrijednostById(DetaljiNaplateEnum.NP_CARD_CVOR.getName());
        String cvorVlasnikaKartice = naplataRacuna.getDetaljVrijednostById(DetaljiNaplateEnum.NP_CARD_CVOR2.getName());
        if (Objects.isNull(cvor) || Objects.isNull(cvorVlasnikaKartice)) {
            return true;
        }
        return Objects.equals(cvor, cvorVlasnikaKartice);
    }

    /**
     * Uses compareTo, so 0.00 also counts as zero, which BigDecimal.equals would not accept.
     */
    private boolean isPpotIznosNula(BigDecimal iznos) {
        return iznos.compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * The printed bill number depends on the till's fiscal settings and is sent as the record's
     * remark.
     */
    private String getBrojRacunaZaIspis(Racun racun, Kasa kasa) {
        return racun.getRedniBrojZaIspis(
                kasa.isFiskalizacijaPrimjenjena(),
                kasa.getOznakaNaplatnogUredjaja(),
                kasa.getOznakaPoslovnogProstora(),
                kasa.getFiskalniSustav());
    }

    public Long delete(String rnId, List<NaplataDataHolder> naplate) throws ServiceException {
        return praPosPkaUpdateService.delete(rnId);
    }

    @Override
    public Long delete(String rnId) throws ServiceException {
        // Passing null for the payments works here because the two-argument overload forwards only
        // rnId.
        return delete(rnId, null);
    }

    /**
     * Goes through the same path as insertRacun, so a bill sent earlier is first tried as an
     * update before a new insert.
     */
    public Long resend(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) throws ServiceException {
        return insertRacun(kasa, racun, naplataDataHolders);
    }

    private String getPoslovnaGodina(Racun racun) {
        return String.valueOf(racun.getGodina());
    }

    private Long getOrganizacijskaJedinicaId(List<NaplataDataHolder> naplataDataHolders, Kasa kasa) throws ServiceException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getOrganizacijskaJedinicaId");
        }
        return getOrganizacijskaJedinicaFromDetails(kasa, naplataDataHolders);
    }

    /**
     * Checks the holders in order and decides on the first one that yields anything. A card
     * payment type means the till's default unit; otherwise PKA_RACUN_OJ_ID is read as a long,
     * then PKA_RACUN_OJ_SIFRA is looked up by code, then ORGANIZACIJSKA_JEDINICA_ID is parsed. A
     * holder with none of these passes to the next, and no match at all returns null.
     */
    private Long getOrganizacijskaJedinicaFromDetails(Kasa kasa, List<NaplataDataHolder> naplataDataHolders) {
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) {
            VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
            // The card check comes before the details, so a card holder earlier in the list wins
            // over an explicit unit id on a later holder.
            if (Objects.nonNull(vrstaNaplate) && vrstaNaplate.isKarticnaNaplata()) {
                return getDefaultOrganizacijskaJedinica(kasa);
            }
            NaplataRacuna naplataRacuna = naplataDataHolder.getNaplataRacuna();
            DetaljNaplate organizacijskaJedinicaId = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PKA_RACUN_OJ_ID.getName());
            if (organizacijskaJedinicaId != null) {
                return organizacijskaJedinicaId.getLongValue();
            }
            DetaljNaplate organizacijskaJedinicaSifra = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PKA_RACUN_OJ_SIFRA.getName());
            if (organizacijskaJedinicaSifra != null) {
                OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.findByCode(organizacijskaJedinicaSifra.getVrijednost());
                return organizacijskaJedinica.getId();
            }
            DetaljNaplate organizacijskaJedinicaDetalj = naplataDataHolder.getNaplataRacuna().getDetaljById(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
            if (organizacijskaJedinicaDetalj != null) {
                return Long.parseLong(organizacijskaJedinicaDetalj.getVrijednost());
            }
        }
        return null;
    }

    /**
     * Resolves the till's default unit code with getByCode and returns its id, or null when no
     * unit is found.
     */
    private Long getDefaultOrganizacijskaJedinica(Kasa kasa) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("organizacijskaJedinica nije u detaljima");
        }
        OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.getByCode(kasa.getDefaultOrganizacijskaJedinica());
        if (organizacijskaJedinica != null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrganizacijskaJedinica pronađena prema sifri: "
                        + organizacijskaJedinica.getSifra() + " - "
                        + organizacijskaJedinica.getId());
            }
            return organizacijskaJedinica.getId();
        }
        return null;
    }

    /**
     * Groups the items by consumption tax rate and returns the group with the highest rate, with
     * its base summed over the items at that rate. Items at a zero rate collapse into one zero
     * entry with zero base and zero amount.
     */
    private PorezStavka getMaxStopaPPot(List<Stavka> validneStavke) {
        Map<BigDecimal, PorezStavka> ppotMap = new HashMap<>();
        for (Stavka stavka : validneStavke) {
            // Both forms of zero are tested because BigDecimal.equals also compares scale, so 0.00
            // does not equal 0. Nonzero rates with different scales, such as 3.0 and 3.00, share
            // one key.
            if (!stavka.getStopaPpot().equals(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP)) && !stavka.getStopaPpot().equals(BigDecimal.ZERO)) {
                addPPot(ppotMap, stavka.getStopaPpot(), getOsnovicaZaPorez(stavka), stavka.getIznosPpot());
            } else {
                addPPot(ppotMap, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            }
        }
        if (ppotMap.size() > 1) {
            PorezStavka maxStavka = new PorezStavka(0L, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            for (PorezStavka ppotStavka : ppotMap.values()) {
                if (ppotStavka.getStopa().compareTo(maxStavka.getStopa()) >= 0) {
                    maxStavka = ppotStavka;
                }
            }
            return maxStavka;
        } else {
            // A single group, the zero group included, is returned as it is.
            return ppotMap.entrySet().iterator().next().getValue();
        }
    }

    private void addPPot(
            Map<BigDecimal, PorezStavka> pdvMap,
            BigDecimal stopa,
            BigDecimal osnovica,
            BigDecimal ppotIznos) {
        // The stored entry keeps the rate as first seen; later items at the same rate only add
        // their base and tax amount.
        PorezStavka pdvStavka = pdvMap.get(stopa.stripTrailingZeros());
        if (null == pdvStavka) {
            pdvMap.put(stopa.stripTrailingZeros(), new PorezStavka(0L, stopa, osnovica, ppotIznos));
        } else {
            pdvStavka.add(osnovica);
            pdvStavka.addPorezIznos(ppotIznos);
        }
    }

    private void addPdv(
            Map<Long, PorezStavka> pdvMap,
            BigDecimal stopa,
            BigDecimal osnovica,
            BigDecimal pdvIznos,
            Long poreznaIsporukaId) {
        // HashMap accepts a null key, so items without any resolvable supply id would share one
        // entry.
        PorezStavka pdvStavka = pdvMap.get(poreznaIsporukaId);
        if (null == pdvStavka) {
            pdvMap.put(poreznaIsporukaId, new PorezStavka(poreznaIsporukaId, stopa, osnovica, pdvIznos));
        } else {
            pdvStavka.add(osnovica);
            pdvStavka.addPorezIznos(pdvIznos);
        }
    }

    private BigDecimal getOsnovicaZaPorez(Stavka stavka) {
        return osnovicaZaPorezCalculator.calculate(stavka);
    }

    /**
     * The item's own supply id is preferred. Otherwise the final supply of the tax group of the
     * price-list article is used. Each call queries the services again, and it runs twice per
     * item: once for the tax map and once for the delivery list.
     */
    private Long getPoreznaIsporukaId(Stavka stavka) {
        if (null == stavka.getPoreznaIsporukaId()) {
            return artikalCjenikaService
                    .findById(stavka.getArtikalCjenikaId())
                    .getArtikal()
                    .getPoreznaGrupa()
                    .getZavrsnaPoreznaIsporuka()
                    .getGasId();
        }
        return poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId()).getGasId();
    }

    private Long getGostId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.GOST_ID.getName());
        // A missing detail gives null; a non-numeric value throws NumberFormatException, and the
        // same holds for the agency, address and arrangement ids.
        return (null == detalj) ? null : Long.valueOf(Long.parseLong(detalj.getVrijednost()));
    }

    private Long getAgencijaId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.AGENCIJA_ID.getName());
        return (null == detalj) ? null : Long.valueOf(Long.parseLong(detalj.getVrijednost()));
    }

    private Long getAdresaId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.ADRESA_ID.getName());
        return (null == detalj) ? null : Long.valueOf(Long.parseLong(detalj.getVrijednost()));
    }

    private BigDecimal getPpotIznos(Racun racun) {
        return racunService.findPorezNaPotrosnjuIznos(racun);
    }

    /**
     * A full-name detail is used as it is. Otherwise surname and first name from the card details
     * are joined as surname, comma, first name, with a missing part left empty and the result cut
     * to 40 characters; a surname alone yields the surname followed by a comma and a space.
     */
    private String getOpis1(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.IME_I_PREZIME.getName());
        if (Objects.nonNull(detalj)) {
            return detalj.getVrijednost();
        }
        String npCardIme = naplata.getDetaljVrijednostById(DetaljiNaplateEnum.NP_CARD_IME.getName());
        String npCardPrezime = naplata.getDetaljVrijednostById(DetaljiNaplateEnum.NP_CARD_PREZIME.getName());
        if (Objects.isNull(npCardIme) && Objects.isNull(npCardPrezime)) {
            return null;
        }
        String ime = Objects.toString(npCardPrezime, "") + ", " + Objects.toString(npCardIme, "");
        return ime.length() > 40 ? ime.substring(0, 40) : ime;
    }

    /**
     * A card-number detail is used as it is. Otherwise NP_BROJ_KARTICE is upper-cased and prefixed
     * with a fixed label, and a missing detail or value gives null.
     */
    private String getOpis2(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.BROJ_KARTICE.getName());
        if (Objects.nonNull(detalj)) {
            return detalj.getVrijednost();
        }
        DetaljNaplate npBrojKartice = naplata.getDetaljById(DetaljiNaplateEnum.NP_BROJ_KARTICE.getName());
        if (Objects.isNull(npBrojKartice)) {
            return null;
        }
        String brojKartice = npBrojKartice.getVrijednost();
        return Objects.isNull(brojKartice) ? null : "Pay Card " + brojKartice.toUpperCase();
    }

    private Long getAranzmanId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.ARANZMAN_ID.getName());
        return (null == detalj) ? null : Long.valueOf(Long.parseLong(detalj.getVrijednost()));
    }

    private Long getPorezniDogadjajId(Racun racun) {
        // Maps the bill's local tax event id to its gas id; a bill without one sends null.
        return (null == racun.getPorezniDogadjajId()) ? null
                : porezniDogadjajService.findById(racun.getPorezniDogadjajId()).getGasId();
    }

    private Long getNacinPotrosnjeGasId(Racun racun) throws ServiceException {
        return cjenikService.findGasId(racun.getCjenikId());
    }

    /**
     * PAYCARD_ID is preferred over NP_PAYCARD_ID; the result is null when neither detail exists.
     */
    private Long getPaycardId(NaplataRacuna naplataRacuna) {
        DetaljNaplate detaljPaycardId = naplataRacuna.getDetaljById(DetaljiNaplateEnum.PAYCARD_ID.getName());
        if (!Objects.isNull(detaljPaycardId)) {
            return detaljPaycardId.getLongValue();
        }
        DetaljNaplate detaljNpPaycardId = naplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_PAYCARD_ID.getName());
        return (!Objects.isNull(detaljNpPaycardId)) ? detaljNpPaycardId.getLongValue() : null;
    }

    /**
     * Unlike getOrganizacijskaJedinicaFromDetails, this expects every holder to carry a payment
     * type.
     */
    private boolean isKarticnaNaplata(List<NaplataDataHolder> naplataDataHolderList) {
        for (NaplataDataHolder naplataDataHolder : naplataDataHolderList) {
            VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
            if (vrstaNaplate.isKarticnaNaplata()) {
                return true;
            }
        }
        return false;
    }

    private String getSifraArtikla(Stavka stavka) {
        return artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId()).getSifra();
    }

    /**
     * Reads the earlier PKA id from the bill's sync data, preferring the STORNO_PKA_RN_ID entry
     * over PKA_RN_ID.
     */
    private String getPkaOldRacunId(Racun racun) {
        Map<String, String> mapa = getOldRacunVsId(racun);
        if (mapa.containsKey(DetaljiNaplateEnum.STORNO_PKA_RN_ID.name())) {
            return mapa.get(DetaljiNaplateEnum.STORNO_PKA_RN_ID.name());
        }
        if (mapa.containsKey(DetaljiNaplateEnum.PKA_RN_ID.name())) {
            return mapa.get(DetaljiNaplateEnum.PKA_RN_ID.name());
        }
        return null;
    }

    private Map<String, String> getOldRacunVsId(Racun racun) {
        Gson gson = new Gson();
        Map<String, String> mapa = new HashMap<>();
        if (null != racun.getMishSyncPodaci()) {
            // Gson turns the JSON object into a map; the sync data is expected to be an object
            // whose values are strings. Without sync data the map stays empty and the result is
            // null.
            mapa = gson.fromJson(racun.getMishSyncPodaci(), Map.class);

        }
        return mapa;
    }

    private List<RecPorezStavka> getPorezList(Map<Long, PorezStavka> pdvMap, Long organizacijskaJedinicaId) {
        List<RecPorezStavka> listaPoreza = new ArrayList<>();
        // One tax line per supply-id entry, in HashMap iteration order, so the order is not fixed.
        for (Long pdvId : pdvMap.keySet()) {
            PorezStavka stavka = pdvMap.get(pdvId);
            RecPorezStavka item = RecPorezStavka.RecPorezStavkaBuilder.aPorezBuilder()
                    .withOrganizacijskaJedinicaId(organizacijskaJedinicaId)
                    .withStopa(stavka.getStopa())
                    .withOsnovica(stavka.getOsnovica())
                    .withIznos(stavka.getPorezIznos())
                    .withVrstaPorezneIsporukeZId(stavka.getPoreznaIsporukaId())
                    .build();
            listaPoreza.add(item);
        }
        return listaPoreza;
    }

    private List<RecPoreznaIsporukaStavka> getPoreznaIsporukaList(List<Stavka> stavke, Long organizacijskaJedinicaId) {
        List<RecPoreznaIsporukaStavka> listIsporuka = new ArrayList<>();
        // One delivery line per valid item, with the unit of measure sent as null; the article
        // code and supply id are looked up again for each item.
        for (Stavka stavka : stavke) {
            RecPoreznaIsporukaStavka isporuka = RecPoreznaIsporukaStavka.RecPoreznaIsporukaStavkaBuilder.aPoreznaIsporukaBuilder()
                    .withOrganizacijskaJedinicaId(organizacijskaJedinicaId)
                    .withSifra(getSifraArtikla(stavka))
                    .withNaziv(stavka.getNaziv())
                    .withJedinicaMjere(null)
                    .withKolicina(stavka.getKolicina())
                    .withCijena(stavka.getJedinicnaCijena())
                    .withStopaPopusta(stavka.getUkupnaStopaPopusta())
                    .withVrstaPorezneIsporukeZId(getPoreznaIsporukaId(stavka))
                    .withStopaPdv(stavka.getStopaPdv())
                    .withIznosPpot(stavka.getIznosPpot())
                    .withIznosPdv(stavka.getIznosPdv())
                    .withIznosPovratneNaknade(stavka.getIznosPovratneNaknade())
                    .build();
            listIsporuka.add(isporuka);
        }
        return listIsporuka;
    }

    /**
     * Keeps the text from the first ORA up to, but not including, the second. For x ORA a ORA b
     * this gives ORA a followed by a space; a message with no ORA is returned unchanged.
     */
    private static String removeExcessOraText(String message) {
        int oraTags = UtilitiesText.countSubstrings(message, "ORA");
        if (oraTags >= 1) {
            message = message.substring(UtilitiesText.indexOf(message, "ORA", 1)); //find 1. occurence of target string
        }
        if (oraTags >= 2) {
            message = message.substring(0, UtilitiesText.indexOf(message, "ORA", 2)); //find 2. occurence of target string
        }
        return message;
    }

    /**
     * Running totals of base and tax amount for one group; the rate and supply id never change
     * after construction.
     */
    private class PorezStavka {

        private final Long poreznaIsporukaId;
        private final BigDecimal stopa;
        private BigDecimal osnovica;
        private BigDecimal porezIznos;

        public PorezStavka(Long poreznaIsporukaId, BigDecimal stopa, BigDecimal osnovica, BigDecimal porezIznos) {
            super();
            this.osnovica = osnovica;
            this.poreznaIsporukaId = poreznaIsporukaId;
            this.stopa = stopa;
            this.porezIznos = porezIznos;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            PorezStavka porezStavka = (PorezStavka) o;
            // Equality and hash use only the supply id, so two entries with different rates but
            // the same id are equal; the maps here use the rate or the supply id as keys, not
            // PorezStavka.
            return poreznaIsporukaId != null ? poreznaIsporukaId.equals(porezStavka.poreznaIsporukaId) : porezStavka.poreznaIsporukaId == null;
        }

        @Override
        public int hashCode() {
            return poreznaIsporukaId != null ? poreznaIsporukaId.hashCode() : 0;
        }

        public BigDecimal getOsnovica() {
            return osnovica;
        }

        /**
         * A null current base takes the incoming value, and a null incoming value leaves the base
         * unchanged: 10.00 plus null stays 10.00.
         */
        public void add(BigDecimal osnovica) {
            if (null == this.osnovica) {
                this.osnovica = osnovica;
            } else if (null == osnovica) {
                //ne pribrajaj null
            } else {
                this.osnovica = this.osnovica.add(osnovica);
            }
        }

        public void addPorezIznos(BigDecimal pdvIznos) {
            if (null == this.porezIznos) {
                this.porezIznos = pdvIznos;
            } else if (null == pdvIznos) {
                //ne pribrajaj null
            } else {
                this.porezIznos = this.porezIznos.add(pdvIznos);
            }
        }

        public BigDecimal getPorezIznos() {
            return porezIznos;
        }

        public Long getPoreznaIsporukaId() {
            return poreznaIsporukaId;
        }

        public BigDecimal getStopa() {
            return stopa;
        }
    }

    /**
     * Produces a line break, the bundle text, the till code with its gas id in parentheses, the
     * year and bill number separated by commas, a quote and a line break, then the database
     * message trimmed to its first ORA part.
     */
    private String getErrorMessage(Kasa kasa, String narudzbaId, String redniBroj, Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(BUNDLE.getString("error.nijeMoguceNaplatitiRacunUPKA"));
        sb.append(kasa.getSifra());
        sb.append("(");
        sb.append(kasa.getGasId());
        sb.append("), ");
        sb.append(narudzbaId);
        sb.append(", ");
        sb.append(redniBroj);
        sb.append("'\n");
        sb.append(removeExcessOraText(e.getMessage()));
        return sb.toString();
    }

}
