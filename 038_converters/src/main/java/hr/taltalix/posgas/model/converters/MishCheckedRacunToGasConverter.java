/*
 * Converts a stored POS receipt (Racun) into a GasRacun with its line items (GasStavka), ready for
 * the GAS side. doConvert drives everything: it loads the receipt's payments, takes the first and
 * possibly second payment counted in the total, and reads payment details for address, agency,
 * unit and storno data. Cashier, price list, payment type, article, tax group and cost centre are
 * mapped to GAS ids through gastroFinder, and checkId stops the conversion when a mapping is
 * missing. Every service and the finder are set through setters and must be in place before the
 * first conversion.
 */
package hr.taltalix.posgas.model.converters;

import hr.taltalix.common.utilities.StringUtilities;
import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.data.Artikal;
import hr.taltalix.pos.data.ArtikalCjenika;
import hr.taltalix.pos.data.ArtikalCjenikaService;
import hr.taltalix.pos.data.Cjenik;
import hr.taltalix.pos.data.CjenikService;
import hr.taltalix.pos.data.DetaljNaplate;
import hr.taltalix.pos.data.DetaljiNaplateEnum;
import hr.taltalix.pos.data.Kasa;
import hr.taltalix.pos.data.KasaService;
import hr.taltalix.pos.data.Konobar;
import hr.taltalix.pos.data.KonobarService;
import hr.taltalix.pos.data.MaticniPodaciFinder;
import hr.taltalix.pos.data.NaplataDataHolder;
import hr.taltalix.pos.data.NaplataRacuna;
import hr.taltalix.pos.data.NaplataRacunaService;
import hr.taltalix.pos.data.ParametarKaseType;
import hr.taltalix.pos.data.PoreznaIsporuka;
import hr.taltalix.pos.data.PoreznaIsporukaService;
import hr.taltalix.pos.data.PorezniDogadjaj;
import hr.taltalix.pos.data.PorezniDogadjajService;
import hr.taltalix.pos.data.Racun;
import hr.taltalix.pos.data.RacunService;
import hr.taltalix.pos.data.ServiceException;
import hr.taltalix.pos.data.SmjestajnaJedinicaDataService;
import hr.taltalix.pos.data.Stavka;
import hr.taltalix.pos.data.StavkaService;
import hr.taltalix.pos.data.TipDokumenta;
import hr.taltalix.pos.data.VrstaNaplate;
import hr.taltalix.posgas.model.data.GasRacun;
import hr.taltalix.posgas.model.data.GasStavka;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import org.springframework.binding.convert.ConversionContext;
import org.springframework.binding.convert.ConversionException;
import org.springframework.binding.convert.support.AbstractConverter;

public class MishCheckedRacunToGasConverter extends AbstractConverter {

    /**
     * Message bundle for the error texts thrown by the conversion, such as a missing payment, a
     * missing storno receipt or a missing GAS mapping.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Services injected through the setters below; conversion dereferences them without null
     * checks, so any that is left unset fails on first use.
     */
    protected KasaService kasaService;
    protected RacunService racunService;
    protected NaplataRacunaService naplataRacunaService;
    protected PorezniDogadjajService porezniDogadjajService;
    protected CjenikService cjenikService;
    protected KonobarService konobarService;
    protected ArtikalCjenikaService artikalCjenikaService;
    protected PoreznaIsporukaService poreznaIsporukaService;
    protected StavkaService stavkaService;

    /**
     * Resolves local master data to GAS ids; every id lookup in this class goes through it.
     */
    private MaticniPodaciFinder gastroFinder;
    protected SmjestajnaJedinicaDataService smjestajnaJedinicaDataService;

    /**
     * Prefix for receipt numbers of IRN documents when the till keeps a separate IRN counter; with
     * five digits after it, numbers below 100000 stay six characters long, like the plain format.
     */
    public static final String IRN_RC_OZNAKA = "i";

