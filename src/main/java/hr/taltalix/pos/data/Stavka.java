/*
 * Models one line (stavka) of a racun as a mutable bean: quantity, unit prices, amounts and rates
 * for discount, Pdv and Ppot, povratna naknada, prepaid product codes, and display data such as
 * hold, stolica and komentar. Derived values are computed from the stored fields on each call. The
 * line total is jedinicnaCijena × kolicina, povratna naknada is scaled by kolicina and
 * getKolicinaZaRaspodjelu, and discount totals add the loyalty parts. stornoId doubles as a
 * marker: -1 means a pansionska stavka rather than a storno, and getTekst, isStornirana and
 * isPansionskaStavka all read it. Identity for equals, hashCode and the prilozi set is racunId
 * plus redniBroj, while sorting goes by naziv.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.calc.DefaultIznosRounder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.swing.ImageIcon;

import org.apache.commons.lang.NotImplementedException;

/**
 * Setters store values without any checks. Derived getters such as getBruttoIznos,
 * calculatePovratnaNaknada and getUkupnaStopaPopusta recompute from the current fields on every
 * call and cache nothing, so they reflect the latest setter calls.
 */
public class Stavka extends VersionControl implements DisplayStavka, RacunDependent, StavkaPorezContext, Comparable<Stavka> {
    /**
     * Zero rounded by DefaultIznosRounder with scale 2, the default for all amount and rate fields
     * below.
     */
    public static final BigDecimal ZERO = new DefaultIznosRounder(2).round(BigDecimal.ZERO);
    /**
     * Serves as both the rounding scale for MAX_KOLICINA and the number of decimals
     * getKolicinaString prints. For example, a kolicina of 2 is formatted with three decimals.
     */
    public static final int MAX_KOLICINA_SCALE = 3;
    /**
     * The literal 999.99 is passed through DefaultIznosRounder at scale 3. Nothing in this class
     * checks kolicina against this bound or MIN_KOLICINA, because setKolicina stores any value it
     * is given.
     */
    public static final BigDecimal MAX_KOLICINA = new DefaultIznosRounder(MAX_KOLICINA_SCALE).round(999.99);
    /**
     * The lower quantity bound is the exact negative of MAX_KOLICINA.
     */
    public static final BigDecimal MIN_KOLICINA = Stavka.MAX_KOLICINA.multiply(new BigDecimal(-1));
    /**
     * Values compared against oznakaProizvoda in the prepaid checks.
     */
    public static final Integer PREPAID_UPLATA = 3;
    public static final Integer PREPAID = 4;
    public static final Integer PREPAID_PAKET = 6;
    /**
     * This is the only code that isPovratPrepaidSredstava accepts. It is also one of the two codes
     * that force getStopaPopustMax to zero.
     */
    public static final Integer PREPAID_POVRAT = 9;
    public static final Integer PREPAID_NAPOJNICA = 10;
    /**
     * Stored in stornoId to mark a pansionska stavka rather than a storno.
     */
    private static final Long PANSIONSKA_STAVKA_FLAG = -1L;

    /**
     * Starts at -1 until setId assigns a value. Because the field is a primitive long, setId(null)
     * throws NullPointerException when the Long is unboxed.
     */
    protected long id = -1;
    protected Long racunId;
    /**
     * Together with racunId this is the whole identity used by equals and hashCode. Two stavke
     * left at -1 on the same racun therefore count as equal.
     */
    protected int redniBroj = -1;
    protected Long artikalCjenikaId;
    /**
     * The no-argument constructor leaves this at 1. The two value constructors overwrite it with
     * whatever they receive, including null.
     */
    protected BigDecimal kolicina = BigDecimal.ONE;
    protected Integer raspodjelaKolicina = 1;
    protected BigDecimal jedinicnaCijenaOriginal;
    protected BigDecimal jedinicnaCijena;
    protected boolean poslanaNarudzba;
    /**
     * Three states are read from this field: null means neither storno nor pansionska,
     * PANSIONSKA_STAVKA_FLAG (-1) marks a pansionska stavka, and any other value marks a storno
     * for isStornirana.
     */
    protected Long stornoId;
    private long redniBrojStorna;

    protected String komentar;
    /**
     * Raw image bytes. getSlikovniKomentarImageIcon hands them to ImageIcon, and toString prints
     * them through Arrays.asList.
     */
    protected byte[] slikovniKomentar;
    private Long poreznaIsporukaId;
    protected String naziv;
    protected String kraciNaziv;
    protected BigDecimal osnovicaZaPorez = ZERO;
    protected BigDecimal postotakRacuna;
    protected String slijed;
    private boolean izmjenjivaCijena;
    private Long idKalkulacije;
    private Long gasId;

    /**
     * These four amount fields and the four rate fields below start at ZERO. That lets
     * getUkupnaStopaPopusta, getUkupanIznosPopusta and the other arithmetic run on a stavka built
     * with the no-argument constructor.
     */
    private BigDecimal iznos = ZERO;
    private BigDecimal iznosPopust = ZERO;
    private BigDecimal iznosPdv = ZERO;
    private BigDecimal iznosPpot = ZERO;

