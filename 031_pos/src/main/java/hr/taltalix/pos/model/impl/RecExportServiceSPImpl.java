/*
 * Builds one invoice record from a register (Kasa), an invoice (Racun) and its payment holders,
 * and sends it through PraPosPkaUpdateService. insertRacun is the central method: it filters the
 * valid items, reads the payment details of the holder numbered 1, groups VAT by tax-supply id and
 * consumption tax by rate, and fills a RecRacun builder through many small lookup helpers. After
 * the insert, it checks that the returned id exists before returning it. The other public methods
 * pass straight to PraPosPkaUpdateService, and resend simply runs insertRacun again. The inner
 * PorezStavka class is the shared accumulator for both tax groupings.
 */
package hr.taltalix.pos.model.impl;

import com.google.gson.Gson;

import hr.taltalix.common.model.data.persistence.AbstractOracleService;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.OsnovicaZaPorezCalculator;
import hr.taltalix.pos.data.ArtikalCjenika;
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
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.pos.data.persistence.RecPorezStavka;
import hr.taltalix.pos.data.persistence.RecPoreznaIsporukaStavka;
import hr.taltalix.pos.data.persistence.RecRacun;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;
import hr.taltalix.pos.model.PraPosPkaUpdateService;
import hr.taltalix.pos.model.RecExportService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static hr.taltalix.pos.data.persistence.RecPorezStavka.RecPorezStavkaBuilder.aPorezBuilder;
import static hr.taltalix.pos.data.persistence.RecPoreznaIsporukaStavka.RecPoreznaIsporukaStavkaBuilder.aPoreznaIsporukaBuilder;
import static hr.taltalix.pos.data.persistence.RecRacun.RecRacunBuilder.aRecRacunBuilder;

/**
 * Implements RecExportService on top of AbstractOracleService. All of its state is the injected
 * services, which are set once in the constructor and read by the helpers.
 */
@SuppressWarnings("Duplicates")
public class RecExportServiceSPImpl extends AbstractOracleService implements RecExportService {

    private static final Log LOGGER = LogFactory.getLog(RecExportServiceSPImpl.class);
    /**
     * Shared by the error paths of insertRacun to look up localized messages. It is protected, so
     * subclasses can read the same bundle.
     */
    protected static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");
    private StavkaService stavkaService;
    private OsnovicaZaPorezCalculator osnovicaZaPorezCalculator;
    private ArtikalCjenikaService artikalCjenikaService;
    private PoreznaIsporukaService poreznaIsporukaService;
    private PraPosPkaUpdateService praPosPkaUpdateService;
    private NaplataRacunaService naplataRacunaService;
    private RacunService racunService;
    private PorezniDogadjajService porezniDogadjajService;
    private CjenikService cjenikService;
    private OrganizacijskaJedinicaDataService organizacijskaJedinicaDataService;

    /**
     * Every collaborator is taken here and never reassigned, and nothing is checked for null. A
     * null service only fails later, when the helper that uses it runs.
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
                                  PraPosPkaUpdateService praPosPkaUpdateService) {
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
    }

    /**
     * Delegates unchanged to praPosPkaUpdateService.
     */
    @Deprecated // fixme prepraviti
    @Override
    public boolean racunExists(Long organizacijskaJedinicaId, Kasa kasa, Racun racun) throws ServiceException {
        return praPosPkaUpdateService.racunExists(organizacijskaJedinicaId, kasa, racun);
    }

    @Override
    public String getVrstaPoreznihPlacanjaNazivForVPId(VrstaNaplate vrstaNaplate) throws ServiceException {
        return praPosPkaUpdateService.getVrstaPoreznihPlacanjaNazivForVPId(vrstaNaplate);
    }

    /**
     * Used by insertRacun after the insert to confirm that the returned id is really stored for
     * the given organizational unit.
     */
    @Override
    public boolean postojiRacun(Long organizacijskaJedinicaId, Long PkaRacunId) throws ServiceException {
        return praPosPkaUpdateService.postojiRacun(organizacijskaJedinicaId, PkaRacunId);
    }