    @Override
    protected Object doConvert(Object source, Class targetClass, ConversionContext context) {
        if (null == source) {
            return null;
        }
        final Racun racun = (Racun) source;

        final GasRacunConversionContext customContext = (GasRacunConversionContext) context;
        final Kasa kasa = customContext.getKasa();
        final boolean checkMaticniPodaci = customContext.isCheckMaticniPodaci();

        List<NaplataDataHolder> naplataDataHolderList = naplataRacunaService.findNaplataDataHoldersByRacunId(racun.getId());
        NaplataDataHolder prviNaplataDataHolder = getPrvaNaplataDataHolder(naplataDataHolderList);
        if (null == prviNaplataDataHolder) {
            throw new ConversionException(Racun.class, GasRacun.class, BUNDLE.getString("error.nemaNaplata"));
        }
        NaplataRacuna prvaNaplataRacuna = prviNaplataDataHolder.getNaplataRacuna();
        GasRacun gasRacun = new GasRacun();

        // Address, agency, accommodation object and organisational unit ids come from details of
        // the first payment, not from the receipt itself.
        gasRacun.setAdresaId(getAdresaId(prvaNaplataRacuna));
        gasRacun.setAgencijaId(getAgencijaId(prvaNaplataRacuna));
        gasRacun.setBrojGostiju(getBrojGostiju(racun));
        gasRacun.setDatum(racun.getDatum());
        gasRacun.setGodina(String.valueOf(racun.getGodina()));
        gasRacun.setKasaId(kasa.getGasId());
        gasRacun.setKonobarId(getKonobarId(kasa, racun, checkMaticniPodaci));
        gasRacun.setNacinPotrosnjeId(getNacinPotrosnjeId(kasa, racun, checkMaticniPodaci));
        gasRacun.setOpis(getOpis(racun));
        Long smjestajniObjekId = getSmjestajniObjektId(prvaNaplataRacuna);
        gasRacun.setOrganizacijskaJedinicaId(getOrganizacijskaJedinicaId(prvaNaplataRacuna));
        gasRacun.setStopaPopust(racun.getUkupnaStopaPopusta());
        // The receipt number's format depends on whether the till numbers IRN documents
        // separately; see getRbr.
        gasRacun.setRbr(getRbr(racun, kasa.isOdvojeniIRNBrojac()));
        gasRacun.setSmjestajnaJedinicaId(getSmjestajnaJedinicaId(racun, smjestajniObjekId, prvaNaplataRacuna));
        gasRacun.setVrijeme(racun.getDatumVrijeme());
        gasRacun.setVrstaPlacanjaId(getVrstaPlacanjaId(kasa, prviNaplataDataHolder.getVrstaNaplate(), checkMaticniPodaci));
        // The first payment's total becomes the first payment amount. A second payment type and
        // amount are filled only when the receipt reports more than one payment, and then a
        // missing second payment is an error.
        gasRacun.setIznosPlacanja(prvaNaplataRacuna.getTotal());
        if (racun.getBrojNaplata() > 1) {
            NaplataDataHolder drugaNaplataHolder = getDrugaNaplataDataHolder(naplataDataHolderList);
            if (null == drugaNaplataHolder) {
                throw new ConversionException(Racun.class, GasRacun.class, "Nema druge naplate");
            }
            gasRacun.setVrstaPlacanja2Id(getVrstaPlacanjaId(kasa, drugaNaplataHolder.getVrstaNaplate(), checkMaticniPodaci));
            gasRacun.setIznosPlacanja2(drugaNaplataHolder.getNaplataRacuna().getTotal());
        }
        gasRacun.setPorezniDogadjajId(getPorezniDogadjajId(racun));
        gasRacun.setJir(racun.getFiskDataJIR());
        // AT tills send rbrData in the protection-code field instead of the ZKI.
        gasRacun.setZastitniKod(getZastitniKod(racun, kasa.isAT()));

        gasRacun.setParagonRbr(racun.getParagonRbr());
        gasRacun.setParagonDodatak(getDetaljiNapalteOperaParagonField(racun, prviNaplataDataHolder.getVrstaNaplate()));
        gasRacun.setParagonSI(racun.getParagonSI());
        // Built from the three paragon fields just set on gasRacun, so it has to stay after those
        // setters.
        gasRacun.setParagon(prepareConcatenatedParagon(gasRacun.getParagonRbr(), gasRacun.getParagonSI(), gasRacun.getParagonDodatak()));
        gasRacun.setParagonSet(racun.getParagonSet());
        gasRacun.setParagonSerija(racun.getParagonSerija());
        gasRacun.setLoyaltyBroj(racun.getLoyaltyBroj());
        // The receipt's own card value is kept when it is non-empty or when the receipt comes from
        // OPERA or PROTEL; otherwise the card number is taken from the first payment's PAYCARD
        // detail, which may be null.
        if ((racun.getNacinPotrosnjeCard() != null && !racun.getNacinPotrosnjeCard().equals("")) || !isNotVanjskiSustav(racun)) {
            gasRacun.setNacinPotrosnjeCard(racun.getNacinPotrosnjeCard());
        } else {
            gasRacun.setNacinPotrosnjeCard(getDetaljById(DetaljiNaplateEnum.PAYCARD_BROJ_KARTICE.getName(), prvaNaplataRacuna));
        }
        gasRacun.setStol(racun.getStol());
        // Storno fields are filled only when the first payment names an earlier receipt (see
        // isStornoRacun), and that receipt must then exist for this till, otherwise an
        // IllegalStateException is thrown.
        if (racun.isStorniran()) {
            Integer redniBrojStorna = getRedniBrojStorna(prvaNaplataRacuna, racun.getRedniBrojRacuna());
            Integer godinaStorna = getGodinaStorna(prvaNaplataRacuna, racun.getRedniBrojRacuna());
            if (isStornoRacun(redniBrojStorna, godinaStorna, racun)) {
                Long storno = racunService.findStornoIdByUK(redniBrojStorna, godinaStorna, kasa.getId());
                if (null == storno) {
                    throw new IllegalStateException(BUNDLE.getString("error.stornoRacunNePostojiID") + racun.getStornoId() + ")");
                }
                gasRacun.setStornoGodina(String.valueOf(godinaStorna));
                gasRacun.setStornoRbr(formatRbrLeadingZeroes(redniBrojStorna));
                gasRacun.setOznakaStorna(racun.getStornoTip().getGasOznaka());
            }
        }

        // Tip data is sent only for a fiscalised tip. Its payment type comes from the first
        // payment not counted in the total, and receipts that are accompanying documents get no
        // tip fiscalisation time.
        if (racun.hasFiskaliziranaNapojnica()) {
            Long vrstaPlacanjaNapojniceId = getVrstaPlacanjaNapojniceId(naplataDataHolderList);
            gasRacun.setVrstaPlacanjaNapojniceId(vrstaPlacanjaNapojniceId);
            gasRacun.setIznosNapojnice(racun.getNapojnicaIznos());
            gasRacun.setVrijemeFiskalizacijeNapojnice(racun.isPrateciDokument() ? null : racun.getVrijemeFiskalizacijeNapojnice());
        }


        // Items come last; a failed item mapping throws and aborts the whole conversion.
        gasRacun.setGasStavke(getStavke(kasa, racun, checkMaticniPodaci));
        return gasRacun;
    }

