/*
 * Models one till bill, from the moment it is opened as an order until it is numbered, fiscalized
 * or cancelled, and derives its status from which fields are set. A null redniBrojRacuna means the
 * bill is still an order. A non-null stornoId means it is cancelled. If pdZKI or predracunZKI is
 * present and there is no zastitniKod, the bill is a prateci dokument, and its fiscal codes are
 * read from the pd and predracun fields instead. Print numbers join the bill or order number with
 * device, premises or year, in a layout chosen by the fiscal system. Two call orders matter: a
 * bill number cannot be cleared once set, and marking a split flips the predracun print counter
 * negative, so later increments keep counting away from zero.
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

/**
 * Only godina, kasaId and redniBrojNarudzbe decide equality and hashing, so a bill keeps the same
 * identity in hashed collections while its amounts and fiscal fields change. The gas-link and
 * active-state contract methods are fixed here: the bill reports its own id as gas id and is
 * always active.
 */
public class Racun extends VersionControl implements GasLinkedKasaDependent, IdableKasaDependent {
    public BigDecimal getTecajIzracun() {
        return tecajIzracun;
    }

    public void setTecajIzracun(BigDecimal tecajIzracun) {
        this.tecajIzracun = tecajIzracun;
    }

    /**
     * Loaded once for the class. It supplies the message thrown when a bill number would be
     * cleared, and getBundle exposes it to other code.
     */
    private static final ResourceBundle BUNDLE = UtilitiesText.getResourceBundleForName("CommonsBundle");

    /**
     * Stays -1 until setId is called. getGasId returns the same value, so an unsaved bill reports
     * -1 there too.
     */
    private long id = -1;
    /**
     * Stays -1 until set. It takes part in equals and hashCode, and getRedniBrojZaPsoPotvrdu
     * prints it as it stands, -1 included.
     */
    private int godina = -1;
    /**
     * The order number. It drives equality, the predracun print number and the panel label.
     * getBrojPratecegDokumenta falls back to it when there is no bill number.
     */
    private Integer redniBrojNarudzbe;
    /**
     * Null for as long as the bill is an order. isNarudzba, isOtvoren and getBrojPratecegDokumenta
     * all branch on its nullness.
     */
    private Integer redniBrojRacuna;
    private Long kasaId;
    private Long cjenikId;
    private Long konobarId;
    private Long creatorId;
    private int brojIspisa;
    private Date datumVrijeme;
    private Date vrijemeOtvaranja;
    private Long stornoId;
    private StornoTip stornoTip;
    private Date datum;
    /**
     * -1 marks a bill without a table, and getStolZaIspis prints nothing for it. stolica uses the
     * same -1 default.
     */
    private int stol = -1;
    private int stolica = -1;
    private Integer brojGostiju = 1;
    private String napomena;
    private String konobarPodaci;
    private String nazivKonZaIspis;
    private String paycardId;

    private String domacaValuta = "kn";
    private String stranaValuta;
    private BigDecimal tecaj;

    private Long porezniDogadjajId;
    private String porezniDogadjajNaziv;
    private String cjenikNaziv;
    /**
     * Must stay non-null. isNotZero, isPositive and the 100 rule in getUkupnaStopaPopusta call
     * compareTo on it, and getTotalForNapojnica adds to it when totalBezPrepaida is null.
     */
    private BigDecimal total = Stavka.ZERO;
    private Long createdFromId;

    private PopustTip popustTip = PopustTip.POSTOTAK;
    /**
     * Both discount fields start at zero. The getters pass them through iznosRounder and the
     * combined getters add to them, so setting either one to null makes the later arithmetic
     * throw.
     */
    private BigDecimal stopaPopust = Stavka.ZERO;
    private BigDecimal iznosPopust = Stavka.ZERO;

    private String konobarOib;
    private String idFiskalnePoruke;
    private String jir;
    private String zastitniKod;
    private String paragonRbr;
    private String sifraMjestaPrihoda = "";
    private String paragonSet;
    private String paragonSerija;
    private String paragonSI;
    private String loyaltyBroj;
    private String loyaltyImePrezime;
    private String prepaidCard;
    private String nacinPotrosnjeCard;

    private String nacinPotrosnjeCardOwner;
    private BigDecimal preostaliPrepaidIznos;
    private Boolean foreignOperator = false;
    private String brojStolaPSO;
    private Date vrijemeFiskalizacije;