    private BigDecimal stopaPopustMax = ZERO;
    private BigDecimal stopaPopust = ZERO;
    private BigDecimal stopaPdv = ZERO;
    private BigDecimal stopaPpot = ZERO;

    private Long mjestoTroskaGasId;
    private String mjestoTroskaSifra;
    private String mjestoTroskaNaziv;
    private StornoTipStavke stornoTip;

    private Date vrijemeDodavanja;

    protected Long izvorId;
    /**
     * Starts at zero so calculatePovratnaNaknada works on a stavka built with the no-argument
     * constructor.
     */
    protected BigDecimal iznosPovratnaNaknada = new BigDecimal("0");
    /**
     * Starts as an empty string rather than null. The copy constructor then copies whatever the
     * source holds.
     */
    private String knjigovodstvenaGrupa = "";
    private String parametar;
    private Long idTerapeuta;
    private BigDecimal preuzetaCijena;
    private Long idRezervacije;
    private String imePrezimeTerapeuta;

    private Integer oznakaProizvoda;
    private Integer redoslijedSljeda = 0;

    /**
     * Null after the no-argument constructor. The first value constructor sets it equal to
     * kolicina, and the second takes it as an explicit argument.
     */
    private BigDecimal iskoristenaKolicina;
    private Long idStavkePriloga;
    private Long rbrStavkePriloga;
    /**
     * A HashSet keyed by equals and hashCode. Two prilozi with the same racunId and redniBroj
     * therefore occupy one slot. The copy constructor does not copy this set, so a copy starts
     * with an empty one.
     */
    private Set<Stavka> prilozi = new HashSet<>();
    private boolean hold;
    private Integer stolica;
    /**
     * Both loyalty fields start at ZERO. getUkupanIznosPopusta and getUkupnaStopaPopusta add them
     * without null checks, so setting either to null makes those sums throw NullPointerException.
     */
    private BigDecimal loyaltyIznosPopust = ZERO;
    private BigDecimal loyaltyStopaPopust = ZERO;

    private String tehnoloskaGrupa;
    private String sifra;
    private String kpd;
    private String poreznaOznaka;

    /**
     * Leaves every field at its initializer. jedinicnaCijena and idKalkulacije stay null, so
     * getBruttoIznos and calculatePovratnaNaknada throw until setJedinicnaCijena and
     * setIdKalkulacije are called.
     */
    public Stavka() {
    }

    /**
     * Sets only the amount, tax and naknada fields plus idKalkulacije. jedinicnaCijena stays null,
     * so getBruttoIznos and getJedinicnaCijenaMinusPovratnaNaknada need setJedinicnaCijena first.
     */
    public Stavka(BigDecimal iznos, BigDecimal iznosPdv, BigDecimal iznosPpot, BigDecimal stopaPdv, BigDecimal stopaPpot, BigDecimal iznosPovratnaNaknada, BigDecimal kolicina, Long idKalkulacije) {
        this.iznos = iznos;
        this.iznosPdv = iznosPdv;
        this.iznosPpot = iznosPpot;
        this.stopaPdv = stopaPdv;
        this.stopaPpot = stopaPpot;
        this.iznosPovratnaNaknada = iznosPovratnaNaknada;
        this.kolicina = kolicina;
        // The used quantity starts equal to the full quantity.
        this.iskoristenaKolicina = kolicina;
        this.idKalkulacije = idKalkulacije;
    }

    /**
     * Unlike the constructor above, this one leaves idKalkulacije null. calculatePovratnaNaknada,
     * getIznosMinusPovratnaNaknada and getIznosPovratneNaknade therefore throw
     * NullPointerException until setIdKalkulacije is called.
     */
    public Stavka(BigDecimal iznos, BigDecimal iznosPdv, BigDecimal iznosPpot, BigDecimal stopaPdv, BigDecimal stopaPpot, BigDecimal iznosPovratnaNaknada, BigDecimal kolicina, BigDecimal iskoristenaKolicina) {
        this.iznos = iznos;
        this.iznosPdv = iznosPdv;
        this.iznosPpot = iznosPpot;
        this.stopaPdv = stopaPdv;
        this.stopaPpot = stopaPpot;
        this.iznosPovratnaNaknada = iznosPovratnaNaknada;
        this.kolicina = kolicina;
        this.iskoristenaKolicina = iskoristenaKolicina;
    }