    /**
     * True only when both storno values are present and the referenced receipt comes before this
     * one. In the same year a lower number is required (10 against 15 gives true, 20 against 15
     * gives false); across years an earlier year is enough, whatever the number.
     */
    private boolean isStornoRacun(Integer redniBrojStorna, Integer godinaStorna, Racun racun) {
        if (Objects.isNull(redniBrojStorna) || Objects.isNull(godinaStorna))
            return false;

        if (godinaStorna.compareTo(racun.getGodina()) == 0)
            return redniBrojStorna.compareTo(racun.getRedniBrojRacuna()) < 0;
        else
            return godinaStorna.compareTo(racun.getGodina()) < 0;

    }

    /**
     * The tip's payment type is the GAS id of the first payment whose amount is not counted in the
     * receipt total; with no such payment the result is null.
     */
    private Long getVrstaPlacanjaNapojniceId(List<NaplataDataHolder> naplataDataHolders) {

        Long vrstaNaplateNapojniceId = naplataDataHolders.stream()
                .filter(ndh -> !ndh.getNaplataRacuna().isIznosUkljucenUTotal())
                .map(ndh -> naplataRacunaService.findVrstaNaplate(ndh.getNaplataRacuna()))
                .map(VrstaNaplate::getGasId)
                .findFirst().orElse(null);
        return vrstaNaplateNapojniceId;
    }

