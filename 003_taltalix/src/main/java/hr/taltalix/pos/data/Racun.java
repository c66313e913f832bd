/*
 * Holds one POS record that starts as an order and becomes a numbered receipt once redniBrojRacuna
 * is set, with fields for table, waiter, price list, currency, discounts, prepaid or pay cards,
 * tips, loyalty data and fiscal codes. Status checks such as isNarudzba, isStorniran,
 * isPrateciDokument and isFiskaliziran are worked out on each call from which fiscal fields (jir,
 * zastitniKod, pdZKI, pdJIR, predracunZKI, predracunJIR) are filled. Printable numbers are built
 * by the static prepareRedniBrojZaIspis, which takes a different layout for each fiscal system.
 * Equality rests on year, kasaId and order number, not on id. The sign of the pre-bill print
 * counter doubles as a flag.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.fiskalizacija.OznakaFiskalnogSustava;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Objects;
import java.util.ResourceBundle;

public class Racun
        extends VersionControl
        implements GasLinkedKasaDependent, IdableKasaDependent {

    /**
     * Built once per instance and used by setRedniBrojRacuna, and only there, to look up its error
     * message.
     */
    private final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Both start at -1 until a setter assigns them, and toString and getRedniBrojZaPsoPotvrdu show
     * that -1 as is.
     */
    private long id = -1;
    private int godina = -1;

    /**
     * Together with godina and kasaId this forms the whole identity used by equals and hashCode.
     */
    private Integer redniBrojNarudzbe;

    /**
     * Null means the record is still an order (isNarudzba). Once it is set, setRedniBrojRacuna
     * refuses to clear it again.
     */
    private Integer redniBrojRacuna;

    private Long kasaId;
    private Long cjenikId;
    private Long konobarId;
    private Long creatorId;

    private int brojIspisa;
    private Date datumVrijeme;   // racun datum: half date, half time; w/o seconds?
    private Date vrijemeOtvaranja;   // Datum otvaranja racuna u bazu
    private Long stornoId;
    private StornoTip stornoTip;

    private Date datum;   // regular date from otvaranjeRacuna popup

    /**
     * -1 stands for no table or seat. getStolZaIspis prints an empty string for the table in that
     * case.
     */
    private int stol = -1;
    private int stolica = -1;
    private Integer brojGostiju = 1;
    private String napomena;
    private String konobarPodaci;
    private String nazivKonZaIspis;
    private String domacaValuta = "kn";
    private String stranaValuta;
    private BigDecimal tecaj;
    private Long porezniDogadjajId;
    private String porezniDogadjajNaziv;
    private String cjenikNaziv;
    /**
     * Starts as a non-null zero so that isNotZero, isPositive and getUkupnaStopaPopusta can
     * compare against it on a new instance.
     */
    private BigDecimal total = Stavka.ZERO;
    private Long createdFromId;  // id of Narudzba when racun created from Narudzba
    private PopustTip popustTip = PopustTip.POSTOTAK;
    /**
     * Both discount fields start at zero. getUkupanIznosPopust and getUkupnaStopaPopusta add to
     * them with no null check, so they must stay non-null.
     */
    private BigDecimal stopaPopust = Stavka.ZERO;
    private BigDecimal iznosPopust = Stavka.ZERO;

    private String konobarOib;   // ili poduzaÄ‡e za obrt (bez osobnog OIB-a)
    private String idFiskalnePoruke;
    private String jir;
    private String zastitniKod;
    private String paragonRbr;
    private String sifraMjestaPrihoda = "";
    private String paragonSet;
    private String paragonSerija;
    private String paragonSI;
    private Boolean foreignOperator = false;
    private String loyaltyBroj;
    private String loyaltyImePrezime;

    private String prepaidCard;
    private String nacinPotrosnjeCard;

    private BigDecimal preostaliPrepaidIznos;

    /**
     * Broj stola zbog preuzimanja iz PSO-a, jer za razliku od MIVO-a koji broj stola drzi u magnetnoj kartici, u PSO se bira stol iz liste.
     * Identifikacija putom šifre stola, šifre konobara i šifre kase je upitna jer korisnici kod automatskog otvaranja računa, koriste generički multipl narudzbu, na koju se mogu stavljati artikli sa raznih stolova.
     */
    private String brojStolaPSO;

    private Date vrijemeFiskalizacije;
    private String mishSyncPodaci;
    private Integer brojNaplata;
    /**
     * Enumeracija koja govori od kojeg vanjskog sustava dolaze podaci za racun
     */
    private ParametarKaseType vanjskiSustav;
    private String paycardId;
    private String predracunRBR;
    private String pdZKI; // prateci dokument zastitni kod
    private String pdJIR; // prateci dokument JIR
    private String komentarNarudzbe; // za online narudzbe - info o načinu plačanja
    private Long idNarudzbeGosta; // za online narudzbe - id iz tablice psonarudzba
    private byte[] qrImage;
    private Long idStornoAutorizirao;
    private String stornoAutorizirao;
    private String predracunZKI;
    private String predracunJIR;
    /**
     * The absolute value is the number of pre-bill prints. A negative sign is the mark set by
     * setRacunRazdvojenFlag. It must stay non-null, because the counter methods unbox it.
     */
    private Integer predracunBrojIspisa=0;
    /**
     * Rounds to two decimals, and only getIznosPopust and getStopaPopust use it. The raw fields
     * stay unrounded for the "Ukupan"/"Ukupna" sums.
     */
    final IznosRounder iznosRounder = new DefaultIznosRounder(2);
    private String nacinPotrosnjeCardOwner;
    private BigDecimal tecajIzracun;
    private TipDokumenta tipDokumenta;
    private Boolean isFiskPotpis=true;
    private String qrText;
    private Integer rbrData;

    private BigDecimal napojnicaIznos;
    private Date vrijemeFiskalizacijeNapojnice;

    /**
     * May be null. getTotalForNapojnica replaces a null here with zero, while
     * getUkupnaStopaPopusta falls back to total when it is null.
     */
    private BigDecimal totalBezPrepaida;
    private Long napojnicaVeza;

    private BigDecimal loyaltyIznosPopust;
    private BigDecimal loyaltyStopaPopust;
    private String loyaltyInvoice;

    private boolean subvencija;

    public BigDecimal getTecajIzracun() {
        return tecajIzracun;
    }

    public void setTecajIzracun(BigDecimal tecajIzracun) {
        this.tecajIzracun = tecajIzracun;
    }

    public String getPrepaidCard() {
        return prepaidCard;
    }

    public void setPrepaidCard(String prepaidCard) {
        this.prepaidCard = prepaidCard;
    }

    public BigDecimal getTotalBezPrepaida() {
        return totalBezPrepaida;
    }

    /**
     * Adds the loyalty amount discount back to totalBezPrepaida, with null counted as zero, e.g.
     * 40.00 + 5.00 = 45.00. It also writes ZERO into a null totalBezPrepaida, so afterwards
     * getTotalBezPrepaida returns 0 and getUkupnaStopaPopusta no longer falls back to total.
     */
    public BigDecimal getTotalForNapojnica() {
        BigDecimal loyaltyIznosPopust = Objects.isNull(this.loyaltyIznosPopust) ? BigDecimal.ZERO : this.loyaltyIznosPopust;
        if (Objects.isNull(totalBezPrepaida)) {
            totalBezPrepaida = BigDecimal.ZERO;
        }
        return totalBezPrepaida.add(loyaltyIznosPopust);
    }

    public void setTotalBezPrepaida(BigDecimal totalBezPrepaida) {
        this.totalBezPrepaida = totalBezPrepaida;
    }

    public String getNacinPotrosnjeCard() {
        return nacinPotrosnjeCard;
    }

    public void setNacinPotrosnjeCard(String nacinPotrosnjeCard) {
        this.nacinPotrosnjeCard = nacinPotrosnjeCard;
    }

    public String getLoyaltyImePrezime() {
        return loyaltyImePrezime;
    }

    public void setLoyaltyImePrezime(String loyaltyImePrezime) {
        this.loyaltyImePrezime = loyaltyImePrezime;
    }

    public String getLoyaltyBroj() {
        return loyaltyBroj;
    }

    public void setLoyaltyBroj(String loyaltyBroj) {
        this.loyaltyBroj = loyaltyBroj;
    }

    public String getParagonSI() {
        return paragonSI;
    }

    public void setParagonSI(String paragonSI) {
        this.paragonSI = paragonSI;
    }

    public String getParagonSerija() {
        return paragonSerija;
    }

    public void setParagonSerija(String paragonSerija) {
        this.paragonSerija = paragonSerija;
    }

    public String getParagonSet() {
        return paragonSet;
    }

    /**
     * Gives null only when paragonSI is unset. Otherwise it joins SI, set and series with '-',
     * e.g. "7", "2", "B" gives "7-2-B", and a null set or series shows up as the text "null".
     */
    public String getParagonSiRbr() {
        if (null == paragonSI) {
            return null;
        }
        return getParagonSI() + '-' + getParagonSet() + '-' + getParagonSerija();
    }

    public void setParagonSet(String paragonSet) {
        this.paragonSet = paragonSet;
    }

    @Override
    public Long getId() {
        return id;
    }

    /**
     * Overload required by the interface. It unboxes the argument, so passing null throws
     * NullPointerException. The long overload further down writes the same field.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public int getGodina() {
        return godina;
    }

    public void setGodina(int godina) {
        this.godina = godina;
    }

    public Integer getRedniBrojNarudzbe() {
        return redniBrojNarudzbe;
    }

    public void setRedniBrojNarudzbe(Integer redniBrojNarudzbe) {
        this.redniBrojNarudzbe = redniBrojNarudzbe;
    }

    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    public void setRedniBrojRacuna(Integer redniBrojRacuna) {
        // Only the change from a set number back to null is rejected. Replacing one number with
        // another, or setting null while still null, goes through unchanged.
        if (null != this.redniBrojRacuna && null == redniBrojRacuna)
            throw new IllegalArgumentException(BUNDLE.getString("error.redniBrojVecPostavljen"));

        this.redniBrojRacuna = redniBrojRacuna;
    }

    public String getKonobarPodaci() {
        return konobarPodaci;
    }

    public String getNazivKonZaIspis() {
        return nazivKonZaIspis;
    }

    public void setKonobarPodaci(String konobarPodaci) {
        this.konobarPodaci = konobarPodaci;
    }

    public void setNazivKonZaIspis(String nazivKonZaIspis) {
        this.nazivKonZaIspis = nazivKonZaIspis;
    }

    public String getKonobarOib() {
        return konobarOib;
    }

    public void setKonobarOib(String konobarOib) {
        this.konobarOib = konobarOib;
    }

    public int getBrojIspisa() {
        return brojIspisa;
    }

    public void setBrojIspisa(int brojIspisa) {
        this.brojIspisa = brojIspisa;
    }

    public Date getDatumVrijeme() {
        return datumVrijeme;
    }

    public void setDatumVrijeme(Date datumVrijeme) {
        this.datumVrijeme = datumVrijeme;
    }

    public Date getVrijemeOtvaranja() {
        return vrijemeOtvaranja;
    }

    public void setVrijemeOtvaranja(Date vrijemeOtvaranja) {
        this.vrijemeOtvaranja = vrijemeOtvaranja;
    }

    @Override
    public Long getKasaId() {
        return kasaId;
    }

    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public Long getCjenikId() {
        return cjenikId;
    }

    public void setCjenikId(Long cjenikId) {
        this.cjenikId = cjenikId;
    }

    public Long getKonobarId() {
        return konobarId;
    }

    public void setKonobarId(Long konobarId) {
        this.konobarId = konobarId;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getStornoId() {
        return stornoId;
    }

    public void setStornoId(Long stornoId) {
        this.stornoId = stornoId;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        this.datum = datum;
    }

    public String getDomacaValuta() {
        return domacaValuta;
    }

    public void setDomacaValuta(String domacaValuta) {
        this.domacaValuta = domacaValuta;
    }

    public String getStranaValuta() {
        return stranaValuta;
    }

    public void setStranaValuta(String stranaValuta) {
        this.stranaValuta = stranaValuta;
    }

    public BigDecimal getTecaj() {
        return tecaj;
    }

    public void setTecaj(BigDecimal tecaj) {
        this.tecaj = tecaj;
    }

    public boolean isStorniran() {
        return stornoId != null;
    }

    /**
     * An order counts as open only while it has no receipt number and no storno link.
     */
    public boolean isOtvoren() {
        return  ! isStorniran() && isNarudzba();
    }

    public boolean isNarudzba() {
        return  null == redniBrojRacuna;
    }

    /**
     * Boxes the primitive field, so it never returns null. An unset table comes back as -1.
     */
    public Integer getStol() {
        return stol;
    }

    public void setStol(int stol) {
        this.stol = stol;
    }

    public String getStolZaIspis() {
        return stol == -1 ? "" : String.valueOf(stol);
    }

    public Integer getBrojGostiju() {
        return brojGostiju;
    }

    public void setBrojGostiju(Integer brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public Long getPorezniDogadjajId() {
        return porezniDogadjajId;
    }

    public void setPorezniDogadjajId(Long porezniDogadjajId) {
        this.porezniDogadjajId = porezniDogadjajId;
    }

    public StornoTip getStornoTip() {
        return stornoTip;
    }

    public void setStornoTip(StornoTip stornoTip) {
        this.stornoTip = stornoTip;
    }

    public byte[] getQrImage() {
        return qrImage;
    }

    public void setQrImage(byte[] qrImage) {
        this.qrImage = qrImage;
    }

    public String getPredracunZKI() {
        return predracunZKI;
    }

    public void setPredracunZKI(String predracunZKI) {
        this.predracunZKI = predracunZKI;
    }

    public String getPredracunJIR() {
        return predracunJIR;
    }

    public void setPredracunJIR(String predracunJIR) {
        this.predracunJIR = predracunJIR;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only godina, kasaId and redniBrojNarudzbe, so two records with different ids
        // but the same three values are equal, e.g. two orders of one kasa and year that both have
        // a null order number. hashCode must use the same fields.
        if (this == o) return true;
        if ( ! (o instanceof Racun)) return false;

        Racun racun = (Racun) o;

        if ( godina != racun.godina) return false;
        if ( kasaId != null ? ! kasaId.equals(racun.kasaId) : racun.kasaId != null) return false;
        if ( redniBrojNarudzbe != null ? ! redniBrojNarudzbe.equals(racun.redniBrojNarudzbe) : racun.redniBrojNarudzbe != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields with multiplier 29, e.g. godina 1, order number 3, kasaId
        // null: 1*29+3 = 32, then 32*29+0 = 928.
        int result = godina;
        result = 29 * result + (redniBrojNarudzbe != null ? redniBrojNarudzbe.hashCode() : 0);
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Both the order number and the receipt number are printed under the label "redniBroj",
        // order number first.
        final StringBuilder buffy = new StringBuilder("Racun {");

        buffy.append("brojIspisa=").append(brojIspisa);
        buffy.append(", ");

        if (datumVrijeme == null) buffy.append("datumVrijeme=null");
        else buffy.append("datumVrijeme='").append(datumVrijeme).append('\'');
        buffy.append(", ");

        if (datum == null) buffy.append("datum=null");
        else buffy.append("datum='").append(datum).append('\'');
        buffy.append(", ");

        buffy.append("godina=").append(godina);
        buffy.append(", ");

        buffy.append("id=").append(id);
        buffy.append(", ");

        if (kasaId == null) buffy.append("kasaId=null");
        else buffy.append("kasaId='").append(kasaId).append('\'');
        buffy.append(", ");

        if (konobarId == null) buffy.append("konobarId=null");
        else buffy.append("konobarId='").append(konobarId).append('\'');
        buffy.append(", ");

        if (cjenikId == null) buffy.append("cjenikId=null");
        else buffy.append("cjenikId='").append(cjenikId).append('\'');
        buffy.append(", ");

        if (redniBrojNarudzbe == null) buffy.append("redniBroj=null");
        else buffy.append("redniBroj='").append(redniBrojNarudzbe).append('\'');
        buffy.append(", ");

        if (redniBrojRacuna == null) buffy.append("redniBroj=null");
        else buffy.append("redniBroj='").append(redniBrojRacuna).append('\'');
        buffy.append(", ");

        buffy.append("stol=").append(stol);
        buffy.append(", ");

        buffy.append("brojGostiju=").append(brojGostiju);

        buffy.append("}");
        return buffy.toString();
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    @Override
    public boolean updateNeeded(Object obj) {
        // Always reports that an update is needed, whatever object is passed in.
        return true; // always update
    }

    @Override
    public void setGasId(Long aLong) {
    }

    @Override
    public Long getGasId() {
        return id;
    }

    @Override
    public void deactivate() {
    }

    @Override
    public boolean isAktivno() {
        return true;
    }

    @Override
    public void setAktivno(boolean b) {
    }

    public String getPorezniDogadjajNaziv() {
        return porezniDogadjajNaziv;
    }

    public void setPorezniDogadjajNaziv(String porezniDogadjajNaziv) {
        this.porezniDogadjajNaziv = porezniDogadjajNaziv;
    }

    public String getCjenikNaziv() {
        return cjenikNaziv;
    }

    public void setCjenikNaziv(String cjenikNaziv) {
        this.cjenikNaziv = cjenikNaziv;
    }

    public Long getCreatedFromId() {
        return createdFromId;
    }

    public void setCreatedFromId(Long createdFromId) {
        this.createdFromId = createdFromId;
    }

    /**
     * The getter returns the value rounded to two decimals, while getUkupanIznosPopust sums the
     * raw field with the loyalty amount, e.g. 3.00 + 2.50 = 5.50, or returns the raw field alone
     * when there is no loyalty amount.
     */
    public BigDecimal getIznosPopust() {
        return iznosRounder.round(iznosPopust);
    }

    public BigDecimal getUkupanIznosPopust() {
        if (Objects.isNull(loyaltyIznosPopust))
            return iznosPopust;

        BigDecimal ukupanPopust = iznosPopust.add(loyaltyIznosPopust);
        return ukupanPopust;
    }

    public void setIznosPopust(BigDecimal iznosPopust) {
        this.iznosPopust = iznosPopust;
    }

    public PopustTip getPopustTip() {
        return popustTip;
    }

    public void setPopustTip(PopustTip popustTip) {
        this.popustTip = popustTip;
    }

    public BigDecimal getStopaPopust() {
        return iznosRounder.round(stopaPopust);
    }

    /**
     * Without a loyalty rate the raw manual rate is returned. With one, a null totalBezPrepaida
     * counts as the total; if it is zero while the combined rate is not, 100.00 is reported.
     * Example: 10 plus 5 gives 15 when totalBezPrepaida is 40.00.
     */
    public BigDecimal getUkupnaStopaPopusta() {
        if (Objects.isNull(loyaltyStopaPopust))
            return stopaPopust;

        // Unlike getStopaPopust, this sum is not passed through iznosRounder.
        BigDecimal ukStopa = stopaPopust.add(loyaltyStopaPopust);
        BigDecimal preostalo = Objects.isNull(totalBezPrepaida) ? total : totalBezPrepaida;
        if (preostalo.compareTo(BigDecimal.ZERO) == 0 && ukStopa.compareTo(BigDecimal.ZERO) != 0 ) {
            return BigDecimal.valueOf(100).setScale(2, RoundingMode.HALF_UP);
        }

        return ukStopa;
    }

    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * @deprecated use #getTotal()
     */
    @Deprecated
    public BigDecimal getIznos() {
        // Returns the same field as getTotal.
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setIdFiskalnePoruke(String idFiskalnePoruke) {
        this.idFiskalnePoruke = idFiskalnePoruke;
    }

    public String getIdFiskalnePoruke() {
        return idFiskalnePoruke;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }
    public String getJir(){
        return this.jir;
    }

    public void setZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
    }
    public String getZastitniKod(){
        return this.zastitniKod;
    }

    public void setParagonRbr(String paragonRbr) {
        this.paragonRbr = paragonRbr;
    }
    public String getParagonRbr(){
        return this.paragonRbr;
    }

    public Boolean isNaknadnaDostavaFiskRacuna() {
        // Turns true as soon as a protective code exists, whether or not a jir has been stored
        // yet.
        return null != zastitniKod; // for disabling before receive Ok on submit Racun. else, if still null, check for PDregular
    }

    public Boolean isNaknadnaDostavaPratecegDokumenta() {
        return ! UtilitiesText.isNullOrEmpty(pdZKI); // for disabling before receive Ok on submit PDregular
    }

    /**
     * For an accompanying document either pdJIR or predracunJIR is enough. Otherwise only jir
     * counts.
     */
    public boolean isFiskaliziran() {
        if (isPrateciDokument()) {
            return null != pdJIR || null != predracunJIR ; // jer kada nije vise u mogucnosti vratiti PD kopiju naloziti  tisak racuna
        } else return null != jir;
    }

    public boolean isPredracun() {
        // Both the pre-bill number and its protective code must be non-empty. isRacunZakljucan
        // checks only the number, and includePredracunInFiskalizacija checks only that the code is
        // non-null, so an empty code still passes there.
        if (UtilitiesText.isNullOrEmpty(predracunRBR)) return false;
        if (UtilitiesText.isNullOrEmpty(predracunZKI)) return false;
        return true;
    }

    public boolean includePredracunInFiskalizacija() {
        return null != predracunZKI;
    }

    public void setSifraMjestaPrihoda(String sifraMjestaPrihoda) {
        this.sifraMjestaPrihoda = sifraMjestaPrihoda;
    }

    public String getSifraMjestaPrihoda() {
        return sifraMjestaPrihoda;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Boolean getForeignOperator() {
        return foreignOperator;
    }

    public void setForeignOperator(Boolean foreignOperator) {
        this.foreignOperator = foreignOperator;
    }

    public boolean hasQrCode() {
        // An empty array counts as no QR code.
        return  null != qrImage && qrImage.length > 0;
    }

    public boolean isPrepaid() {
        return ! UtilitiesText.isNullOrEmpty(prepaidCard);
    }

    public boolean isPaycard() {
        return ! UtilitiesText.isNullOrEmpty(paycardId);
    }

    /**
     * A non-empty prepaid card number takes precedence. Otherwise the paycard id is returned,
     * which may itself be null.
     */
    public String getBrojKoristeneKartice() {
        String prepaidCard = getPrepaidCard();
        if (UtilitiesText.isNullOrEmpty(prepaidCard))
            return getPaycardId();
        return prepaidCard;
    }

    public boolean isMishPrepaid() {
        if (! isPrepaid())
            return false;

        // Needs a prepaid card. A null external system counts as a match; only GANTNER is
        // excluded.
        return null == vanjskiSustav || !vanjskiSustav.equals(ParametarKaseType.GANTNER) ;
    }

    public boolean isNacinPotrosnjeCardSet() {
        return null != nacinPotrosnjeCard;
    }

    public BigDecimal getPreostaliPrepaidIznos() {
        return preostaliPrepaidIznos;
    }

    public void setPreostaliPrepaidIznos(BigDecimal preostaliPrepaidIznos) {
        this.preostaliPrepaidIznos = preostaliPrepaidIznos;
    }

    public Date getVrijemeFiskalizacije() {
        return vrijemeFiskalizacije;
    }

    public void setVrijemeFiskalizacije(Date vrijemeFiskalizacije) {
        this.vrijemeFiskalizacije = vrijemeFiskalizacije;
    }

    public Integer getStolica() {
        return stolica;
    }

    public void setStolica(int stolica) {
        this.stolica = stolica;
    }

    public Boolean isRacunMishSyncronized() {
        // Any stored mishSyncPodaci makes this false. getRedniBrojNarudzbeLabelForPanel then
        // prefixes "?-".
        return null == mishSyncPodaci;
    }

    public String getMishSyncPodaci() {
        return mishSyncPodaci;
    }

    public void setMishSyncPodaci(String mishSyncPodaci) {
        this.mishSyncPodaci = mishSyncPodaci;
    }

    public Integer getBrojNaplata() {
        return brojNaplata;
    }

    public void setBrojNaplata(Integer brojNaplata) {
        this.brojNaplata = brojNaplata;
    }

    public ParametarKaseType getVanjskiSustav() {
        return vanjskiSustav;
    }

    public void setVanjskiSustav(ParametarKaseType vanjskiSustav) {
        this.vanjskiSustav = vanjskiSustav;
    }

    public String getPaycardId() {
        return paycardId;
    }

    public void setPaycardId(String paycardId) {
        this.paycardId = paycardId;
    }

    public String getNacinPotrosnjeCardOwner() {
        return nacinPotrosnjeCardOwner;
    }

    public void setNacinPotrosnjeCardOwner(String nacinPotrosnjeCardOwner) {
        this.nacinPotrosnjeCardOwner = nacinPotrosnjeCardOwner;
    }

    public String getPredracunRBR() {
        return predracunRBR;
    }

    public void setPredracunRBR(String predracunRBR) {
        this.predracunRBR = predracunRBR;
    }

    public String getPdZKI() {
        return pdZKI;
    }

    public void setPdZKI(String pdZKI) {
        this.pdZKI = pdZKI;
    }

    public String getPdJIR() {
        return pdJIR;
    }

    public void setPdJIR(String pdJIR) {
        this.pdJIR = pdJIR;
    }

    public Boolean isRacunZakljucan() {
        // Decided only by the pre-bill number being non-empty, without the protective code check
        // that isPredracun adds.
        return ! UtilitiesText.isNullOrEmpty(predracunRBR);
    }

    public Boolean isRacunPreuzetIzPSO() {
        // Decided by UtilitiesText.isNullOrEmpty applied to the Long idNarudzbeGosta.
        return ! UtilitiesText.isNullOrEmpty(idNarudzbeGosta);
    }
    
    public static String prepareRedniBrojZaIspis(String redniBrojRacuna, Boolean primjenjenaFiskalizacija,
            String naplatniUredaj, String poslovniProstor, OznakaFiskalnogSustava fiskalizacijskiSustav, 
            String externalRbr, boolean isAtRN) {
        // The Boolean is unboxed here, so null throws. Without fiscalisation the number is
        // returned unchanged, and a null number becomes "null".
        if (!primjenjenaFiskalizacija) {
            return String.valueOf(redniBrojRacuna);
        }
        
        StringBuilder sb = new StringBuilder();
        String delimiter = "-";
        
        // HR layout: number-premises-device, e.g. "15-PP1-2". A non-null externalRbr replaces the
        // number even when isAtRN is false, and an empty one is used as is.
        if (OznakaFiskalnogSustava.HR.equals(fiskalizacijskiSustav)) {
            sb
                    .append(Objects.isNull(externalRbr) ? redniBrojRacuna : externalRbr)
                    .append(delimiter)
                    .append(poslovniProstor)
                    .append(delimiter)
                    .append(naplatniUredaj);
            
            return sb.toString();
        }
        
        // SI layout puts premises and device first, e.g. "PP1-2-15", and ignores externalRbr and
        // isAtRN.
        if (OznakaFiskalnogSustava.SI.equals(fiskalizacijskiSustav)) {
            sb
                    .append(poslovniProstor)
                    .append(delimiter)
                    .append(naplatniUredaj)
                    .append(delimiter)
                    .append(redniBrojRacuna);
            return sb.toString();
        }
        
        // Any other system, including null, prints "0" in the second slot unless externalRbr is
        // non-empty and isAtRN is true. The result is number-external-device-premises, e.g.
        // "15-0-2-PP1".
        if (UtilitiesText.isNullOrEmpty(externalRbr) || !isAtRN) {
            externalRbr = "0";
        }
        
        sb
                .append(redniBrojRacuna)
                .append(delimiter)
                .append(externalRbr)
                .append(delimiter)
                .append(naplatniUredaj)
                .append(delimiter)
                .append(poslovniProstor);
        
        return sb.toString();
    }

    /**
     * The godina parameter is a String and shadows the int field, so the caller's text is printed,
     * e.g. device "2", godina "X", order 7 gives "2-X-7". Without fiscalisation only the order
     * number is returned, or "null" when unset.
     */
    public String getRedniBrojPredracunaZaIspis(Boolean primjenjenaFiskalizacija, String naplatniUredaj, String godina) {
        if (! primjenjenaFiskalizacija) {
            return String.valueOf(redniBrojNarudzbe);
        }
        String delimiter = "-";
        return generateRedniBrojDokumenta(delimiter, naplatniUredaj, godina,
                String.valueOf(redniBrojNarudzbe));
    }
    
    /**
     * String.join writes any null element as the text "null".
     */
    private String generateRedniBrojDokumenta(String delimiter, String ... elements) {
        return String.join(delimiter, elements);
    }

    public String getRedniBrojZaIspis(Boolean primjenjenaFiskalizacija, String naplatniUredaj, String poslovniProstor, 
            OznakaFiskalnogSustava fiskalizacijskiSustav) {
        // rbrData is passed as the external number. String.valueOf on a null receipt number yields
        // the text "null", not null.
        String rbrData = Objects.isNull(getRbrData()) ? null : String.valueOf(getRbrData());
        return prepareRedniBrojZaIspis(String.valueOf(redniBrojRacuna), primjenjenaFiskalizacija, 
                naplatniUredaj, poslovniProstor, fiskalizacijskiSustav, rbrData, isAtRN());
    }

    /**
     * True once zastitniKod is non-null. Being protected lets a subclass change which layout
     * prepareRedniBrojZaIspis picks for systems other than HR and SI.
     */
    protected boolean isAtRN() {
        return Objects.nonNull(getZastitniKod());
    }

    /**
     * Uses the int godina field, so with godina unset a receipt 15 on kasa "K1" gives "15-K1--1".
     */
    public String getRedniBrojZaPsoPotvrdu(String sifraKase) {
        StringBuilder sb = new StringBuilder();
        String delimiter = "-";
        sb
                .append(redniBrojRacuna)
                .append(delimiter)
                .append(sifraKase)
                .append(delimiter)
                .append(godina);

        return sb.toString();
    }

    public Boolean isPrateciDokument() {
        // Holds only while no regular protective code exists. As soon as zastitniKod is filled the
        // record is treated as a regular receipt, whatever the pd and predracun fields hold.
        return (!UtilitiesText.isNullOrEmpty(pdZKI) || ! UtilitiesText.isNullOrEmpty(predracunZKI)) &&  UtilitiesText.isNullOrEmpty(zastitniKod);
    }

    public String getFiskDataZKI() {
        // Both getters pick between the regular and the pd fields through getFiskData.
        // predracunZKI and predracunJIR are never returned here.
        return getFiskData(zastitniKod, pdZKI);
    }

    public String getFiskDataJIR() {
        return getFiskData(jir, pdJIR);
    }

    private String getFiskData (String racunFiskData, String racunPdFiskData) {
        // In both branches an empty string becomes null. In accompanying document mode the "PD"
        // placeholder is also filtered out.
        if(isPrateciDokument()) {
            return ! UtilitiesText.isNullOrEmpty(racunPdFiskData) ?
                    getFiskalnaVrijednostPDBezDummyPodatka(racunPdFiskData) :
                    null;
        } else {
            return ! UtilitiesText.isNullOrEmpty(racunFiskData) ?
                    racunFiskData :
                    null;
        }
    }

    /*
    *  Prilikom serijske fiskalizacije ako je status na Naplati zakljucan ili otvoren PD se na Pos strani
    *  ne salje kao posebna poruka. Kada je zakljucen pri dohvatu braju racuna za segment dohvate se sva tri pola.
    *  Tako ktada PD nije zakljucan na Stampi sve ostaje isto, ali kada je zakljucen upaljen je cekboks u panelu za PD
    *  kojim se segment maskira vrijednostima "PD", ali tada na ispis moram iskljuciti tu vrijednost koja nema veze sa fiskalizacijom
    * */
    public String getFiskalnaVrijednostPDBezDummyPodatka(String vrijednost) {
        if (Objects.isNull(vrijednost)) {
            return null;
        }

        // The comparison ignores case, so "pd" is dropped too. Any other value comes back
        // unchanged.
        if (vrijednost.equalsIgnoreCase("PD"))
            return null;
        else return vrijednost;
    }

    public String getKomentarNarudzbe() {
        return komentarNarudzbe;
    }

    public void setKomentarNarudzbe(String komentarNarudzbe) {
        this.komentarNarudzbe = komentarNarudzbe;
    }

    public Long getIdNarudzbeGosta() {
        return idNarudzbeGosta;
    }

    public void setIdNarudzbeGosta(Long idNarudzbeGosta) {
        this.idNarudzbeGosta = idNarudzbeGosta;
    }

    public Integer getBrojIspisaPredracuna() {
        // The absolute value strips the sign flag, e.g. -3 is reported as 3 prints.
        return Math.abs(predracunBrojIspisa);
    }

    public void setPredracunBrojIspisa(Integer predracunBrojIspisa) {
        this.predracunBrojIspisa = predracunBrojIspisa;
    }

    public Integer getPredracunBrojIspisa() {
        return predracunBrojIspisa;
    }

    public void setRacunRazdvojenFlag() {
        // Negates only a positive count, e.g. 3 becomes -3. A zero count cannot carry the flag,
        // and a second call has no effect.
        if(predracunBrojIspisa > 0) {
            predracunBrojIspisa = predracunBrojIspisa * -1;
        }
    }

    public Integer incrementPredracunBrojIspisa() {
        // Moves the count away from zero and keeps its sign, e.g. -3 becomes -4, 3 becomes 4 and 0
        // becomes 1. The raw signed value is returned.
        if(predracunBrojIspisa < 0) {
            predracunBrojIspisa = predracunBrojIspisa - 1;
        } else {
            predracunBrojIspisa = predracunBrojIspisa + 1;
        }
        return predracunBrojIspisa;
    }

    public String getStornoAutorizirao() {
        return stornoAutorizirao;
    }

    public void setStornoAutorizirao(String stornoAutorizirao) {
        this.stornoAutorizirao = stornoAutorizirao;
    }

    public Long getIdStornoAutorizirao() {
        return idStornoAutorizirao;
    }

    public void setIdStornoAutorizirao(Long idStornoAutorizirao) {
        this.idStornoAutorizirao = idStornoAutorizirao;
    }

    public boolean isPrateciDokumentZaFiskalizaciju() {
        // Only null checks are made, so an empty pdZKI still counts as waiting for a JIR.
        return (null != pdZKI && null == pdJIR);
    }

    public String getRedniBrojNarudzbeLabelForPanel() {
        // The prefixes combine, e.g. a pre-bill that is not synchronised, with order number 7,
        // gives "(P) ?-7". A null order number prints "null".
        StringBuilder sb = new StringBuilder();
        if(this.isPredracun())
            sb.append("(P) ");
        if(!this.isRacunMishSyncronized())
            sb.append("?-");
        sb.append(this.getRedniBrojNarudzbe());
        return sb.toString();
    }

    public String getQrText() {
        return qrText;
    }

    public void setQrText(String qrText) {
        this.qrText = qrText;
    }

    public TipDokumenta getTipDokumenta() {
        return tipDokumenta;
    }

    public void setTipDokumenta(TipDokumenta tipDokumenta) {
        this.tipDokumenta = tipDokumenta;
    }

    public Integer getRbrData() {
        return rbrData;
    }

    public void setRbrData(Integer rbrData) {
        this.rbrData = rbrData;
    }

    public Boolean getIsFiskPotpis() {
        return isFiskPotpis;
    }

    public void setIsFiskPotpis(Boolean isFiskPotpis) {
        this.isFiskPotpis = isFiskPotpis;
    }

    public void setNapojnicaIznos(BigDecimal napojnicaIznos) {
        this.napojnicaIznos = napojnicaIznos;
    }

    public BigDecimal getNapojnicaIznos() {
        return napojnicaIznos;
    }

    public Date getVrijemeFiskalizacijeNapojnice() {
        return vrijemeFiskalizacijeNapojnice;
    }

    public void setVrijemeFiskalizacijeNapojnice(Date vrijemeFiskalizacijeNapojnice) {
        this.vrijemeFiskalizacijeNapojnice = vrijemeFiskalizacijeNapojnice;
    }

    public boolean hasFiskaliziranaNapojnica() {
        // A stored napojnicaVeza is enough on its own. Otherwise both the tip amount and its
        // fiscalisation time must be present.
        if (! UtilitiesText.isNullOrEmpty(napojnicaVeza))
            return true;

        if (UtilitiesText.isNullOrEmpty(napojnicaIznos)) {
            return false;
        }

        if (UtilitiesText.isNullOrEmpty(vrijemeFiskalizacijeNapojnice))
            return false;

        return true;
    }

    public boolean hasNefiskaliziranaNapojnica() {
        // Ignores napojnicaVeza, so a linked tip whose time is missing counts as both fiscalised
        // and unfiscalised.
        if (Objects.nonNull(napojnicaIznos) && Objects.isNull(vrijemeFiskalizacijeNapojnice))
            return true;

        return false;
    }

    public Long getNapojnicaVeza() {
        return napojnicaVeza;
    }

    public void setNapojnicaVeza(Long napojnicaVeza) {
        this.napojnicaVeza = napojnicaVeza;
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
        // racun sadrÅ¾i podatke o nagradama opera loyalty servisa u obliku iznosa i stope loyalty popusta
        return Objects.nonNull(loyaltyIznosPopust) && loyaltyIznosPopust.compareTo(BigDecimal.ZERO) != 0;
    }

    public String getLoyaltyInvoice() {
        return loyaltyInvoice;
    }

    public void setLoyaltyInvoice(String loyaltyInvoice) {
        this.loyaltyInvoice = loyaltyInvoice;
    }

    public String getBrojStolaPSO() {
        return brojStolaPSO;
    }

    public void setBrojStolaPSO(String brojStolaPSO) {
        this.brojStolaPSO = brojStolaPSO;
    }

    public boolean isNotZero() {
        // Both checks use compareTo, so scale is ignored, and total must be non-null.
        return BigDecimal.ZERO.compareTo(total) != 0;
    }

    public boolean isPositive() {
        return BigDecimal.ZERO.compareTo(total) == -1;
    }

    public void setSubvencija(boolean subvencija) {
        this.subvencija = subvencija;
    }

     public boolean isSubvencija() {
        return subvencija;
    }

    public boolean isWithoutPopust() {
        // Uses the rounded manual amount from getIznosPopust. The loyalty amount counts as no
        // discount when it is null or compares equal to zero.
        return this.getIznosPopust().compareTo(BigDecimal.ZERO) == 0 &&
            (Objects.isNull(this.getLoyaltyIznosPopust()) || this.getLoyaltyIznosPopust().compareTo(BigDecimal.ZERO) == 0);
    }

    public boolean isStornoRacun() {
        // Needs a storno link, then compares ids: id 12 with stornoId 10 gives true, and id 10
        // with stornoId 12 gives false, although isStorniran is true for both.
        if (Objects.isNull(stornoId)) {
            return false;
        }

        return id > stornoId;
    }
}