    // kopira sva polja osim id-a
    public Stavka(Stavka stavka) {
        // Fields not assigned below keep their initial values. id stays -1, prilozi starts as a
        // new empty set, and gasId, izvorId, redniBrojStorna and the three mjestoTroska fields
        // stay null or zero. Because racunId and redniBroj are copied, the copy equals the source.
        this.racunId = stavka.racunId;
        this.redniBroj = stavka.redniBroj;
        this.artikalCjenikaId = stavka.artikalCjenikaId;
        this.kolicina = stavka.kolicina;
        this.raspodjelaKolicina = stavka.raspodjelaKolicina;
        this.jedinicnaCijenaOriginal = stavka.jedinicnaCijenaOriginal;
        this.jedinicnaCijena = stavka.jedinicnaCijena;
        this.poslanaNarudzba = stavka.poslanaNarudzba;
        this.stornoId = stavka.stornoId;
        this.stornoTip = stavka.stornoTip;
        this.komentar = stavka.komentar;
        // Both stavke hold the same array, so changing its bytes shows in both.
        this.slikovniKomentar = stavka.slikovniKomentar;
        this.poreznaIsporukaId = stavka.poreznaIsporukaId;
        this.naziv = stavka.naziv;
        this.kraciNaziv = stavka.kraciNaziv;
        this.osnovicaZaPorez = stavka.osnovicaZaPorez;
        this.postotakRacuna = stavka.postotakRacuna;
        this.slijed = stavka.slijed;
        this.izmjenjivaCijena = stavka.izmjenjivaCijena;
        this.oznakaProizvoda = stavka.oznakaProizvoda;

        // Copying idKalkulacije gives the copy the same getKolicinaZaRaspodjelu multiplier, so
        // calculatePovratnaNaknada returns the same value on both.
        this.idKalkulacije = stavka.idKalkulacije;
        this.iznos = stavka.iznos;
        this.iznosPopust = stavka.iznosPopust;
        this.iznosPdv = stavka.iznosPdv;
        this.iznosPpot = stavka.iznosPpot;
        this.stopaPopustMax = stavka.stopaPopustMax;
        this.stopaPopust = stavka.stopaPopust;
        this.stopaPdv = stavka.stopaPdv;
        this.stopaPpot = stavka.stopaPpot;

        // Date is mutable and the same object is shared, so changing its time through one stavka
        // shows in the other.
        this.vrijemeDodavanja = stavka.getVrijemeDodavanja();
        this.iznosPovratnaNaknada = stavka.getIznosPovratnaNaknada();
        this.knjigovodstvenaGrupa = stavka.getKnjigovodstvenaGrupa();
        this.parametar = stavka.getParametar();
        this.idRezervacije = stavka.getIdRezervacije();
        this.idTerapeuta = stavka.getIdTerapeuta();
        this.imePrezimeTerapeuta = stavka.getImePrezimeTerapeuta();
        this.preuzetaCijena = stavka.getPreuzetaCijena();

        this.redoslijedSljeda = stavka.getRedoslijedSljeda();
        this.idStavkePriloga = stavka.getIdStavkePriloga();
        this.rbrStavkePriloga = stavka.getRbrStavkePriloga();
        // Copied as it stands rather than reset to kolicina, so a copy keeps whatever used
        // quantity the source had reached.
        this.iskoristenaKolicina = stavka.getIskoristenaKolicina();
        this.raspodjelaKolicina = stavka.getRaspodjelaKolicina();
        this.hold = stavka.isHold();
        this.stolica = stavka.getStolica();
        this.loyaltyIznosPopust = stavka.getLoyaltyIznosPopust();
        this.loyaltyStopaPopust = stavka.getLoyaltyStopaPopust();
        this.tehnoloskaGrupa = stavka.getTehnoloskaGrupa();
        this.sifra = stavka.getSifra();
        this.kpd = stavka.getKpd();
        this.poreznaOznaka = stavka.getPoreznaOznaka();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public BigDecimal getJedinicnaCijena() {
        return jedinicnaCijena;
    }

    public void setJedinicnaCijena(BigDecimal cijena) {
        this.jedinicnaCijena = cijena;
    }

    public BigDecimal getJedinicnaCijenaOriginal() {
        return jedinicnaCijenaOriginal;
    }

    public void setJedinicnaCijenaOriginal(BigDecimal jedinicnaCijenaOriginal) {
        this.jedinicnaCijenaOriginal = jedinicnaCijenaOriginal;
    }

    public BigDecimal getPostotakRacuna() {
        return postotakRacuna;
    }

    public void setPostotakRacuna(BigDecimal postotakRacuna) {
        this.postotakRacuna = postotakRacuna;
    }

    @Override
    public int getRedniBroj() {
        return redniBroj;
    }

    public void setRedniBroj(int redniBroj) {
        this.redniBroj = redniBroj;
    }

    @Override
    public BigDecimal getKolicina() {
        return kolicina;
    }

    @Override
    public String getKolicinaString() {
        // Prilog stavke show no quantity. Others are formatted with MAX_KOLICINA_SCALE decimals.
        return isPrilogStavke() ? "" : TextFormatter.getCurrency(kolicina, MAX_KOLICINA_SCALE);
    }

    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
    }

    public Integer getRaspodjelaKolicina() {
        return this.raspodjelaKolicina;
    }