    /**
     * Expects one holder whose NaplataRacuna has redni broj 1. Its details feed the guest, agency,
     * address, arrangement, description and storno fields. A holder numbered 2, if any, adds the
     * second payment type and amount. If several holders share a number, the last one in list
     * order wins. Returns the id assigned by praPosPkaUpdateService, and throws ServiceException
     * if the insert fails or the id cannot be found afterwards.
     */
    @Override
    public long insertRacun(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) throws ServiceException {
        // The guard avoids building the debug string when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("insertRacun " + racun.getRedniBrojRacuna());
        }
        // The -1 value is overwritten on success. Every failure path throws, so -1 is never
        // returned.
        Long racunId = -1L;
        List<Stavka> validneStavke = stavkaService.findValidneStavke(racun);
        NaplataDataHolder prvaNaplataHolder = null;
        NaplataDataHolder drugaNaplataHolder = null;
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) {
            if (naplataDataHolder.getNaplataRacuna().getRedniBroj() == 1) {
                prvaNaplataHolder = naplataDataHolder;
            }
            if (naplataDataHolder.getNaplataRacuna().getRedniBroj() == 2) {
                drugaNaplataHolder = naplataDataHolder;
            }
        }
        String redniBroj = racun.getRedniBrojRacuna().toString();
        String poslovnaGodina = getPoslovnaGodina(racun);
        // Resolved before the builder is filled because the same id is also stamped on every tax
        // and tax-supply line.
        Long organizacijskaJedinicaId = getOrganizacijskaJedinicaId(naplataDataHolders, kasa);
        NaplataRacuna prvaNaplata = prvaNaplataHolder.getNaplataRacuna();

        DetaljNaplate rbrStornaDetalj = prvaNaplata.getDetaljById(DetaljiNaplateEnum.REDNI_BROJ_STORNIRANOG_RACUNA.getName());
        DetaljNaplate godinaStornaDetalj = prvaNaplata.getDetaljById(DetaljiNaplateEnum.GODINA_STORNIRANOG_RACUNA.getName());
        String redniBrojStorna = null;
        String godinaStorna = null;
        //provjera
        if (rbrStornaDetalj != null && racun.isStorniran() && !redniBroj.equals(rbrStornaDetalj.getVrijednost())) {
            redniBrojStorna = rbrStornaDetalj.getVrijednost();
            godinaStorna = godinaStornaDetalj != null ? godinaStornaDetalj.getVrijednost() : null;
        }
        // Expects at least one valid item. With none, the consumption-tax map is empty and
        // getMaxStopaPPot throws on next().
        PorezStavka ppotStavkaMax = getMaxStopaPPot(validneStavke);
        // Keyed by tax-supply gas id, not by rate. Two items with the same rate but different
        // supplies give two lines, and items sharing a supply are summed into one line even if
        // their rates differ.
        Map<Long, PorezStavka> pdvMap = new HashMap<Long, PorezStavka>();
        for (Stavka stavka : validneStavke) {
            addPdv(pdvMap, stavka.getStopaPdv(), getOsnovicaZaPorez(stavka),
                    stavka.getIznosPdv(), getPoreznaIsporukaId(stavka));
        }
        BigDecimal total2 = null;
        Long vplaId2 = null;
        if (drugaNaplataHolder != null) {
            vplaId2 = drugaNaplataHolder.getVrstaNaplate().getGasId();
            total2 = drugaNaplataHolder.getNaplataRacuna().getTotal();
        }
        // For card payments, the two descriptions and the paycard id are sent as null, whatever
        // the details hold.
        boolean isKarticnaNaplata = isKarticnaNaplata(naplataDataHolders);
        // Only the single highest consumption-tax rate and its base reach the header, while VAT
        // goes in as a list of lines. The exchange amount is fixed at BigDecimal.ONE. The plain
        // guest, agency and address ids are always null; only their p-suffixed counterparts carry
        // values from the details.
        RecRacun recRacun = aRecRacunBuilder()
                .withOrganizacijskaJedinicaId(organizacijskaJedinicaId)
                .withKasaId(kasa.getGasId())
                .withVrstaPlacanjaId(prvaNaplataHolder.getVrstaNaplate().getGasId())
                .withGostpId(getGostId(prvaNaplata))
                .withAgencijapId(getAgencijaId(prvaNaplata))
                .withAdresapId(getAdresaId(prvaNaplata))
                .withPoslovnaGodina(poslovnaGodina)
                .withRbr(redniBroj)
                .withDatum(racun.getDatum())
                .withIznosPlacanja(prvaNaplata.getTotal())
                .withIznosTecaja(BigDecimal.ONE)
                .withIznosPpot(getPpotIznos(racun))
                .withOpis1(isKarticnaNaplata ? null : getOpis1(prvaNaplata))
                .withOpis2(isKarticnaNaplata ? null : getOpis2(prvaNaplata))
                .withRecAraId(getAranzmanId(prvaNaplata))
                .withVrstaPoreznogDogadajaId(getPorezniDogadjajId(racun))
                .withCjenikId(getNacinPotrosnjeGasId(racun))
                .withStopaPpot(ppotStavkaMax.getStopa())
                .withPpotOsnovica(ppotStavkaMax.getOsnovica())
                .withPkakarId(isKarticnaNaplata ? null : getPaycardId(naplataDataHolders))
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
                .build();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("recRacun kreiran");
        }
        // A ServiceException keeps its type and gets a readable custom message with register, year
        // and number. Any other exception is logged and wrapped in a new ServiceException carrying
        // the same text.
        try {
            racunId = praPosPkaUpdateService.insertRacun(recRacun);
        } catch (ServiceException e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            e.setCustomServiceMessage(getErrorMessage(kasa, poslovnaGodina, redniBroj, e));
            throw e;
        } catch (Exception e) {
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error(e.getMessage(), e);
            }
            throw new ServiceException(getErrorMessage(kasa, poslovnaGodina, redniBroj, e));
        }
        // The insert returning normally is not enough. The id is checked again, and a missing row
        // turns into a localized ServiceException.
        if (!postojiRacun(organizacijskaJedinicaId, racunId)) {
            throw new ServiceException(BUNDLE.getString("error.racunNIjeSnimljenUPKAPokusajtePonovo"));
        }

        return racunId;
    }

    /**
     * The printable number depends on the register's fiscalization flag and codes. valueOf throws
     * IllegalArgumentException if the register's fiscal-system code matches no
     * OznakaFiskalnogSustava constant.
     */
    private String getBrojRacunaZaIspis(Racun racun, Kasa kasa) {
        return racun.getRedniBrojZaIspis(
                kasa.isFiskalizacijaPrimjenjena(),
                kasa.getOznakaNaplatnogUredjaja(),
                kasa.getOznakaPoslovnogProstora(),
                OznakaFiskalnogSustava.valueOf(kasa.getOznakaFiskalnogSustava())
        );
    }

    public Long delete(String rnId) throws ServiceException {
        return praPosPkaUpdateService.delete(rnId);
    }

    /**
     * Not a separate code path: it repeats the whole build, insert and existence check of
     * insertRacun.
     */
    public Long resend(Kasa kasa, Racun racun, List<NaplataDataHolder> naplataDataHolders) throws ServiceException {
        return insertRacun(kasa, racun, naplataDataHolders);
    }

    private String getPoslovnaGodina(Racun racun) {
        return String.valueOf(racun.getGodina());
    }

    /**
     * Thin logging wrapper that fixes the argument order for getOrganizacijskaJedinicaFromDetails.
     */
    private Long getOrganizacijskaJedinicaId(List<NaplataDataHolder> naplataDataHolders, Kasa kasa) throws ServiceException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getOrganizacijskaJedinicaId");
        }
        return getOrganizacijskaJedinicaFromDetails(kasa, naplataDataHolders);
    }

    /**
     * Holders are scanned in list order, and the first decisive holder wins. A card holder returns
     * the register's default unit. Otherwise, a holder with an ORGANIZACIJSKA_JEDINICA_ID detail
     * returns that value parsed as long. So a non-card holder with the detail placed before a card
     * holder beats the default. Returns null when neither case occurs. A non-numeric detail throws
     * NumberFormatException.
     */
    private Long getOrganizacijskaJedinicaFromDetails(Kasa kasa, List<NaplataDataHolder> naplataDataHolders) {
        for (NaplataDataHolder naplataDataHolder : naplataDataHolders) {
            VrstaNaplate vrstaNaplate = naplataDataHolder.getVrstaNaplate();
            if (vrstaNaplate.isKarticnaNaplata()) {
                return getDefaultOrganizacijskaJedinica(kasa);
            }
            DetaljNaplate organizacijskaJedinicaDetalj = naplataDataHolder.getNaplataRacuna()
                    .getDetaljById(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName());
            if (organizacijskaJedinicaDetalj != null) {
                return Long.parseLong(organizacijskaJedinicaDetalj.getVrijednost());
            }
        }
        return null;
    }

    private Long getDefaultOrganizacijskaJedinica(Kasa kasa) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("organizacijskaJedinica nije u detaljima");
        }
        // Looks up the unit by the register's default code, not by id. An unknown code gives null
        // rather than an exception.
        OrganizacijskaJedinica organizacijskaJedinica = organizacijskaJedinicaDataService.getByCode(kasa.getDefaultOrganizacijskaJedinica());
        if (organizacijskaJedinica == null) {
            return null;
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("OrganizacijskaJedinica pronađena prema sifri: " + organizacijskaJedinica.getSifra() + " - " + organizacijskaJedinica.getId());
            }
            return organizacijskaJedinica.getId();
        }
    }

    /**
     * Groups the items' consumption tax by rate and returns the group with the largest rate. For
     * items taxed 13, 13.00 and 0, the map holds the key 13 (base and amount summed) and the key
     * 0, and 13 is returned. When the map has a single key, that entry is returned directly, even
     * if it is the zero entry.
     */
    private PorezStavka getMaxStopaPPot(List<Stavka> validneStavke) {
        Map<BigDecimal, PorezStavka> ppotMap = new HashMap<BigDecimal, PorezStavka>();
        for (Stavka stavka : validneStavke) {
            if ((!stavka.getStopaPpot().equals(BigDecimal.ZERO.setScale(2, RoundingMode.HALF_UP))
                    && !stavka.getStopaPpot().equals(BigDecimal.ZERO))) {
                // Both zero forms are tested because BigDecimal.equals compares scale, so 0 and
                // 0.00 are not equal. Rates are keyed without trailing zeros, so 13 and 13.00 land
                // in one entry.
                addPPot(ppotMap, stavka.getStopaPpot(), getOsnovicaZaPorez(stavka),
                        stavka.getIznosPpot());
            } else {
                // stavke bez poreza na potrosnju bilježe se kao jedna nulta stavka
                addPPot(ppotMap, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            }
        }
        if (ppotMap.size() > 1) {
            // Starting from a zero rate means any non-negative rate can replace the seed, and the
            // zero group itself qualifies.
            PorezStavka maxStavka = new PorezStavka(0L, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
            for (PorezStavka ppotStavka : ppotMap.values()) {
                // With >= a later entry wins a tie.
                if (ppotStavka.getStopa().compareTo(maxStavka.getStopa()) >= 0) {
                    maxStavka = ppotStavka;
                }
            }
            return maxStavka;
        } else {
            return ppotMap.entrySet().iterator().next().getValue();
        }
    }

    /**
     * The parameter is named pdvMap but receives the consumption-tax map. The stored PorezStavka
     * keeps the rate as first seen, with its scale, while the key is the stripped form. Later
     * items with an equal rate only add to base and amount.
     */
    private void addPPot(Map<BigDecimal, PorezStavka> pdvMap, BigDecimal stopa, BigDecimal osnovica, BigDecimal ppotIznos) {
        PorezStavka pdvStavka = pdvMap.get(stopa.stripTrailingZeros());
        if (null == pdvStavka) {
            pdvStavka = new PorezStavka(0L, stopa, osnovica, ppotIznos);
            pdvMap.put(stopa.stripTrailingZeros(), pdvStavka);
        } else {
            pdvStavka.add(osnovica);
            pdvStavka.addPorezIznos(ppotIznos);
        }
    }


    /**
     * Groups VAT lines by supply id. The rate kept is the one of the first item for that id; later
     * items add only base and amount. A null supply id is a valid HashMap key and forms its own
     * group.
     */
    private void addPdv(Map<Long, PorezStavka> pdvMap, BigDecimal stopa, BigDecimal osnovica, BigDecimal pdvIznos, Long poreznaIsporukaId) {
        PorezStavka pdvStavka = pdvMap.get(poreznaIsporukaId);
        if (null == pdvStavka) {
            pdvStavka = new PorezStavka(poreznaIsporukaId, stopa, osnovica, pdvIznos);
            pdvMap.put(poreznaIsporukaId, pdvStavka);
        } else {
            pdvStavka.add(osnovica);
            pdvStavka.addPorezIznos(pdvIznos);
        }
    }

    private BigDecimal getOsnovicaZaPorez(Stavka stavka) {
        return osnovicaZaPorezCalculator.calculate(stavka);
    }

    /**
     * An item's own supply id takes priority. Otherwise the final supply of the item's article tax
     * group is used. This runs once for the VAT map and again for each tax-supply line, so each
     * item costs two lookups.
     */
    private Long getPoreznaIsporukaId(Stavka stavka) {
        if (null == stavka.getPoreznaIsporukaId()) {
            return ((ArtikalCjenika) artikalCjenikaService.findById(stavka.getArtikalCjenikaId())).getArtikal().getPoreznaGrupa().getZavrsnaPoreznaIsporuka().getGasId();
        } else {
            return ((PoreznaIsporuka) poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId())).getGasId();
        }
    }

    /**
     * This and the following detail readers share one pattern: a missing detail gives null, and a
     * present one is parsed as long, throwing NumberFormatException on non-numeric text.
     */
    private Long getGostId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.GOST_ID.getName());
        return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
    }

    private Long getAgencijaId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.AGENCIJA_ID.getName());
        return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
    }

    private Long getAdresaId(NaplataRacuna naplata) {
        DetaljNaplate detalj = naplata.getDetaljById(DetaljiNaplateEnum.ADRESA_ID.getName());
        return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
    }

    private BigDecimal getPpotIznos(Racun racun) {
        return racunService.findPorezNaPotrosnjuIznos(racun);
    }

    /**
     * IME_I_PREZIME is used as is. Otherwise the card names are joined as "Prezime, Ime", with a
     * missing half becoming empty text, and cut to 40 characters. For example, only ime "Ana"
     * gives ", Ana". If both names are absent, the result is null.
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
        } else {
            String ime = Objects.toString(npCardPrezime, "") + ", " + Objects.toString(npCardIme, "");
            return ime.length() > 40 ? ime.substring(0, 40) : ime;
        }
    }

    /**
     * BROJ_KARTICE wins unchanged. Otherwise the NP card number is upper-cased behind the "Pay
     * Card " prefix. Null is returned when the detail or its value is missing.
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
        return null == detalj ? null : Long.parseLong(detalj.getVrijednost());
    }

    /**
     * Translates the invoice's local tax-event id into the gas id, and skips the lookup when no
     * event is set.
     */
    private Long getPorezniDogadjajId(Racun racun) {
        return null == racun.getPorezniDogadjajId() ? null : ((PorezniDogadjaj) porezniDogadjajService.findById(racun.getPorezniDogadjajId())).getGasId();
    }

    private Long getNacinPotrosnjeGasId(Racun racun) throws ServiceException {
        return cjenikService.findGasId(racun.getCjenikId());
    }

    /**
     * Looks only at the list's first element, not at the holder with redni broj 1. A direct
     * PAYCARD_ID wins. The NP id, where present, is used only when both cvor values are present and
     * equal ignoring case.
     */
    private Long getPaycardId(List<NaplataDataHolder> naplataDataHolderList) {
        NaplataDataHolder prvaNaplataDataHolder = naplataDataHolderList.get(0);
        NaplataRacuna prvaNaplataRacuna = prvaNaplataDataHolder.getNaplataRacuna();
        DetaljNaplate detaljPaycardId = prvaNaplataRacuna.getDetaljById(DetaljiNaplateEnum.PAYCARD_ID.getName());
        if (!Objects.isNull(detaljPaycardId)) {
            return detaljPaycardId.getLongValue();
        }
        DetaljNaplate detaljNpPaycardId = prvaNaplataRacuna.getDetaljById(DetaljiNaplateEnum.NP_PAYCARD_ID.getName());
        String cvorKase = prvaNaplataRacuna.getDetaljVrijednostById(DetaljiNaplateEnum.NP_CARD_CVOR.getName());
        String cvorVlasnikaKartice = prvaNaplataRacuna.getDetaljVrijednostById(DetaljiNaplateEnum.NP_CARD_CVOR2.getName());
        // Both cvor values must be present before they are compared. A missing one yields null
        // even when an NP paycard id detail exists.
        if (Objects.isNull(cvorKase) || Objects.isNull(cvorVlasnikaKartice)) {
            return null;
        } else {
            return cvorKase.equalsIgnoreCase(cvorVlasnikaKartice) && Objects.nonNull(detaljNpPaycardId) ? detaljNpPaycardId.getLongValue() : null;
        }
    }

    /**
     * True as soon as any holder, not only the first, is a card payment. That single flag clears
     * both descriptions and the paycard id in insertRacun.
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

    /**
     * Fetches the article for each item to send its code on the tax-supply line.
     */
    private String getSifraArtikla(Stavka stavka) {
        return artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId()).getSifra();
    }


    /**
     * STORNO_PKA_RN_ID is preferred over PKA_RN_ID. The keys are the enum constant names from
     * name(), not the getName() ids used for payment details.
     */
    private String getPkaOldRacunId(Racun racun) {
        Map<String, String> mapa = getOldRacunVsId(racun);
        if (mapa.containsKey(DetaljiNaplateEnum.STORNO_PKA_RN_ID.name())) {
            return mapa.get(DetaljiNaplateEnum.STORNO_PKA_RN_ID.name());
        } else {
            if (mapa.containsKey(DetaljiNaplateEnum.PKA_RN_ID.name())) {
                return mapa.get(DetaljiNaplateEnum.PKA_RN_ID.name());
            } else {
                return null;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> getOldRacunVsId(Racun racun) {
        Gson gson = new Gson();
        Map<String, String> mapa = new HashMap<String, String>();
        if (null != racun.getMishSyncPodaci()) {
            mapa = gson.fromJson(racun.getMishSyncPodaci(), Map.class);
        }
        return mapa;
    }

    /**
     * Mutable accumulator used both for VAT lines (with a supply id) and for consumption-tax
     * groups (created with id 0). Rate and id are fixed, while base and tax amount grow through
     * add and addPorezIznos.
     */
    private class PorezStavka {
        private final Long poreznaIsporukaId;
        private final BigDecimal stopa;
        private BigDecimal osnovica;
        private BigDecimal porezIznos;

        public PorezStavka(Long poreznaIsporukaId,
                           BigDecimal stopa,
                           BigDecimal osnovica,
                           BigDecimal porezIznos) {
            this.osnovica = osnovica;
            this.poreznaIsporukaId = poreznaIsporukaId;
            this.stopa = stopa;
            this.porezIznos = porezIznos;
        }

        /**
         * Equality and hash use only poreznaIsporukaId, so every consumption-tax group built with
         * id 0 compares equal. The maps here are keyed externally, so this never merges entries.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PorezStavka porezStavka = (PorezStavka) o;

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
         * A null running base takes the incoming value, and a null incoming value is ignored, so
         * nulls never throw here. For example, null plus 10 gives 10, and 10 plus null stays 10.
         */
        public void add(BigDecimal osnovica) {
            if (null == this.osnovica) {
                this.osnovica = osnovica;
            } else {
                if (null != osnovica) {
                    this.osnovica = this.osnovica.add(osnovica);
                }
            }
        }

        /**
         * Uses the same null-tolerant summing as add, applied to the tax amount.
         */
        public void addPorezIznos(BigDecimal pdvIznos) {
            if (null == porezIznos) {
                porezIznos = pdvIznos;
            } else {
                if (null != pdvIznos) {
                    porezIznos = porezIznos.add(pdvIznos);
                }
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
     * The message is a newline, a bundle prefix, then the register code with its gas id in
     * parentheses, the year and the number, a quote and newline, and finally the trimmed database
     * text. For example, it reads as prefix then "K1(7), 2024, 15'".
     */
    private String getErrorMessage(Kasa kasa, String poslovnaGodina, String redniBroj, Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append(BUNDLE.getString("error.nijeMoguceNaplatitiRacunUPKA"));
        sb.append(kasa.getSifra());
        sb.append("(");
        sb.append(kasa.getGasId());
        sb.append(")");
        sb.append(", ");
        sb.append(poslovnaGodina);
        sb.append(", ");
        sb.append(redniBroj);
        sb.append("'\n");
        sb.append(removeExcessOraText(e.getMessage()));
        return sb.toString();
    }

    /**
     * Produces one line per supply-id group from the VAT map, in HashMap iteration order. So line
     * order is not tied to item order.
     */
    private List<RecPorezStavka> getPorezList(Map<Long, PorezStavka> pdvMap, Long organizacijskaJedinicaId) {
        List<RecPorezStavka> listaPoreza = new ArrayList<RecPorezStavka>();
        for (Long pdvId : pdvMap.keySet()) {
            PorezStavka stavka = pdvMap.get(pdvId);
            RecPorezStavka item = aPorezBuilder()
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

    /**
     * Produces one line per valid item, unlike the grouped tax list. The unit of measure is always
     * null.
     */
    private List<RecPoreznaIsporukaStavka> getPoreznaIsporukaList(List<Stavka> stavke, Long organizacijskaJedinicaId) {
        List<RecPoreznaIsporukaStavka> listIsporuka = new ArrayList<RecPoreznaIsporukaStavka>();
        for (Stavka stavka : stavke) {
            RecPoreznaIsporukaStavka isporuka = aPoreznaIsporukaBuilder()
                    .withOrganizacijskaJedinicaId(organizacijskaJedinicaId)
                    .withSifra(getSifraArtikla(stavka))
                    .withNaziv(stavka.getNaziv())
                    .withJedinicaMjere(null)
                    .withKolicina(stavka.getKolicina())
                    .withCijena(stavka.getJedinicnaCijena())
                    .withStopaPopusta(stavka.getStopaPopust())
                    .withVrstaPorezneIsporukeZId(getPoreznaIsporukaId(stavka))
                    .withStopaPdv(stavka.getStopaPdv())
                    .withIznosPpot(stavka.getIznosPpot())
                    .withIznosPdv(stavka.getIznosPdv())
                    .build();
            listIsporuka.add(isporuka);
        }
        return listIsporuka;
    }

    /**
     * The count taken on the original message decides both steps. With one or more "ORA", the text
     * is cut to start at the first occurrence as located by UtilitiesText.indexOf. With two or
     * more, the second search runs on that already-cut text and drops everything from the found
     * occurrence on. With no "ORA", the message is returned unchanged.
     */
    private static String removeExcessOraText(String message) {
        int oraTags = UtilitiesText.countSubstrings(message, "ORA");
        if (oraTags >= 1) {
            message = message.substring(UtilitiesText.indexOf(message, "ORA", 1));
        }
        if (oraTags >= 2) {
            message = message.substring(0, UtilitiesText.indexOf(message, "ORA", 2));
        }
        return message;
    }

}