    private String mishSyncPodaci;
    private Integer brojNaplata;
    private ParametarKaseType vanjskiSustav;
    private String predracunRBR;
    private String pdZKI;
    private String pdJIR;
    private String komentarNarudzbe;
    private Long idNarudzbeGosta;
    /**
     * hasQrCode counts a null array and an empty array alike as no QR code.
     */
    private byte[] qrImage;
    private Long idStornoAutorizirao;
    private String stornoAutorizirao;
    private String predracunZKI;
    private String predracunJIR;
    /**
     * The sign carries the split mark and the magnitude is the print count. The field starts at 0
     * and must not be set to null, because incrementPredracunBrojIspisa and
     * getBrojIspisaPredracuna unbox it.
     */
    private Integer predracunBrojIspisa = 0;
    /**
     * Built with argument 2 and used only by getIznosPopust and getStopaPopust. The combined
     * discount getters return their sums without passing through it.
     */
    final IznosRounder iznosRounder = new DefaultIznosRounder(2);
    private BigDecimal tecajIzracun;
    private TipDokumenta tipDokumenta;
    private Boolean isFiskPotpis = true;
    private String qrText;
    private String rbrData;
    private boolean subvencija;
    /** Locked as paid by a remote payment (orders panel), before the bill is closed at the till. */
    private boolean placeno;
    /** The table reservation the bill was opened for, if any. */
    private Long idRezervacijeStola;
    /** Already posted to the external hotel system (PMS). */
    private boolean poslanoVanjskiSustav;
    private BigDecimal napojnicaIznos;
    private Date vrijemeFiskalizacijeNapojnice;
    private BigDecimal totalBezPrepaida;
    private Long napojnicaVeza;
    /**
     * Null means no loyalty discount. Every getter that combines these values with the base
     * discount or total treats null as nothing to add.
     */
    private BigDecimal loyaltyIznosPopust, loyaltyStopaPopust;
    private String loyaltyInvoice;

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
     * A null totalBezPrepaida (a bill without prepaid) counts as the total, as RacunPrinter reads
     * it. Example: 40.00 without prepaid plus a 5.00 loyalty discount gives 45.00 as the napojnica
     * base.
     */
    public BigDecimal getTotalForNapojnica() {
        // Turning a null loyalty amount into zero lets the add below run without a null argument.
        BigDecimal loyaltyIznosPopust = Objects.isNull(this.loyaltyIznosPopust) ? BigDecimal.ZERO : this.loyaltyIznosPopust;
        return (Objects.isNull(totalBezPrepaida) ? total : totalBezPrepaida).add(loyaltyIznosPopust);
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
     * Returns null only when paragonSI is null. A null set or serija is still concatenated and
     * appears as the text null. Example: SI "1", set "2" and serija "A" give "1-2-A".
     */
    public String getParagonSiRbr() {
        if (null == paragonSI) {
            return null;
        }
        return getParagonSI() + "-" + getParagonSet() + "-" + getParagonSerija();
    }

    public void setParagonSet(String paragonSet) {
        this.paragonSet = paragonSet;
    }

    /**
     * The id is stored as a primitive long and boxed on the way out, so an unsaved bill returns -1
     * rather than null.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * The Long is unboxed into the primitive field, so a null id throws a NullPointerException.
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

    /**
     * Only clearing a number that is already set is refused. Setting a first number, replacing it
     * with a different number, or setting null on a bill that never had one all pass. Example: a
     * bill with number 12 accepts 13, but null throws with the bundle message.
     */
    public void setRedniBrojRacuna(Integer redniBrojRacuna) {
        if (null != this.redniBrojRacuna && null == redniBrojRacuna) {
            throw new IllegalArgumentException(BUNDLE.getString("error.redniBrojVecPostavljen"));
        }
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

    /**
     * A bill counts as cancelled as soon as any stornoId is present, whatever stornoTip holds.
     */
    public boolean isStorniran() {
        return stornoId != null;
    }

    /**
     * Given Racun is considered open if no invoice numbering is present and if it was not cancelled
     *
     * @return true if racun is considered open
     */
    public boolean isOtvoren() {
        return (!isStorniran() && isNarudzba());
    }

    /**
     * True until a bill number is assigned, so this also holds for a cancelled order.
     */
    public boolean isNarudzba() {
        return null == redniBrojRacuna;
    }

    /**
     * Boxes the primitive, so a bill without a table returns -1, never null.
     */
    public Integer getStol() {
        return stol;
    }

    public void setStol(int stol) {
        this.stol = stol;
    }

    /**
     * Example: table 7 prints as "7", and the -1 default prints as an empty string.
     */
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

    /**
     * The id, total and fiscal fields are ignored. Two bills from the same year and till with the
     * same order number compare equal, and so do two bills that both have null kasaId and null
     * order number in one year.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Racun)) return false;

        Racun racun = (Racun) o;

        if (godina != racun.godina) return false;
        if (kasaId != null ? !kasaId.equals(racun.kasaId)
                : racun.kasaId != null) return false;
        return redniBrojNarudzbe != null ? redniBrojNarudzbe.equals(racun.redniBrojNarudzbe)
                : racun.redniBrojNarudzbe == null;

    }

    /**
     * Folds the same three fields that equals compares, using multiplier 29, so equal bills always
     * hash alike. Null fields contribute 0.
     */
    @Override
    public int hashCode() {
        int result = godina;
        result = 29 * result + (redniBrojNarudzbe != null ? redniBrojNarudzbe.hashCode() : 0);
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder("Racun {");
        buffy.append("brojIspisa=");
        buffy.append(brojIspisa);
        buffy.append(", ");
        if (datumVrijeme == null) {
            buffy.append("datumVrijeme=null");
        } else {
            buffy.append("datumVrijeme='");
            buffy.append(datumVrijeme);
            buffy.append('\'');
        }
        buffy.append(", ");
        if (datum == null) {
            buffy.append("datum=null");
        } else {
            buffy.append("datum='");
            buffy.append(datum);
            buffy.append('\'');
        }
        buffy.append(", ");
        buffy.append("godina=");
        buffy.append(godina);
        buffy.append(", ");
        buffy.append("id=");
        buffy.append(id);
        buffy.append(", ");
        if (kasaId == null) {
            buffy.append("kasaId=null");
        } else {
            buffy.append("kasaId='");
            buffy.append(kasaId);
            buffy.append('\'');
        }
        buffy.append(", ");
        if (konobarId == null) {
            buffy.append("konobarId=null");
        } else {
            buffy.append("konobarId='");
            buffy.append(konobarId);
            buffy.append('\'');
        }
        buffy.append(", ");
        if (cjenikId == null) {
            buffy.append("cjenikId=null");
        } else {
            buffy.append("cjenikId='");
            buffy.append(cjenikId);
            buffy.append('\'');
        }
        buffy.append(", ");
        if (redniBrojNarudzbe == null) {
            buffy.append("redniBroj=null");
        } else {
            buffy.append("redniBroj='");
            buffy.append(redniBrojNarudzbe);
            buffy.append('\'');
        }
        buffy.append(", ");
        if (redniBrojRacuna == null) {
            buffy.append("redniBroj=null");
        } else {
            buffy.append("redniBroj='");
            buffy.append(redniBrojRacuna);
            buffy.append('\'');
        }
        buffy.append(", ");
        buffy.append("stol=");
        buffy.append(stol);
        buffy.append(", ");
        buffy.append("brojGostiju=");
        buffy.append(brojGostiju);
        buffy.append("}");
        return buffy.toString();
    }

    public String getNapomena() {
        return napomena;
    }

    public void setNapomena(String napomena) {
        this.napomena = napomena;
    }

    /**
     * Returns true whatever is passed, so every version comparison treats the bill as changed.
     */
    @Override
    public boolean updateNeeded(Object o) {
        return true;
    }

    @Override
    public void setGasId(Long gasId) {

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
    public void setAktivno(boolean aktivno) {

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
     * Only the returned value is rounded. The stored iznosPopust stays as it was set, and
     * getUkupanIznosPopust works from the stored value.
     */
    public BigDecimal getIznosPopust() {
        return iznosRounder.round(iznosPopust);
    }

    /**
     * Returns the raw sum without rounding. Example: a base discount of 3.00 plus a loyalty
     * discount of 2.00 gives 5.00. With no loyalty amount it returns iznosPopust as stored.
     */
    public BigDecimal getUkupanIznosPopust() {
        if (Objects.isNull(loyaltyIznosPopust)) {
            return iznosPopust;
        }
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

    /**
     * Rounded on read like getIznosPopust. getUkupnaStopaPopusta uses the stored, unrounded rate.
     */
    public BigDecimal getStopaPopust() {
        return iznosRounder.round(stopaPopust);
    }

    /**
     * Without a loyalty rate, the stored base rate is returned directly and the zero-total check
     * below is never reached. A fully paid bill with only a base rate therefore reports that rate,
     * not 100.00.
     */
    public BigDecimal getUkupnaStopaPopusta() {
        if (Objects.isNull(loyaltyStopaPopust)) {
            return stopaPopust;
        }
        BigDecimal ukStopa = stopaPopust.add(loyaltyStopaPopust);
        // With no amount left to pay and any non-zero combined rate, the rate is reported as a
        // full 100.00. A null totalBezPrepaida counts as the total. Example: 5 + 10 = 15
        // normally, but 100.00 when the total is 0.
        BigDecimal preostalo = Objects.isNull(totalBezPrepaida) ? total : totalBezPrepaida;
        if (preostalo.compareTo(BigDecimal.ZERO) == 0 && ukStopa.compareTo(BigDecimal.ZERO) != 0) {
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

    @Deprecated
    public BigDecimal getIznos() {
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

    public String getJir() {
        return jir;
    }

    public void setZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
    }

    public String getZastitniKod() {
        return zastitniKod;
    }

    public void setParagonRbr(String paragonRbr) {
        this.paragonRbr = paragonRbr;
    }

    public String getParagonRbr() {
        return paragonRbr;
    }

    /**
     * Checks only for null, so an empty zastitniKod still counts. The checks on pdZKI and
     * predracunZKI below treat empty strings as absent.
     */
    public Boolean isNaknadnaDostavaFiskRacuna() {
        return null != zastitniKod;
    }

    public Boolean isNaknadnaDostavaPratecegDokumenta() {
        return !UtilitiesText.isNullOrEmpty(pdZKI);
    }

    public Boolean isNaknadnaDostavaPredracuna() {
        return !UtilitiesText.isNullOrEmpty(predracunZKI);
    }

    /**
     * A prateci dokument counts as fiscalized when either its own pdJIR or the predracunJIR has
     * been set. Any other bill needs jir.
     */
    public boolean isFiskaliziran() {
        if (isPrateciDokument()) {
            return null != pdJIR || null != predracunJIR;
        }
        return null != jir;
    }

    /**
     * Needs both a predracun number and its ZKI, and empty strings count as absent.
     * isRacunZakljucan needs only the number.
     */
    public boolean isPredracun() {
        if (UtilitiesText.isNullOrEmpty(predracunRBR)) {
            return false;
        }
        if (UtilitiesText.isNullOrEmpty(predracunZKI)) {
            return false;
        }
        return true;
    }

    public boolean isPredracunZaFiskalizaciju() {
        // Checks only for null, unlike isPredracun, so an empty predracunZKI still marks the
        // predracun as waiting for a JIR.
        return null != predracunZKI && null == predracunJIR;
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


    public static ResourceBundle getBundle() {
        return BUNDLE;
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
        return null != qrImage && qrImage.length > 0;
    }

    public boolean isPrepaid() {
        return !UtilitiesText.isNullOrEmpty(prepaidCard);
    }

    public boolean isPaycard() {
        return !UtilitiesText.isNullOrEmpty(paycardId);
    }

    /**
     * Prefers the prepaid card number. Without one it returns paycardId, which may itself be null.
     */
    public String getBrojKoristeneKartice() {
        String prepaidCard = getPrepaidCard();
        if (UtilitiesText.isNullOrEmpty(prepaidCard)) {
            return getPaycardId();
        }
        return prepaidCard;
    }

    public boolean isMishPrepaid() {
        // Requires a prepaid card. The result is then true for every external system except
        // GANTNER, and also when no external system is set.
        if (!isPrepaid()) {
            return false;
        }
        return null == vanjskiSustav || !vanjskiSustav.equals(ParametarKaseType.GANTNER);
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
        // Any non-null mishSyncPodaci, even an empty string, marks the bill as not synchronized,
        // and the panel label then gets the "?-" prefix.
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
        // A predracun number alone locks the bill, with or without a ZKI.
        return !UtilitiesText.isNullOrEmpty(predracunRBR);
    }

    public Boolean isRacunPreuzetIzPSO() {
        // True only when UtilitiesText.isNullOrEmpty rejects the guest order id, so a bill that
        // never came from a guest order gives false.
        return !UtilitiesText.isNullOrEmpty(idNarudzbeGosta);
    }

    /**
     * Static so that a number can be formatted without a bill instance. primjenjenaFiskalizacija
     * is unboxed, so null throws. Without fiscalization the number is returned unchanged. HR joins
     * number, premises and device. SI joins premises, device and number. Any other system,
     * including null, uses the four-part layout below. Example: number "12", device "1", premises
     * "PP1" give "12-PP1-1" for HR and "PP1-1-12" for SI.
     */
    public static String prepareRedniBrojZaIspis(
            String redniBrojRacuna,
            Boolean primjenjenaFiskalizacija,
            String naplatniUredaj,
            String poslovniProstor,
            OznakaFiskalnogSustava fiskalizacijskiSustav,
            String externalRbr,
            boolean isAtRN) {

        if (!primjenjenaFiskalizacija) {
            return String.valueOf(redniBrojRacuna);
        }

        StringBuilder sb = new StringBuilder();
        String delimiter = "-";

        if (OznakaFiskalnogSustava.HR.equals(fiskalizacijskiSustav)) {
            sb.append(redniBrojRacuna)
                    .append(delimiter)
                    .append(poslovniProstor)
                    .append(delimiter)
                    .append(naplatniUredaj);

            return sb.toString();
        }

        if (OznakaFiskalnogSustava.SI.equals(fiskalizacijskiSustav)) {
            sb.append(poslovniProstor)
                    .append(delimiter)
                    .append(naplatniUredaj)
                    .append(delimiter)
                    .append(redniBrojRacuna);

            return sb.toString();
        }

        // za AT se sufiks uvijek ispisuje, ako nije podesen daje fiktivnu 0
        if (UtilitiesText.isNullOrEmpty(externalRbr) || !isAtRN) {
            externalRbr = "0";
        }
        // Example: number "12", external "5", device "1" and premises "PP1" give "12-5-1-PP1" when
        // isAtRN is true. When isAtRN is false, the external "5" is replaced and the result is
        // "12-0-1-PP1".
        sb.append(redniBrojRacuna)
                .append(delimiter)
                .append(externalRbr)
                .append(delimiter)
                .append(naplatniUredaj)
                .append(delimiter)
                .append(poslovniProstor);

        return sb.toString();
    }

    /**
     * The godina parameter is the string passed in, not the godina field. Example: with
     * fiscalization, device "1" and order 15 give "1-", then that year string, then "-15". Without
     * fiscalization the result is just "15".
     */
    public String getRedniBrojPredracunaZaIspis(Boolean primjenjenaFiskalizacija, String naplatniUredaj, String godina) {
        if (!primjenjenaFiskalizacija) {
            return String.valueOf(redniBrojNarudzbe);
        }
        String delimiter = "-";
        return generateRedniBrojDokumenta(delimiter, naplatniUredaj, godina, String.valueOf(redniBrojNarudzbe));
    }

    /**
     * Joins the elements in the order given, with the delimiter only between them.
     */
    private String generateRedniBrojDokumenta(String delimiter, String... elements) {
        return String.join(delimiter, elements);
    }

    /**
     * Feeds rbrData in as the external suffix and isAtRN as its switch. A bill without a number is
     * formatted from the string "null", because String.valueOf turns a null Integer into that
     * text.
     */
    public String getRedniBrojZaIspis(Boolean primjenjenaFiskalizacija, String naplatniUredaj, String poslovniProstor, OznakaFiskalnogSustava fiskalizacijskiSustav) {
        return prepareRedniBrojZaIspis(
                String.valueOf(redniBrojRacuna),
                primjenjenaFiskalizacija,
                naplatniUredaj,
                poslovniProstor,
                fiskalizacijskiSustav,
                getRbrData(),
                isAtRN());
    }

    /**
     * A non-null zastitniKod selects the external suffix in the four-part number layout. Being
     * protected, subclasses can change that choice.
     */
    protected boolean isAtRN() {
        return Objects.nonNull(getZastitniKod());
    }

    /**
     * Example: bill 12 on till "K1" in a given year gives "12-K1-" followed by that year. An unset
     * year prints as -1.
     */
    public String getRedniBrojZaPsoPotvrdu(String sifraKase) {
        StringBuilder sb = new StringBuilder();
        String delimiter = "-";
        sb.append(redniBrojRacuna)
                .append(delimiter)
                .append(sifraKase)
                .append(delimiter)
                .append(godina);
        return sb.toString();
    }

    /**
     * A zastitniKod always wins: once one exists, the bill is treated as an ordinary fiscal bill
     * even if pd or predracun ZKIs are present.
     */
    public Boolean isPrateciDokument() {
        return (!UtilitiesText.isNullOrEmpty(pdZKI) || !UtilitiesText.isNullOrEmpty(predracunZKI)) &&
                UtilitiesText.isNullOrEmpty(zastitniKod);
    }

    /**
     * Uses the bill number once there is one, otherwise the order number. If both are null the
     * toString call throws.
     */
    public String getBrojPratecegDokumenta() {
        return Objects.isNull(redniBrojRacuna)
                ? redniBrojNarudzbe.toString()
                : redniBrojRacuna.toString();
    }

    /**
     * Only "X", in any case, selects the bill number. An empty code or any other value gives the
     * order number. Either branch throws if the chosen number is null.
     */
    public String getBrojPratecegDokumenta(String sifraVrsteNaplate) {
        if (UtilitiesText.isNullOrEmpty(sifraVrsteNaplate)) {
            return redniBrojNarudzbe.toString();
        }
        if (sifraVrsteNaplate.equalsIgnoreCase("X")) {
            return redniBrojRacuna.toString();
        }
        return redniBrojNarudzbe.toString();
    }

    public String getFiskDataZKI() {
        return getFiskData(zastitniKod, pdZKI);
    }

    public String getFiskDataJIR() {
        return getFiskData(jir, pdJIR);
    }

    /**
     * The branch depends on the current isPrateciDokument state, so the same bill can switch
     * sources once a zastitniKod arrives. An empty value in the chosen source comes back as null.
     */
    private String getFiskData(String racunFiskData, String racunPdFiskData) {
        if (isPrateciDokument()) {
            return !UtilitiesText.isNullOrEmpty(racunPdFiskData) ? racunPdFiskData : null;
        } else {
            return !UtilitiesText.isNullOrEmpty(racunFiskData) ? racunFiskData : null;
        }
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

    /**
     * Strips the split mark and returns the bare count. Example: -4 reads as 4.
     */
    public Integer getBrojIspisaPredracuna() {
        return Math.abs(predracunBrojIspisa);
    }

    public void setPredracunBrojIspisa(Integer predracunBrojIspisa) {
        this.predracunBrojIspisa = predracunBrojIspisa;
    }

    public Integer getPredracunBrojIspisa() {
        return predracunBrojIspisa;
    }

    // negativan broj ispisa predracuna oznacava razdvojeni racun
    public void setRacunRazdvojenFlag() {
        if (predracunBrojIspisa > 0) {
            predracunBrojIspisa *= -1;
        }
    }

    /**
     * Moves one step away from zero, so the split mark survives each print. Example: 3, split to
     * -3, then incremented gives -4 and getBrojIspisaPredracuna reports 4. From 0 the counter goes
     * to 1.
     */
    public Integer incrementPredracunBrojIspisa() {
        Integer novaVrijednost;
        if (predracunBrojIspisa < 0) {
            novaVrijednost = predracunBrojIspisa - 1;
            predracunBrojIspisa = novaVrijednost;
        } else {
            novaVrijednost = predracunBrojIspisa + 1;
            predracunBrojIspisa = novaVrijednost;
        }
        return novaVrijednost;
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
        // Checks only for null: a pdZKI is present and no pdJIR has been received yet.
        return null != pdZKI && null == pdJIR;
    }

    /**
     * Looks only at the pd fields, so this is not the negation of isPrateciDokument, which also
     * considers predracunZKI and zastitniKod.
     */
    public boolean isNotPrateciDokument() {
        return UtilitiesText.isNullOrEmpty(pdZKI) && UtilitiesText.isNullOrEmpty(pdJIR);
    }

    public String getRedniBrojNarudzbeLabelForPanel() {
        // Example: a predracun that is not synced, with order 15, gives "(P) ?-15".
        StringBuilder sb = new StringBuilder();
        // isPredracun needs both a predracun number and a ZKI. A bill locked only by a number gets
        // no "(P)" prefix.
        if (isPredracun()) {
            sb.append("(P) ");
        }
        if (!isRacunMishSyncronized()) {
            sb.append("?-");
        }
        sb.append(getRedniBrojNarudzbe());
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

    public String getRbrData() {
        return rbrData;
    }

    public void setRbrData(String rbrData) {
        this.rbrData = rbrData;
    }

    /**
     * Stores the number as text, so both overloads feed the same string suffix. Null stays null
     * instead of becoming "null".
     */
    public void setRbrData(Integer rbrData) {
        this.rbrData = Objects.isNull(rbrData) ? null : String.valueOf(rbrData);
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

    /**
     * A linked napojnicaVeza settles the answer as true on its own. Otherwise the bill needs both
     * a tip amount and a tip fiscalization time.
     */
    public boolean hasFiskaliziranaNapojnica() {
        if (!UtilitiesText.isNullOrEmpty(napojnicaVeza)) {
            return true;
        }
        if (UtilitiesText.isNullOrEmpty(napojnicaIznos)) {
            return false;
        }
        return !UtilitiesText.isNullOrEmpty(vrijemeFiskalizacijeNapojnice);
    }

    /**
     * Checks only the amount and the time, not napojnicaVeza. A bill with a link and an amount but
     * no time makes both this method and hasFiskaliziranaNapojnica return true.
     */
    public boolean hasNefiskaliziranaNapojnica() {
        return Objects.nonNull(napojnicaIznos) && Objects.isNull(vrijemeFiskalizacijeNapojnice);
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
        // Counts a loyalty amount only when it is non-null and non-zero. compareTo ignores scale,
        // so 0.00 also counts as zero.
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

    /**
     * @return true ak je total != '0' (0,0.00 i td..)
     */
    public boolean isNotZero() {
        return BigDecimal.ZERO.compareTo(total) != 0;
    }

    /**
     * @return true samo ako je total > 0
     */
    public boolean isPositive() {
        // compareTo ignores scale, so 0 and 0.00 both give false, as do negative totals. A null
        // total throws.
        return BigDecimal.ZERO.compareTo(total) == -1;
    }

    /**
     * "PD" stands in a segment only as a mask; it is no fiscal value and is not printed.
     */
    public String getFiskalnaVrijednostPDBezDummyPodatka(String vrijednost) {
        // The match ignores case, so "pd" and "Pd" are dropped as well. Every other value,
        // including an empty string, is returned unchanged.
        if (Objects.isNull(vrijednost)) {
            return null;
        }

        if (vrijednost.equalsIgnoreCase("PD"))
            return null;
        else return vrijednost;
    }

    public void setSubvencija(boolean subvencija) {
        this.subvencija = subvencija;
    }

    public boolean isSubvencija() {
        return subvencija;
    }

    public boolean isWithoutPopust() {
        // The base amount is compared after rounding through getIznosPopust, while the loyalty
        // amount is compared raw. A null loyalty amount counts as no discount.
        return this.getIznosPopust().compareTo(BigDecimal.ZERO) == 0 &&
            (Objects.isNull(this.getLoyaltyIznosPopust()) || this.getLoyaltyIznosPopust().compareTo(BigDecimal.ZERO) == 0);
    }

    public boolean isPlaceno() {
        return placeno;
    }

    public void setPlaceno(boolean placeno) {
        this.placeno = placeno;
    }

    public Long getIdRezervacijeStola() {
        return idRezervacijeStola;
    }

    public void setIdRezervacijeStola(Long idRezervacijeStola) {
        this.idRezervacijeStola = idRezervacijeStola;
    }

    public boolean isPoslanoVanjskiSustav() {
        return poslanoVanjskiSustav;
    }

    public void setPoslanoVanjskiSustav(boolean poslanoVanjskiSustav) {
        this.poslanoVanjskiSustav = poslanoVanjskiSustav;
    }
}
