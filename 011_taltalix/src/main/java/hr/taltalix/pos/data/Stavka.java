/*
 * Stavka is a mutable line item that belongs to a racun (racunId) at position redniBroj. It holds
 * the quantity, the unit prices, the discount, PDV and Ppot amounts and rates, storno links,
 * cost-centre data, prepaid product markers and an optional link to an attachment item. Amount
 * fields start from the shared ZERO constant, and quantity starts at one, so a freshly built item
 * can be used in arithmetic. Derived values such as amounts net of the povratna naknada, the
 * allocation count and the prepaid checks are computed on each call from the stored fields and are
 * never cached. Equality and hashing rest only on racunId and redniBroj, while natural ordering
 * rests on naziv.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.data.offline_data_transfer.OfflineStavka;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import javax.swing.ImageIcon;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class Stavka extends VersionControl implements DisplayStavka, RacunDependent, StavkaPorezContext, Comparable<Stavka> {

    /**
     * This is zero passed through the DefaultIznosRounder built with 2. Every amount and rate
     * field starts from this same instance, so a Stavka made with the no-argument constructor
     * never holds a null amount.
     */
    public static final BigDecimal ZERO = new DefaultIznosRounder(2).round(BigDecimal.ZERO);

    public static final int MAX_KOLICINA_SCALE = 3;
    /**
     * The bound is 999.99 passed through the rounder built with MAX_KOLICINA_SCALE (3).
     * MIN_KOLICINA is its negation. Neither field is read anywhere in this class, and setKolicina
     * stores any value it is given.
     */
    public static final BigDecimal MAX_KOLICINA = new DefaultIznosRounder(MAX_KOLICINA_SCALE).round(999.99);
    public static final BigDecimal MIN_KOLICINA = MAX_KOLICINA.multiply(new BigDecimal(-1));

    /**
     * These codes are compared against oznakaProizvoda with Integer.equals.
     * isPrepaidOznakaProizvoda accepts all three, isPrepaidKoristenjeOznakaProizvoda accepts only
     * PREPAID, and isPovratPrepaidSredstava accepts only PREPAID_POVRAT.
     */
    public static final Integer PREPAID_UPLATA = 3;
    public static final Integer PREPAID = 4;
    public static final Integer PREPAID_POVRAT = 9;

    /**
     * The id starts at -1 and is autoboxed by getId. The copy constructor does not copy it, so a
     * copy keeps -1 until setId is called.
     */
    protected long id = -1;
    protected Long racunId;
    /**
     * Together with racunId, this field forms the whole identity used by equals and hashCode. The
     * default -1 means that unpositioned items of the same racun compare equal.
     */
    protected int redniBroj = -1;
    protected Long artikalCjenikaId;
    /**
     * The quantity defaults to one because it is a multiplier in every povratna naknada
     * calculation and in isKolicinaInteger. A null value here would make those methods throw
     * NullPointerException.
     */
    protected BigDecimal kolicina = BigDecimal.ONE;
    protected Integer raspodjelaKolicina = 1;
    protected BigDecimal jedinicnaCijenaOriginal;
    protected BigDecimal jedinicnaCijena;
    protected boolean poslanaNarudzba;
    protected Long stornoId;
    protected String komentar;
    /**
     * These are raw image bytes. getSlikovniKomentarImageIcon treats both null and an empty array
     * as having no image.
     */
    protected byte[] slikovniKomentar;
    private Long poreznaIsporukaId;

    protected String naziv;
    protected String kraciNaziv;
    protected BigDecimal osnovicaZaPorez;
    protected BigDecimal postotakRacuna;
    protected String slijed;

    // polja za kalkulacije
    private boolean izmjenjivaCijena;
    /**
     * getKolicinaZaRaspodjelu reads this field as a count, not as a key, and replaces null or 0
     * with 1.
     */
    private Long idKalkulacije;

    /**
     * The copy constructor does not copy this field, together with the mjestoTroska fields,
     * izvorId, oznakaProizvoda, izmjenjivaCijena and prilog. A copy starts with these at their
     * defaults.
     */
    private Long gasId;

    // amounti i postotci
    // inicijalno su to 0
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

    // storno tip stavke
    private StornoTipStavke stornoTip;

    // Vrijeme dodavanja stavke u racun
    private Date vrijemeDodavanja;

    // Id izvora iz kojeg je stavka nastala
    protected Long izvorId;

    // Iznos povratne naknade
    protected BigDecimal iznosPovratnaNaknada = new BigDecimal("0");

    // Knjigovodstvena grupa
    private String knjigovodstvenaGrupa = "";

    private String parametar;

    private Long idTerapeuta;
    private BigDecimal preuzetaCijena;

    private Long idRezervacije;

    private String imePrezimeTerapeuta;
    private Integer oznakaProizvoda;

    /**
     * This field defaults to 0 rather than null, so the copy constructor and its callers can unbox
     * it without a null check on fresh items.
     */
    private Integer redoslijedSljeda = 0;

    /**
     * This field is null after the no-argument constructor. The first amount constructor sets it
     * to kolicina, and the second sets it from its own argument.
     */
    private BigDecimal iskoristenaKolicina;
    /**
     * A non-null value makes isPrilogStavke and hasStavkaSpecificPopust true and makes
     * getKolicinaString return an empty string. Setting prilog does not set this id.
     */
    private Long idStavkePriloga;

    private OfflineStavka prilog;

    public Stavka() {
    }

    /**
     * This builds an item from amounts alone and uses the given kolicina as iskoristenaKolicina
     * too. racunId stays null and redniBroj stays -1, so two items built this way are equal under
     * equals whatever their amounts.
     */
    public Stavka(BigDecimal iznos, BigDecimal iznosPdv, BigDecimal iznosPpot, BigDecimal stopaPdv, BigDecimal stopaPpot, BigDecimal iznosPovratnaNaknada, BigDecimal kolicina) {
        this.iznos = iznos;
        this.iznosPdv = iznosPdv;
        this.iznosPpot = iznosPpot;
        this.stopaPdv = stopaPdv;
        this.stopaPpot = stopaPpot;
        this.iznosPovratnaNaknada = iznosPovratnaNaknada;
        this.kolicina = kolicina;
        this.iskoristenaKolicina = kolicina;
    }

    /**
     * This is the same as the previous constructor, except that the used quantity is passed
     * separately instead of being taken from kolicina.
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

    /**
     * The copy takes identity position, prices, amounts, storno data and the terapeut and
     * rezervacija data. The byte array of slikovniKomentar is shared, not cloned, so changing its
     * contents affects both items. BigDecimal fields can be shared because BigDecimal is
     * immutable.
     */
    public Stavka(Stavka stavka) {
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
        this.slikovniKomentar = stavka.slikovniKomentar;
        this.poreznaIsporukaId = stavka.poreznaIsporukaId;
        this.naziv = stavka.naziv;
        this.kraciNaziv = stavka.kraciNaziv;
        this.osnovicaZaPorez = stavka.osnovicaZaPorez;
        this.postotakRacuna = stavka.postotakRacuna;

        this.slijed = stavka.slijed;
        this.idKalkulacije = stavka.idKalkulacije;
        this.iznos = stavka.iznos;
        this.iznosPopust = stavka.iznosPopust;
        this.iznosPdv = stavka.iznosPdv;
        this.iznosPpot = stavka.iznosPpot;
        this.stopaPopustMax = stavka.stopaPopustMax;
        this.stopaPopust = stavka.stopaPopust;
        this.stopaPdv = stavka.stopaPdv;
        this.stopaPpot = stavka.stopaPpot;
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
        this.iskoristenaKolicina = stavka.getIskoristenaKolicina();
        this.raspodjelaKolicina = stavka.getRaspodjelaKolicina();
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
        // Attachment items show no quantity. Other items pass kolicina to
        // TextFormatter.getCurrency with MAX_KOLICINA_SCALE as the scale.
        return isPrilogStavke() ? "" : TextFormatter.getCurrency(kolicina, MAX_KOLICINA_SCALE);
    }

    public void setKolicina(BigDecimal kolicina) {
        this.kolicina = kolicina;
    }

    public Integer getRaspodjelaKolicina() {
        return raspodjelaKolicina;
    }

    public void setRaspodjelaKolicina(Integer raspodjelaKolicina) {
        this.raspodjelaKolicina = raspodjelaKolicina;
    }

    @Override
    public String getTekst() {
        return this.naziv;
    }

    public boolean isPoslanaNarudzba() {
        return this.poslanaNarudzba;
    }

    public void setPoslanaNarudzba(boolean poslanaNarudzba) {
        this.poslanaNarudzba = poslanaNarudzba;
    }

    public boolean isStornirana() {
        // Only stornoId decides this result. stornoTip is not consulted, so an item with a
        // stornoTip but no stornoId reports false.
        return stornoId != null;
    }

    @Override
    public String getKomentar() {
        return this.komentar;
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

    /**
     * Each call builds a new ImageIcon from the bytes, and Swing decodes the image on
     * construction. Callers that display the image repeatedly pay for a decode on every call.
     */
    public ImageIcon getSlikovniKomentarImageIcon() {
        if (null == slikovniKomentar || slikovniKomentar.length == 0)
            return null;
        else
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
        // The result is a boxed Boolean from the interface signature, but it is never null here.
        // hasStavkaSpecificPopust tests the same condition and returns a primitive.
        return Objects.nonNull(idStavkePriloga);
    }

    public BigDecimal getIskoristenaKolicina() {
        return iskoristenaKolicina;
    }

    public void setIskoristenaKolicina(BigDecimal iskoristenaKolicina) {
        this.iskoristenaKolicina = iskoristenaKolicina;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Stavka)) return false;

        Stavka stavka = (Stavka) o;

        // Only the position and the racun are compared. Name, amounts, id and storno state are
        // ignored. The check is instanceof rather than getClass, so subclasses compare equal to a
        // Stavka at the same position.
        if (redniBroj != stavka.redniBroj) return false;
        return racunId != null ? racunId.equals(stavka.racunId) : stavka.racunId == null;

    }

    @Override
    public int hashCode() {
        // This agrees with equals by mixing the same two fields. For example, racunId 10 and
        // redniBroj 3 give 10 * 29 + 3 = 293, and racunId null with redniBroj 3 gives 3.
        int result = racunId != null ? racunId.hashCode() : 0;
        result = 29 * result + redniBroj;
        return result;
    }

    @Override
    public boolean updateNeeded(Object other) {
       // This returns true for any argument, including null, so every comparison through
       // VersionControl reports that an update is needed.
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

    @Override
    public void deactivate() {}

    @Override
    public boolean isAktivno() {
        return true;
    }

    @Override
    public void setAktivno(boolean aktivno) {
        // This always throws the unchecked NotImplementedException, so the active flag cannot be
        // changed through this class.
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
        // The quantity is rounded half-up to a whole number and compared with compareTo, which
        // ignores scale. For example, 2.000 rounds to 2 and gives true, while 2.5 rounds to 3 and
        // gives false. A null kolicina throws NullPointerException.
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

    // izlaz: kolicina koja ide u obracun raspodjele
    // za 0 ili null defaultno za 1 da se preskoci raspodjela
    public Long getKolicinaZaRaspodjelu() {
        // The result is idKalkulacije itself, not kolicina or raspodjelaKolicina. A value of 4
        // gives 4, and a negative value such as -3 is returned unchanged because only null and
        // exactly 0 are replaced.
        return idKalkulacije == null || Long.valueOf(0L).compareTo(idKalkulacije) == 0 ? 1L : idKalkulacije;
    }

    public void setIdKalkulacije(Long idKalkulacije) {
        this.idKalkulacije = idKalkulacije;
    }

    // getter-i za amounte i postotke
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
        // Items marked PREPAID report a maximum discount rate of 0 with scale 0, whatever was
        // stored. The stored value is kept, so it reappears if oznakaProizvoda changes.
        if (isPrepaidKoristenjeOznakaProizvoda())
            return BigDecimal.valueOf(0);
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
        // Arrays.asList applied to a byte[] yields a one-element list that holds the array, so the
        // output shows the array reference, not the image bytes. Fields such as vrijemeDodavanja,
        // izvorId and oznakaProizvoda are not printed.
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
                '}';
    }

    @Override
    public int compareTo(Stavka o) {
        // The ordering uses naziv alone, while equals uses racunId and redniBroj. A sorted set
        // built on this ordering keeps only one of several items with the same name. A null naziv
        // on either side throws NullPointerException.
        return (this.naziv.compareTo(o.getNaziv()));
    }

    @Override
    public BigDecimal getIznosMinusPovratnaNaknada() {
        // The naknada is per unit, so it is scaled by the quantity before it is subtracted from
        // the line total. For example, iznos 12.00, naknada 0.10 and kolicina 3 give 12.00 - 0.30
        // = 11.70.
        return iznos.subtract(iznosPovratnaNaknada.multiply(kolicina));
    }

    public BigDecimal getJedinicnaCijenaMinusPovratnaNaknada() {
        // This is computed from the unit price rather than from iznos, so discounts already
        // applied in iznos are not reflected. For example, a unit price of 4.00, kolicina 3 and
        // naknada 0.10 give 12.00 - 0.30 = 11.70. A null jedinicnaCijena throws
        // NullPointerException.
        return jedinicnaCijena.multiply(kolicina).subtract(iznosPovratnaNaknada.multiply(kolicina));
    }

    @Override
    public BigDecimal getIznosPovratneNaknade() {
        // This is the total povratna naknada for the line. For example, kolicina 3 and naknada
        // 0.10 give 0.30, and the default naknada "0" gives a zero with the scale of kolicina.
        return kolicina.multiply(iznosPovratnaNaknada);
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

    public void setOznakaProizvoda(Integer oznakaProizvoda) {
        this.oznakaProizvoda = oznakaProizvoda;
    }

    public BigDecimal getJedinicnaCijenaGartner(){

    	// A missing price is returned as null, before the comparison below could throw.
    	if (null == jedinicnaCijena) return jedinicnaCijena;
        // compareTo ignores scale, so 0, 0.00 and 0.000 all count as zero here. Nonzero prices are
        // returned unchanged.
        if (BigDecimal.ZERO.setScale(2, BigDecimal.ROUND_HALF_UP).compareTo(getJedinicnaCijena()) == 0) {
        	System.out.println("Stavka sa 0 kn jedinicna cijena povecanje za 1 lipu, stavka: " + this.naziv);
            // A zero price is raised by 0.01. The double 0.01 is inexact, but setScale(2, HALF_UP)
            // turns it into exactly 0.01, so 0.00 becomes 0.01. The stored jedinicnaCijena is not
            // changed, and each such call also writes a line to standard output.
            return jedinicnaCijena.add(new BigDecimal(0.01).setScale(2, BigDecimal.ROUND_HALF_UP));
        }

		 return jedinicnaCijena;

    }

    public boolean isPrepaidOznakaProizvoda() {
        if (null == this.oznakaProizvoda)
            return false;

        // Integer.equals compares values, so the check also works for Integer instances outside
        // the small-value cache. A null marker returns false earlier.
        return this.oznakaProizvoda.equals(PREPAID_UPLATA)
                || this.oznakaProizvoda.equals(PREPAID)
                || this.oznakaProizvoda.equals(PREPAID_POVRAT);
    }

    public boolean isPrepaidKoristenjeOznakaProizvoda() {
        if (null == this.oznakaProizvoda)
            return false;

        // Only the PREPAID code matches here. This check is what makes getStopaPopustMax return 0.
        return this.oznakaProizvoda.equals(PREPAID);
    }

    public boolean isPovratPrepaidSredstava() {
        if (null == this.oznakaProizvoda)
            return false;

        // Only the PREPAID_POVRAT code matches. PREPAID_UPLATA is recognised only by
        // isPrepaidOznakaProizvoda.
        return this.oznakaProizvoda.equals(PREPAID_POVRAT);
    }

    public boolean hasStavkaSpecificPopust(){
        // This tests the same condition as isPrilogStavke, so every attachment item reports an
        // item-specific discount and no other item does.
        return idStavkePriloga != null;
    }

    public void setIdStavkePriloga(Long idStavkePriloga) {
        this.idStavkePriloga = idStavkePriloga;
    }

    /**
     * The attached OfflineStavka is held separately from idStavkePriloga and is neither copied by
     * the copy constructor nor printed by toString.
     */
    public OfflineStavka getPrilog() {
        return prilog;
    }

    public void setPrilog(OfflineStavka prilog) {
        this.prilog = prilog;
    }

}