    public void setRaspodjelaKolicina(Integer raspodjelaKolicina) {
        this.raspodjelaKolicina = raspodjelaKolicina;
    }

    @Override
    public String getTekst() {
        StringBuilder sb = new StringBuilder();
        if (this.isHold()) {
            sb.append("(H) ");
        }
        if (hasStolica()) {
            sb.append("(").append(stolica).append(") ");
        }
        sb.append(naziv);

        // A stornoId equal to PANSIONSKA_STAVKA_FLAG wraps the text in markers. For example, hold,
        // stolica 2 and naziv "Kava" give ">> (H) (2) Kava <<". A null naziv is appended as
        // "null".
        if (Objects.nonNull(stornoId) && stornoId.compareTo(PANSIONSKA_STAVKA_FLAG) == 0) {
            return ">> " + sb + " <<";
        }
        return sb.toString();
    }

    /**
     * Only checks for null. A stolica of 0 still counts as set and prints as "(0) " in getTekst.
     */
    private boolean hasStolica() {
        if (Objects.isNull(stolica)) {
            return false;
        }
        return true;
    }

    public boolean isPoslanaNarudzba() {
        return poslanaNarudzba;
    }

    public void setPoslanaNarudzba(boolean poslanaNarudzba) {
        this.poslanaNarudzba = poslanaNarudzba;
    }

    public boolean isStornirana() {
        // The -1 stored by setPansionskaStavkaFlag counts as not stornirana, so a pansionska
        // stavka never reports itself as stornirana.
        return stornoId != null && stornoId != -1L;
    }

    @Override
    public String getKomentar() {
        return komentar;
    }

    public void setKomentar(String komentar) {
        this.komentar = komentar;
    }

    public byte[] getSlikovniKomentar() {
        return slikovniKomentar;
    }

    public void setSlikovniKomentar(byte[] slikovniKomentar) {
        this.slikovniKomentar = slikovniKomentar;
    }