    /**
     * AT tills use the receipt's rbrData, all others the fiscal ZKI.
     */
    private static String getZastitniKod(final Racun racun, boolean isAT) {
        if (isAT) {
            return racun.getRbrData();
        } else {
            return racun.getFiskDataZKI();
        }
    }

    /**
     * True when the receipt has no external system or one other than OPERA and PROTEL.
     */
    private boolean isNotVanjskiSustav(Racun racun) {
        if (racun.getVanjskiSustav() == null) {
            return true;
        }
        return !(racun.getVanjskiSustav().equals(ParametarKaseType.OPERA) || racun.getVanjskiSustav().equals(ParametarKaseType.PROTEL));
    }

    /**
     * Reads the stornoed receipt number from the payment details. A value equal to this receipt's
     * own number is treated as no reference and gives null, as does a missing detail; a
     * non-numeric value throws NumberFormatException.
     */
    private Integer getRedniBrojStorna(NaplataRacuna naplataRacuna, Integer redniBrojRacuna) {
        DetaljNaplate rbrStornaDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.REDNI_BROJ_STORNIRANOG_RACUNA.getName());
        if (rbrStornaDetalj != null) {
            Integer rbrStorna = Integer.valueOf(rbrStornaDetalj.getVrijednost());
            if (rbrStorna.compareTo(redniBrojRacuna) != 0) {
                return rbrStorna;
            }
        }
        return null;
    }

    /**
     * The year is returned only when getRedniBrojStorna finds a valid reference and the year
     * detail exists; otherwise null, so both values are either set together or doConvert skips the
     * storno fields.
     */
    private Integer getGodinaStorna(NaplataRacuna naplataRacuna, Integer redniBrojRacuna) {
        DetaljNaplate godinaStornaDetalj = naplataRacuna.getDetaljById(DetaljiNaplateEnum.GODINA_STORNIRANOG_RACUNA.getName());
        Integer redniBrojStorna = getRedniBrojStorna(naplataRacuna, redniBrojRacuna);
        if (redniBrojStorna == null) {
            return null;
        }
        if (godinaStornaDetalj != null) {
            Integer godinaStorna = Integer.valueOf(godinaStornaDetalj.getVrijednost());
            return godinaStorna;
        }
        return null;
    }

    /**
     * The first payment is the one with the lowest rbr among payments counted in the total; null
     * when none is counted.
     */
    private NaplataDataHolder getPrvaNaplataDataHolder(List<NaplataDataHolder> naplataDataHolderList) {
        return naplataDataHolderList.stream().filter(NaplataDataHolder::isUkljucenaUTotal).min(Comparator.comparing(NaplataDataHolder::getRbr)).orElse(null);
    }

    /**
     * With exactly one counted payment there is no second one and null is returned; with none the
     * empty max also gives null. With two or more, the one with the highest rbr is taken, so any
     * payment between the first and last is not sent.
     */
    private NaplataDataHolder getDrugaNaplataDataHolder(List<NaplataDataHolder> naplataDataHolderList) {
        List<NaplataDataHolder> naplateRacuna = naplataDataHolderList.stream().filter(NaplataDataHolder::isUkljucenaUTotal).collect(Collectors.toList());

        if(naplateRacuna.size() == 1)
            return null;

        return naplateRacuna.stream().max(Comparator.comparing(NaplataDataHolder::getRbr)).orElse(null);
    }


    /**
     * Only payment types with plugin type 7 produce a value, and only when the first payment has a
     * request type detail. Details are joined with semicolons after an Opera prefix, for example
     * room 101, code A, hotel H, name N and request type 2 give "Opera: 101;A;H;N;PAYCARD"; a
     * missing detail is written as the text null by string concatenation.
     */
    private String getDetaljiNapalteOperaParagonField(Racun racun, VrstaNaplate vrstaNaplate) {
        if (null == vrstaNaplate) {
            return null;
        }
        if (vrstaNaplate.getPluginTip() == 7) {
            NaplataRacuna nr = naplataRacunaService.findFirstNaplataRacuna(racun);
            String requestType = nr.getDetaljVrijednostById(DetaljiNaplateEnum.REQUEST_TYPE.getName());
            if (null == requestType) {
                return null;
            }
            String roomNumber = nr.getDetaljVrijednostById(DetaljiNaplateEnum.ROOM_NUMBER.getName());
            String smjestajniObjektSifra = nr.getDetaljVrijednostById(DetaljiNaplateEnum.REFERENCE_2.getName());
            String hotelId = nr.getDetaljVrijednostById(DetaljiNaplateEnum.HOTEL_ID.getName());
            String smjestajniObjektNaziv = nr.getDetaljVrijednostById(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_NAZIV.getName());
            String paycard = "";
            if (requestType.equals("2")) {
                paycard = "PAYCARD";
            }
            return "Opera: " + roomNumber + ";" + smjestajniObjektSifra + ";" + hotelId + ";" + smjestajniObjektNaziv + ";" + paycard;
        }

        return null;
    }

    /**
     * Only IRN documents on a till with a separate IRN counter get the prefixed format; every
     * other receipt gets the plain six-digit one.
     */
    private String getRbr(Racun racun, boolean odvojeniIrnBrojac) {
        if (odvojeniIrnBrojac && TipDokumenta.IRN.equals(racun.getTipDokumenta())) {
            return formatRbrLeadingZeroesAndOznaka(racun.getRedniBrojRacuna());
        } else {
            return formatRbrLeadingZeroes(racun.getRedniBrojRacuna());
        }
    }

    /**
     * Pads to six digits, so 42 becomes "000042"; larger numbers are not cut, so 1234567 stays
     * seven digits.
     */
    private String formatRbrLeadingZeroes(Integer rbr) {
        return String.format("%06d", rbr);
    }

    /**
     * Prefix plus five digits, so 42 becomes "i00042".
     */
    private String formatRbrLeadingZeroesAndOznaka(Integer rbr) {
        return String.format("%s%05d", IRN_RC_OZNAKA, rbr);
    }

    /**
     * Loads the tax event by the receipt's id and returns its GAS id; a receipt without a tax
     * event gives null.
     */
    private Long getPorezniDogadjajId(Racun racun) {
        return null != racun.getPorezniDogadjajId() ? ((PorezniDogadjaj) porezniDogadjajService.findById(racun.getPorezniDogadjajId())).getGasId() : null;
    }

    /**
     * The payment type's code is read for the error text before checkId runs, so a null payment
     * type fails here even when the finder could cope.
     */
    protected Long getVrstaPlacanjaId(Kasa kasa, VrstaNaplate vrstaNaplate, boolean checkMaticniPodaci) {
        return checkId(gastroFinder.findVrstaNaplateIdBySifra(kasa, vrstaNaplate, checkMaticniPodaci), "Sredstvo plaćanja", vrstaNaplate.getSifra(), checkMaticniPodaci);
    }

    /**
     * Loads the receipt's price list and maps it to the GAS consumption-method id.
     */
    protected Long getNacinPotrosnjeId(Kasa kasa, Racun racun, boolean checkMaticniPodaci) {
        Cjenik cjenik = (Cjenik) cjenikService.findById(racun.getCjenikId());
        return checkId(gastroFinder.findCjenikIdBySifra(kasa, cjenik, checkMaticniPodaci), "Cijenk", cjenik.getSifra(), checkMaticniPodaci);
    }

    /**
     * Loads the receipt's cashier and maps it to the GAS user id.
     */
    protected Long getKonobarId(Kasa kasa, Racun racun, boolean checkMaticniPodaci) {
        Konobar konobar = (Konobar) konobarService.findById(racun.getKonobarId());
        return checkId(gastroFinder.findKonobarIdBySifra(kasa, konobar, checkMaticniPodaci), "Korisnik", konobar.getSifra(), checkMaticniPodaci);
    }

    /**
     * Needs a known accommodation object id, otherwise null. A numeric unit-id detail wins; a
     * non-numeric one is ignored and the unit number detail is then looked up within the object.
     * With neither detail the result is null.
     */
    private Long getSmjestajnaJedinicaId(Racun racun, Long smjestajniObjekId, final NaplataRacuna naplataRacuna) {
        if (null == smjestajniObjekId) {
            return null;
        }
        String detalj = getDetaljById(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_ID.getName(), naplataRacuna);
        if (null != detalj) {
            try {
                return Long.parseLong(detalj);
            } catch (NumberFormatException ignored) {
            }
        }

        detalj = getDetaljById(DetaljiNaplateEnum.SMJESTAJNA_JEDINICA_BROJ.getName(), naplataRacuna);

        if (null == detalj) {
            return null;
        } else {
            return getSmjestajnaJedinicaFromObjekt(smjestajniObjekId, detalj);
        }
    }

    /**
     * Looks up the unit by object id and unit number; overridable so subclasses can resolve units
     * differently.
     */
    protected Long getSmjestajnaJedinicaFromObjekt(Long smjestajniObjekId, String detalj) {
        return smjestajnaJedinicaDataService.findSmjestajnaJedinicaIdBySmjestajniObjektIdAndBrojSmjestajneJedinice(smjestajniObjekId, detalj);
    }

    /**
     * Hands the parts, including nulls, to the string utility with a single space as delimiter.
     */
    private String prepareConcatenatedParagon(String... paragonParts) {
        return StringUtilities.concatNotEmptyWithDelimiter(" ", paragonParts);
    }

    private String getOpis(Racun racun) {
        return racun.getNapomena();
    }

    private int getBrojGostiju(Racun racun) {
        return racun.getBrojGostiju();
    }

    /**
     * This and the next three id readers parse the detail as a long; a missing detail gives null,
     * a non-numeric one throws NumberFormatException and aborts the conversion.
     */
    private Long getOrganizacijskaJedinicaId(final NaplataRacuna naplataRacuna) {
        String detalj = getDetaljById(DetaljiNaplateEnum.ORGANIZACIJSKA_JEDINICA_ID.getName(), naplataRacuna);
        return null != detalj ? Long.parseLong(detalj) : null;
    }

    private Long getSmjestajniObjektId(final NaplataRacuna naplataRacuna) {
        String detalj = getDetaljById(DetaljiNaplateEnum.SMJESTAJNI_OBJEKT_ID.getName(), naplataRacuna);
        return null != detalj ? Long.parseLong(detalj) : null;
    }

    private Long getAgencijaId(final NaplataRacuna naplataRacuna) {
        String detalj = getDetaljById(DetaljiNaplateEnum.AGENCIJA_ID.getName(), naplataRacuna);
        return null != detalj ? Long.parseLong(detalj) : null;
    }

    private Long getAdresaId(final NaplataRacuna naplataRacuna) {
        String detalj = getDetaljById(DetaljiNaplateEnum.ADRESA_ID.getName(), naplataRacuna);
        return null != detalj ? Long.parseLong(detalj) : null;
    }

    /**
     * Returns the detail's raw value, or null when the payment has no detail with that id.
     */
    private String getDetaljById(String detaljId, NaplataRacuna naplataRacuna) {
        DetaljNaplate detaljById = naplataRacuna.getDetaljById(detaljId);
        return null != detaljById ? detaljById.getVrijednost() : null;
    }

    /**
     * Only valid items with a non-zero quantity are sent; compareTo is used so that a zero with
     * any scale, such as 0.00, is skipped. The result is a HashSet, so item order is carried by
     * each item's rbr, not by the collection.
     */
    private HashSet<GasStavka> getStavke(Kasa kasa, Racun racun, boolean checkMaticniPodaci) {
        HashSet<GasStavka> stavke = new HashSet<>();
        for (Stavka stavka : stavkaService.findValidneStavke(racun)) {
            if (BigDecimal.ZERO.compareTo(stavka.getKolicina()) != 0) {
                stavke.add(getGasStavka(kasa, stavka, checkMaticniPodaci));
            }
        }
        return stavke;
    }

    /**
     * Maps product, tax group and cost centre to GAS ids, each of which throws when missing, and
     * copies quantities, prices, rates and amounts from the item. The loyalty discount goes into
     * the second discount amount, and the return fee is computed by the item itself.
     */
    private GasStavka getGasStavka(Kasa kasa, final Stavka stavka, boolean checkMaticniPodaci) {
        final GasStavka gasStavka = new GasStavka();
        final ArtikalCjenika artikalCjenika = (ArtikalCjenika) artikalCjenikaService.findById(stavka.getArtikalCjenikaId());
        final Artikal artikal = artikalCjenika.getArtikal();
        gasStavka.setProizvodId(getProizvodId(kasa, artikal, checkMaticniPodaci));
        gasStavka.setProizvodSifra(artikal.getSifra());
        gasStavka.setPoreznaGrupaId(getPoreznaGrupaId(kasa, artikal, checkMaticniPodaci));
        gasStavka.setMjestoTroskaId(getMjestoTroskaId(kasa, stavka, checkMaticniPodaci));
        gasStavka.setKolicina(stavka.getKolicina());
        gasStavka.setCijena(stavka.getJedinicnaCijena());
        gasStavka.setStopaPdv(stavka.getStopaPdv());
        gasStavka.setStopaPpot(stavka.getStopaPpot());
        gasStavka.setPoreznaIsporukaId(getPoreznaIsporukaId(stavka));
        gasStavka.setStopaPopust(stavka.getUkupnaStopaPopusta());

        gasStavka.setIdKalkulacije(stavka.getIdKalkulacije());
        gasStavka.setGasId(stavka.getGasId());

        gasStavka.setIznos(stavka.getIznos());
        gasStavka.setIznosPopust(stavka.getIznosPopust());
        gasStavka.setIznosPopust2(stavka.getLoyaltyIznosPopust());
        gasStavka.setIznosPdv(stavka.getIznosPdv());
        gasStavka.setIznosPpot(stavka.getIznosPpot());
        gasStavka.setIznosPovratnaNaknada(stavka.calculatePovratnaNaknada());

        gasStavka.setIdTerapeuta(stavka.getIdTerapeuta());
        // The item's sequence number is widened to long for the GAS item.
        gasStavka.setRbr((long) stavka.getRedniBroj());

        return gasStavka;
    }

    /**
     * These three lookups are overridable, and all of them reject a missing GAS id through
     * checkId.
     */
    protected Long getProizvodId(Kasa kasa, Artikal artikal, boolean checkMaticniPodaci) {
        return checkId(gastroFinder.findArtikalId(kasa, artikal, checkMaticniPodaci), "Artikal", artikal.getSifra(), checkMaticniPodaci);
    }

    protected Long getPoreznaGrupaId(Kasa kasa, Artikal artikal, boolean checkMaticniPodaci) {
        // The article must have a tax group, since its code is read for the error text.
        return checkId(gastroFinder.findPoreznaGrupaIdBySifra(kasa, artikal.getPoreznaGrupa(), checkMaticniPodaci), "Porezna grupa", artikal.getPoreznaGrupa().getSifra(), checkMaticniPodaci);
    }

    /**
     * The finder gets both the item's stored GAS cost-centre id and its code.
     */
    protected Long getMjestoTroskaId(Kasa kasa, Stavka stavka, boolean checkMaticniPodaci) {
        return checkId(gastroFinder.findMjestoTroskaIdBySifra(kasa, stavka.getMjestoTroskaGasId(), stavka.getMjestoTroskaSifra(), checkMaticniPodaci), "Mjesto troška", stavka.getMjestoTroskaSifra(), checkMaticniPodaci);
    }

    /**
     * Throws a ServiceException naming the entity label and its code when no GAS id was found, and
     * otherwise returns the id unchanged.
     */
    private Long checkId(Long id, String key, String ref, boolean checkMaticniPodaci) {
        if (null == id) {
            throw new ServiceException(key + " '" + ref + BUNDLE.getString("error.nePostojiGAS"));
        }
        return id;
    }

    /**
     * Uses the item's own tax supply when it has one; otherwise it falls back to the final tax
     * supply of the article's tax group, found through the item's price-list article.
     */
    private Long getPoreznaIsporukaId(final Stavka stavka) {
        PoreznaIsporuka poreznaIsporuka = null == stavka.getPoreznaIsporukaId() ?
                artikalCjenikaService.findArtikalByArtikalCjenikaId(stavka.getArtikalCjenikaId()).getPoreznaGrupa().getZavrsnaPoreznaIsporuka()
                : (PoreznaIsporuka) poreznaIsporukaService.findById(stavka.getPoreznaIsporukaId());
        return poreznaIsporuka.getGasId();
    }

    @Override
    public Class[] getSourceClasses() {
        return new Class[]{Racun.class};
    }

    @Override
    public Class[] getTargetClasses() {
        return new Class[]{GasRacun.class};
    }

    /**
     * Must be called before converting, since every GAS id lookup goes through this finder.
     */
    public void setGastroFinder(MaticniPodaciFinder gastroFinder) {
        this.gastroFinder = gastroFinder;
    }

    public void setSmjestajnaJedinicaDataService(SmjestajnaJedinicaDataService smjestajnaJedinicaDataService) {
        this.smjestajnaJedinicaDataService = smjestajnaJedinicaDataService;
    }

    public void setKasaService(KasaService kasaService) {
        this.kasaService = kasaService;
    }

    public void setRacunService(RacunService racunService) {
        this.racunService = racunService;
    }

    public void setPorezniDogadjajService(PorezniDogadjajService porezniDogadjajService) {
        this.porezniDogadjajService = porezniDogadjajService;
    }

    public void setNaplataRacunaService(NaplataRacunaService naplataRacunaService) {
        this.naplataRacunaService = naplataRacunaService;
    }

    public void setCjenikService(CjenikService cjenikService) {
        this.cjenikService = cjenikService;
    }

    public void setKonobarService(KonobarService konobarService) {
        this.konobarService = konobarService;
    }

    public void setArtikalCjenikaService(ArtikalCjenikaService artikalCjenikaService) {
        this.artikalCjenikaService = artikalCjenikaService;
    }

    public void setPoreznaIsporukaService(PoreznaIsporukaService poreznaIsporukaService) {
        this.poreznaIsporukaService = poreznaIsporukaService;
    }

    public void setStavkaService(StavkaService stavkaService) {
        this.stavkaService = stavkaService;
    }
}