    public ImageIcon getSlikovniKomentarImageIcon() {
        // Returns null for both a missing and an empty image, so callers need only a null check.
        if (null == slikovniKomentar || slikovniKomentar.length == 0) {
            return null;
        }
        // A new ImageIcon is built from the bytes on each call. Nothing is cached.
        return new ImageIcon(slikovniKomentar);
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getKraciNaziv() {
        return kraciNaziv;
    }

    public void setKraciNaziv(String kraciNaziv) {
        this.kraciNaziv = kraciNaziv;
    }

    @Override
    public String getSlijed() {
        return slijed;
    }

    @Override
    public Integer getRedoslijedSljeda() {
        return redoslijedSljeda;
    }

    public void setRedoslijedSljeda(Integer redoslijedSljeda) {
        this.redoslijedSljeda = redoslijedSljeda;
    }

    public void setSlijed(String slijed) {
        this.slijed = slijed;
    }

    @Override
    public Long getIdStavkePriloga() {
        return idStavkePriloga;
    }

    @Override
    public Boolean isPrilogStavke() {
        // The same null test as hasStavkaSpecificPopust, but boxed. getKolicinaString uses it to
        // blank the quantity of prilog stavke.
        return Objects.nonNull(this.idStavkePriloga);
    }

    public BigDecimal getIskoristenaKolicina() {
        return iskoristenaKolicina;
    }

    public void setIskoristenaKolicina(BigDecimal iskoristenaKolicina) {
        this.iskoristenaKolicina = iskoristenaKolicina;
    }

    /**
     * Identity is racunId plus redniBroj only. Two stavke with the same position on the same racun
     * are equal whatever their article or amounts.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stavka)) {
            return false;
        }

        Stavka stavka = (Stavka) o;

        if (redniBroj != stavka.redniBroj) {
            return false;
        }
        // Two stavke that both have a null racunId are equal when their redniBroj matches. For
        // example, two new stavke still at redniBroj -1 are equal, and only one of them survives
        // in a HashSet.
        return racunId != null ? racunId.equals(stavka.racunId) : stavka.racunId == null;

    }

    /**
     * Built from the same two fields as equals. Changing racunId or redniBroj while the stavka
     * sits in a hash set, such as prilozi, leaves it under the old hash.
     */
    @Override
    public int hashCode() {
        int result = racunId != null ? racunId.hashCode() : 0;
        // Example: racunId 5 and redniBroj 2 give 29 × 5 + 2 = 147. A null racunId contributes 0,
        // so the result is just redniBroj.
        result = 29 * result + redniBroj;
        return result;
    }

    /**
     * Returns true for every argument, so any comparison-based update decision always chooses to
     * update.
     */
    @Override
    public boolean updateNeeded(Object o) {
        return true;
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    @Override
    public Long getGasId() {
        return gasId;
    }

    /**
     * Does nothing, so isAktivno keeps returning true after this call.
     */
    @Override
    public void deactivate() {

    }

    /**
     * Always active, whatever was requested.
     */
    @Override
    public boolean isAktivno() {
        return true;
    }

    @Override
    public void setAktivno(boolean aktivno) {
        throw new NotImplementedException();
    }

    @Override
    public Long getRacunId() {
        return racunId;
    }

    @Override
    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    public Long getArtikalCjenikaId() {
        return artikalCjenikaId;
    }

    public void setArtikalCjenikaId(Long artikalCjenikaId) {
        this.artikalCjenikaId = artikalCjenikaId;
    }

    public Long getStornoId() {
        return stornoId;
    }

    public void setStornoId(Long stornoId) {
        this.stornoId = stornoId;
    }

    public Long getPoreznaIsporukaId() {
        return poreznaIsporukaId;
    }

    public void setPoreznaIsporukaId(Long poreznaIsporukaId) {
        this.poreznaIsporukaId = poreznaIsporukaId;
    }

    public boolean isIzmjenjivaCijena() {
        return izmjenjivaCijena;
    }

    public boolean isKolicinaInteger() {
        // compareTo ignores scale, so 2.000 counts as an integer and 2.5 does not. A null kolicina
        // throws NullPointerException.
        BigDecimal kolicina = getKolicina();
        BigDecimal kolicinaInt = kolicina.setScale(0, BigDecimal.ROUND_HALF_UP);
        return kolicinaInt.compareTo(kolicina) == 0;
    }

    public void setIzmjenjivaCijena(boolean izmjenjivaCijena) {
        this.izmjenjivaCijena = izmjenjivaCijena;
    }

    public Long getIdKalkulacije() {
        return idKalkulacije;
    }

    public Long getKolicinaZaRaspodjelu() {
        // A value of 0 is reported as 1, for example 0 → 1 and 4 → 4. A null idKalkulacije throws
        // NullPointerException.
        return Long.valueOf(0).compareTo(idKalkulacije) == 0 ? 1 : idKalkulacije;
    }


    public void setIdKalkulacije(Long idKalkulacije) {
        this.idKalkulacije = idKalkulacije;
    }

    @Override
    public BigDecimal getIznos() {
        return iznos;
    }

    @Deprecated
    public BigDecimal getCijena() {
        return iznos;
    }

    public void setIznos(BigDecimal iznos) {
        this.iznos = iznos;
    }

    @Override
    public BigDecimal getIznosPdv() {
        return iznosPdv;
    }

    @Override
    public void setIznosPdv(BigDecimal iznosPdv) {
        this.iznosPdv = iznosPdv;
    }

    public BigDecimal getIznosPopust() {
        return iznosPopust;
    }

    public BigDecimal getUkupanIznosPopusta() {
        // Adds the loyalty amount to the ordinary discount. Either being null throws
        // NullPointerException.
        BigDecimal ukupanPopust = this.iznosPopust.add(this.loyaltyIznosPopust);
        return ukupanPopust;
    }

    public void setIznosPopust(BigDecimal iznosPopust) {
        this.iznosPopust = iznosPopust;
    }

    @Override
    public BigDecimal getIznosPpot() {
        return iznosPpot;
    }

    @Override
    public void setIznosPpot(BigDecimal iznosPpot) {
        this.iznosPpot = iznosPpot;
    }

    @Override
    public BigDecimal getStopaPdv() {
        return stopaPdv;
    }

    public void setStopaPdv(BigDecimal stopaPdv) {
        this.stopaPdv = stopaPdv;
    }

    public BigDecimal getStopaPopust() {

        return stopaPopust;
    }

    public BigDecimal getUkupnaStopaPopusta() {
        // Adds the loyalty rate to the ordinary rate. If either is null, this throws
        // NullPointerException.
        BigDecimal ukStopa = stopaPopust.add(loyaltyStopaPopust);
        // When the amount is zero but some discount rate is set, the stavka is reported as fully
        // discounted. For example rates 10 + 5 on iznos 0 give 100.00, while on a non-zero iznos
        // they give 15.
        if (iznos.compareTo(BigDecimal.ZERO) == 0 &&
                ukStopa.compareTo(BigDecimal.ZERO) != 0) {
            // Built at scale 2, so a fully discounted stavka reports 100.00 rather than 100.
            return BigDecimal.valueOf(100).setScale(2, RoundingMode.HALF_UP);
        } else {
            return ukStopa;
        }
    }

    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    @Override
    public BigDecimal getStopaPpot() {
        return stopaPpot;
    }

    public void setStopaPpot(BigDecimal stopaPpot) {
        this.stopaPpot = stopaPpot;
    }

    public BigDecimal getStopaPopustMax() {
        // Items marked PREPAID or PREPAID_POVRAT always allow a maximum discount of zero, whatever
        // stopaPopustMax holds.
        if (isPrepaidKoristenjeOznakaProizvoda()) {
            // Returns a fresh zero without reading the stored stopaPopustMax, so setStopaPopustMax
            // has no visible effect for these codes.
            return BigDecimal.valueOf(0);
        }
        return stopaPopustMax;
    }

    public void setStopaPopustMax(BigDecimal stopaPopustMax) {
        this.stopaPopustMax = stopaPopustMax;
    }

    public Long getMjestoTroskaGasId() {
        return mjestoTroskaGasId;
    }

    public void setMjestoTroskaGasId(Long mjestoTroskaId) {
        this.mjestoTroskaGasId = mjestoTroskaId;
    }

    public String getMjestoTroskaSifra() {
        return mjestoTroskaSifra;
    }

    public void setMjestoTroskaSifra(String mjestoTroskaSifra) {
        this.mjestoTroskaSifra = mjestoTroskaSifra;
    }

    public String getMjestoTroskaNaziv() {
        return mjestoTroskaNaziv;
    }

    public void setMjestoTroskaNaziv(String mjestoTroskaNaziv) {
        this.mjestoTroskaNaziv = mjestoTroskaNaziv;
    }

    public void setStornoTip(StornoTipStavke stornoTip) {
        this.stornoTip = stornoTip;
    }

    public StornoTipStavke getStornoTip() {
        return stornoTip;
    }

    public Date getVrijemeDodavanja() {
        return vrijemeDodavanja;
    }

    public void setVrijemeDodavanja(Date vrijemeDodavanja) {
        this.vrijemeDodavanja = vrijemeDodavanja;
    }

    public Long getIzvorId() {
        return izvorId;
    }

    public void setIzvorId(Long izvorId) {
        this.izvorId = izvorId;
    }

    public BigDecimal getIznosPovratnaNaknada() {
        return iznosPovratnaNaknada;
    }

    public void setIznosPovratnaNaknada(BigDecimal iznosPovratnaNaknada) {
        this.iznosPovratnaNaknada = iznosPovratnaNaknada;
    }

    @Override
    public String toString() {
        // Arrays.asList on a byte[] yields a one-element list that holds the array itself. The
        // output therefore shows the array object, not its bytes. Fields such as vrijemeDodavanja
        // and izvorId are not printed.
        return "Stavka{" +
                "id=" + id +
                ", racunId=" + racunId +
                ", redniBroj=" + redniBroj +
                ", artikalCjenikaId=" + artikalCjenikaId +
                ", kolicina=" + kolicina +
                ", raspodjelaKolicina=" + raspodjelaKolicina +
                ", jedinicnaCijenaOriginal=" + jedinicnaCijenaOriginal +
                ", jedinicnaCijena=" + jedinicnaCijena +
                ", poslanaNarudzba=" + poslanaNarudzba +
                ", stornoId=" + stornoId +
                ", stornoTip=" + stornoTip +
                ", komentar='" + komentar + '\'' +
                ", slikovniKomentar=" + (slikovniKomentar == null ? null : Arrays.asList(slikovniKomentar)) +
                ", poreznaIsporukaId=" + poreznaIsporukaId +
                ", naziv='" + naziv + '\'' +
                ", kraciNaziv='" + kraciNaziv + '\'' +
                ", osnovicaZaPorez=" + osnovicaZaPorez +
                ", postotakRacuna=" + postotakRacuna +
                ", slijed='" + slijed + '\'' +
                ", izmjenjivaCijena=" + izmjenjivaCijena +
                ", idKalkulacije=" + idKalkulacije +
                ", gasId=" + gasId +
                ", iznos=" + iznos +
                ", iznosPopust=" + iznosPopust +
                ", iznosPdv=" + iznosPdv +
                ", iznosPpot=" + iznosPpot +
                ", stopaPopustMax=" + stopaPopustMax +
                ", stopaPopust=" + stopaPopust +
                ", stopaPdv=" + stopaPdv +
                ", stopaPpot=" + stopaPpot +
                ", mjestoTroskaGasId=" + mjestoTroskaGasId +
                ", mjestoTroskaSifra='" + mjestoTroskaSifra + '\'' +
                ", mjestoTroskaNaziv='" + mjestoTroskaNaziv + '\'' +
                ", iznosPovratnaNaknada='" + iznosPovratnaNaknada + '\'' +
                ", idStavkePriloga='" + idStavkePriloga + '\'' +
                ", rbrStavkePriloga'" + rbrStavkePriloga + '\'' +
                ", hold'" + hold + '\'' +
                ", stolica'" + stolica + '\'' +
                ", stolica'" + loyaltyStopaPopust + '\'' +
                ", stolica'" + loyaltyIznosPopust + '\'' +
                ", sifra'" + sifra + '\'' +
                '}';
    }

    /**
     * Orders by naziv alone, so different stavke with the same naziv compare as 0 while equals may
     * be false. A null naziv on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Stavka o) {
        // Uses String.compareTo, which is case-sensitive. For example, "Sok" sorts before "kava"
        // because uppercase letters come first.
        return this.naziv.compareTo(o.getNaziv());
    }

    @Override
    public BigDecimal getIznosMinusPovratnaNaknada() {
        // For example iznos 10.00 minus a naknada of 0.42 gives 9.58.
        return iznos.subtract(calculatePovratnaNaknada());
    }

    public BigDecimal getJedinicnaCijenaMinusPovratnaNaknada() {
        // Subtracts from getBruttoIznos, which is unit price × quantity, so the result is a line
        // total. For example 2.50 × 3 = 7.50, minus 0.42 gives 7.08.
        return getBruttoIznos().subtract(calculatePovratnaNaknada());
    }

    @Override
    public BigDecimal calculatePovratnaNaknada() {
        // Naknada times quantity times getKolicinaZaRaspodjelu, for example 0.07 × 3 × 2 = 0.42. A null
        // idKalkulacije, kolicina or iznosPovratnaNaknada throws NullPointerException.
        return iznosPovratnaNaknada.multiply(kolicina).multiply(BigDecimal.valueOf(getKolicinaZaRaspodjelu()));
    }

    /**
     * The result is not rounded, so its scale is the sum of the two operands' scales. For example,
     * 2.50 × 1.000 gives 2.50000.
     */
    public BigDecimal getBruttoIznos() {
        // Null jedinicnaCijena or kolicina throws NullPointerException.
        return jedinicnaCijena.multiply(kolicina);
    }

    @Override
    public BigDecimal getIznosPovratneNaknade() {
        // Another name for calculatePovratnaNaknada. It is recomputed on each call from kolicina,
        // iznosPovratnaNaknada and idKalkulacije.
        return calculatePovratnaNaknada();
    }

    public String getKnjigovodstvenaGrupa() {
        return knjigovodstvenaGrupa;
    }

    public void setKnjigovodstvenaGrupa(String knjigovodstvenaGrupa) {
        this.knjigovodstvenaGrupa = knjigovodstvenaGrupa;
    }

    public String getParametar() {
        return parametar;
    }

    public void setParametar(String parametar) {
        this.parametar = parametar;
    }

    public Long getIdTerapeuta() {
        return idTerapeuta;
    }

    public void setIdTerapeuta(Long idTerapeuta) {
        this.idTerapeuta = idTerapeuta;
    }

    public BigDecimal getPreuzetaCijena() {
        return preuzetaCijena;
    }

    public void setPreuzetaCijena(BigDecimal preuzetaCijena) {
        this.preuzetaCijena = preuzetaCijena;
    }

    public Long getIdRezervacije() {
        return idRezervacije;
    }

    public void setIdRezervacije(Long idRezervacije) {
        this.idRezervacije = idRezervacije;
    }

    public String getImePrezimeTerapeuta() {
        return imePrezimeTerapeuta;
    }

    public void setImePrezimeTerapeuta(String imePrezimeTerapeuta) {
        this.imePrezimeTerapeuta = imePrezimeTerapeuta;
    }

    public Integer getOznakaProizvoda() {
        return oznakaProizvoda;
    }

    public BigDecimal getOsnovicaZaPorez() {
        return osnovicaZaPorez;
    }

    public void setOsnovicaZaPorez(BigDecimal osnovicaZaPorez) {
        this.osnovicaZaPorez = osnovicaZaPorez;
    }

    public void setOznakaProizvoda(Integer oznakaProizvoda) {
        this.oznakaProizvoda = oznakaProizvoda;
    }

    public BigDecimal getJedinicnaCijenaGartner() {
        if (null == jedinicnaCijena) {
            // A null price is returned as null before the zero check, so the null never reaches
            // compareTo.
            return jedinicnaCijena;
        }
        // compareTo ignores scale, so both 0 and 0.00 match.
        if (BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(getJedinicnaCijena()) == 0) {
            // Prints to standard output on every call that sees a zero price, so repeated calls
            // repeat the message.
            System.out.println("Stavka sa 0 kn jedinicna cijena povecanje za 1 lipu, stavka: " + naziv);
            // setScale turns the inexact double 0.01 into exactly 0.01, so a price of 0.00 becomes
            // 0.01. A null price is returned unchanged by the check above.
            return jedinicnaCijena.add(new BigDecimal(0.01).setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        return jedinicnaCijena;
    }

    public boolean isPrepaidOznakaProizvoda() {
        if (null == oznakaProizvoda) {
            return false;
        }
        // Accepts codes 3, 4, 6, 9 and 10. Null oznakaProizvoda counts as not prepaid in all the
        // prepaid checks.
        return oznakaProizvoda.equals(PREPAID_UPLATA)
                || oznakaProizvoda.equals(PREPAID)
                || oznakaProizvoda.equals(PREPAID_POVRAT)
                || oznakaProizvoda.equals(PREPAID_PAKET)
                || oznakaProizvoda.equals(PREPAID_NAPOJNICA);
    }

    public boolean isPrepaidKoristenjeOznakaProizvoda() {
        if (null == oznakaProizvoda) {
            return false;
        }
        // Only PREPAID and PREPAID_POVRAT count as using prepaid funds. Uplata, paket and
        // napojnica do not.
        return oznakaProizvoda.equals(PREPAID)
                || oznakaProizvoda.equals(PREPAID_POVRAT);
    }

    public boolean isPovratPrepaidSredstava() {
        if (null == oznakaProizvoda) {
            return false;
        }
        return oznakaProizvoda.equals(PREPAID_POVRAT);
    }

    public boolean isPrepaidNapojnica() {
        if (null == oznakaProizvoda) {
            return false;
        }
        return oznakaProizvoda.equals(PREPAID_NAPOJNICA);
    }

    public boolean hasStavkaSpecificPopust() {
        // The same test as isPrilogStavke, but returned as a primitive boolean. Any stavka with
        // idStavkePriloga set counts here.
        return idStavkePriloga != null;
    }

    public void setIdStavkePriloga(Long idStavkePriloga) {
        this.idStavkePriloga = idStavkePriloga;
    }

    public Long getRbrStavkePriloga() {
        return rbrStavkePriloga;
    }

    public void setRbrStavkePriloga(Long rbrStavkePriloga) {
        this.rbrStavkePriloga = rbrStavkePriloga;
    }

    public long getRedniBrojStorna() {
        return redniBrojStorna;
    }

    public void setRedniBrojStorna(long redniBrojStorna) {
        this.redniBrojStorna = redniBrojStorna;
    }

    public Set<Stavka> getPrilozi() {
        // Returns the live set, not a copy. Additions through it behave like setPrilozi and are
        // subject to the same racunId and redniBroj deduplication.
        return prilozi;
    }

    /**
     * Adds to the set instead of replacing it. A prilog equal by racunId and redniBroj to one
     * already present is not added.
     */
    public void setPrilozi(Stavka prilog) {
        // HashSet also accepts one null element. Adding a prilog and then changing its racunId or
        // redniBroj leaves it stored under its old hash.
        this.prilozi.add(prilog);
    }

    /**
     * The first two checks cover subsets of the codes in isPrepaidOznakaProizvoda, so the result
     * equals that method alone.
     */
    public boolean isPrepaid() {
        return isPovratPrepaidSredstava() || isPrepaidKoristenjeOznakaProizvoda() || isPrepaidOznakaProizvoda();
    }

    // oznacava pansionsku stavku posebnom vrijednoscu stornoId-a
    public void setPansionskaStavkaFlag() {
        // The flag reuses stornoId, so any later setStornoId overwrites it. Zeroing the naknada
        // makes calculatePovratnaNaknada return zero for this stavka.
        this.stornoId = PANSIONSKA_STAVKA_FLAG;
        // Uses BigDecimal.ZERO, so calculatePovratnaNaknada yields zero for any kolicina and
        // multiplier, provided idKalkulacije is set.
        this.iznosPovratnaNaknada = BigDecimal.ZERO;
    }

    public boolean isPansionskaStavka() {
        if (Objects.isNull(stornoId)) {
            return false;
        }
        // Compares by value against -1, so any storno id other than -1, including 0, returns
        // false.
        return stornoId.compareTo(PANSIONSKA_STAVKA_FLAG) == 0;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public Integer getStolica() {
        return stolica;
    }

    public void setStolica(Integer stolica) {
        this.stolica = stolica;
    }

    public BigDecimal getLoyaltyIznosPopust() {
        return loyaltyIznosPopust;
    }

    public void setLoyaltyIznosPopust(BigDecimal loyaltyIznosPopust) {
        this.loyaltyIznosPopust = loyaltyIznosPopust;
    }

    public BigDecimal getLoyaltyStopaPopust() {
        return loyaltyStopaPopust;
    }

    public void setLoyaltyStopaPopust(BigDecimal loyaltyStopaPopust) {
        this.loyaltyStopaPopust = loyaltyStopaPopust;
    }

    public boolean containsOperaLoyalty() {
        // True only for a non-null, non-zero loyalty amount. A negative amount also counts.
        if (Objects.isNull(loyaltyIznosPopust)) {
            return false;
        }
        return loyaltyIznosPopust.compareTo(BigDecimal.ZERO) != 0;
    }

    public String getTehnoloskaGrupa() {
        return tehnoloskaGrupa;
    }

    public void setTehnoloskaGrupa(String tehnoloskaGrupa) {
        this.tehnoloskaGrupa = tehnoloskaGrupa;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    @Override
    public String getSifra() {
        return sifra;
    }

    public String getKpd() {
        return kpd;
    }

    public void setKpd(String kpd) {
        this.kpd = kpd;
    }

    public String getPoreznaOznaka() {
        // Never returns null; an unset oznaka reads as an empty string.
        if (Objects.isNull(poreznaOznaka)) {
            return "";
        }
        return poreznaOznaka;
    }

    public void setPoreznaOznaka(String poreznaOznaka) {
        // Stores null as given; getPoreznaOznaka turns it into an empty string when reading.
        this.poreznaOznaka = poreznaOznaka;
    }
}
