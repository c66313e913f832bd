/*
 * Wraps one bill (racun) together with its list of payment lines (NaplataRacuna) for the POS
 * panel. It holds the bill's number, total, fiscal codes, table, waiter, tip and loyalty data.
 * There are four constructors: one copies fields from a Racun, two take flattened values, and one
 * builds a single payment line from raw columns. The obr flag is worked out once, when the object
 * is built, from the payment list. isIrn, fiscal status, tip status and the panel number are all
 * derived on each call from the stored fields.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.utilities.UtilitiesText;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Racun.
 */
public class RacunSNaplatom implements Serializable {

    private final long idRacuna;
    private final Integer redniBrojRacuna;
    //TODO: ovo ce biti prikazano na POS panelu, i onda se treba vidit al' je li ovo ok tu na ovaj nacin...
    private final Integer fiskalniRedniBrojRacuna;
    private final BigDecimal racunTotal;
    private String zastitniKod;
    private final String jir;
    private String pdZki;
    private String pdJir;
    private final Integer stol;
    private final Integer stolica;
    private final String konobarPodaci;
    private final String mishSyncPodaci;
    /**
     * Starts as an empty LinkedList, which only the single-payment constructor uses directly. The
     * other constructors replace it with the caller's list reference.
     */
    private List<NaplataRacuna> naplateRacuna = new LinkedList<>();
    /**
     * Set once in the constructor from the payment list and never recomputed, so payments added
     * through getNaplateRacuna later do not change it.
     */
    private boolean obr = false;
    private String prepaidCard;
    private String predracunZki;
    private String predracunJir;
    private BigDecimal napojnicaIznos;
    private Date vrijemeFiskalizacijeNapojnice;
    private Long napojnicaVeza;
    private final BigDecimal loyaltyIznosPopust;
    //Da li ima jedna ili više vrsta naplate
    private boolean viseVrstaNaplate;

    public RacunSNaplatom(Racun racun, List<NaplataRacuna> naplateRacuna) {

        this.idRacuna = racun.getId();
        this.redniBrojRacuna = racun.getRedniBrojRacuna();
        this.racunTotal = racun.getTotal();
        this.zastitniKod = racun.getZastitniKod();
        this.jir = racun.getJir();
        this.pdZki = racun.getPdZKI();
        this.pdJir = racun.getPdJIR();
        this.predracunZki = racun.getPredracunZKI();
        this.predracunJir = racun.getPredracunJIR();
        this.stol = racun.getStol();
        this.stolica = racun.getStolica();
        this.konobarPodaci = racun.getKonobarPodaci();
        this.mishSyncPodaci = racun.getMishSyncPodaci();

        // The caller's list is stored by reference, so later changes to it show up in
        // getNaplateRacuna and isIrn.
        this.naplateRacuna = naplateRacuna;
        this.napojnicaIznos = racun.getNapojnicaIznos();
        this.vrijemeFiskalizacijeNapojnice = racun.getVrijemeFiskalizacijeNapojnice();
        this.obr = checkIsObr(naplateRacuna);
        this.prepaidCard = racun.getPrepaidCard();
        this.napojnicaVeza = racun.getNapojnicaVeza();
        this.loyaltyIznosPopust = racun.getLoyaltyIznosPopust();
        // True only when the source bill reports more than one payment, e.g. getBrojNaplata of 2
        // gives true. The other constructors leave this flag false.
        this.viseVrstaNaplate = (racun.getBrojNaplata().intValue() > 1);
        // rbrData is parsed as an int, e.g. "12" becomes 12 and null stays null. A non-numeric
        // string throws NumberFormatException.
        this.fiskalniRedniBrojRacuna = null == racun.getRbrData() ? null : Integer.valueOf(racun.getRbrData());
    }

    public RacunSNaplatom(long idRacuna, Integer redniBrojRacuna, BigDecimal racunTotal, String zastitniKod, String jir, String pdZki, String pdJir, String predracunZki, String predracunJir, Integer stol, Integer stolica, String konobarPodaci, String mishSyncPodaci, Long napojnicaVeza, List<NaplataRacuna> naplateRacuna, BigDecimal loyaltyIznosPopust, Integer fiskalniRedniBrojRacuna) {
        this.idRacuna = idRacuna;
        this.redniBrojRacuna = redniBrojRacuna;
        this.racunTotal = racunTotal;
        this.zastitniKod = zastitniKod;
        this.jir = jir;
        this.pdZki = pdZki;
        this.pdJir = pdJir;
        this.predracunZki = predracunZki;
        this.predracunJir = predracunJir;
        this.stol = stol;
        this.stolica = stolica;
        this.konobarPodaci = konobarPodaci;
        this.mishSyncPodaci = mishSyncPodaci;
        this.napojnicaVeza = napojnicaVeza;

        this.naplateRacuna = naplateRacuna;
        this.obr = checkIsObr(naplateRacuna);
        this.loyaltyIznosPopust = loyaltyIznosPopust;
        this.fiskalniRedniBrojRacuna = fiskalniRedniBrojRacuna;
    }

    /**
     * This form leaves the protection code, PD codes, pre-bill codes, tip and prepaid fields null.
     * It forces obr to false whatever the payments contain.
     */
    public RacunSNaplatom(long idRacuna, Integer redniBrojRacuna, BigDecimal racunTotal, String jir, Integer stol, Integer stolica, String konobarPodaci, String mishSyncPodaci, List<NaplataRacuna> naplateRacuna, Integer pluginTip, BigDecimal loyaltyIznosPopust, Integer fiskalniRedniBrojRacuna) {
        this.idRacuna = idRacuna;
        this.redniBrojRacuna = redniBrojRacuna;
        this.racunTotal = racunTotal;
        this.jir = jir;
        this.stol = stol;
        this.stolica = stolica;
        this.konobarPodaci = konobarPodaci;
        this.mishSyncPodaci = mishSyncPodaci;
        this.naplateRacuna = naplateRacuna;
        this.obr = false;
        this.loyaltyIznosPopust = loyaltyIznosPopust;
        this.fiskalniRedniBrojRacuna = fiskalniRedniBrojRacuna;
    }

    /**
     * The trailing redniBroj, total, idNaplate and pluginTip describe the single payment, not the
     * bill. racunTotal is the bill's own total.
     */
    public RacunSNaplatom(long idRacuna, Integer redniBrojRacuna, BigDecimal racunTotal, String zastitniKod, String jir, String pdZki, String pdJir, String predracunZki, String predracunJir, Integer stol, Integer stolica, String konobarPodaci, String sredstvoPrveNaplateSifra, String sredstvoPrveNaplateNaziv, String mishSyncPodaci, BigDecimal napojnicaIznos, Date vrijemeFiskalizacijeNapojnice, Long napojnicaVeza, String prepaidCard, int redniBroj, BigDecimal total, long idNaplate, int pluginTip, BigDecimal loyaltyIznosPopust, Integer fiskalniRedniBrojRacuna) {
        this.idRacuna = idRacuna;
        this.redniBrojRacuna = redniBrojRacuna;
        this.racunTotal = racunTotal;
        this.zastitniKod = zastitniKod;
        this.jir = jir;
        this.pdZki = pdZki;
        this.pdJir = pdJir;
        this.predracunZki = predracunZki;
        this.predracunJir = predracunJir;
        this.stol = stol;
        this.stolica = stolica;
        this.konobarPodaci = konobarPodaci;
        this.mishSyncPodaci = mishSyncPodaci;
        this.napojnicaIznos = napojnicaIznos;
        this.vrijemeFiskalizacijeNapojnice = vrijemeFiskalizacijeNapojnice;
        this.napojnicaVeza = napojnicaVeza;
        this.loyaltyIznosPopust = loyaltyIznosPopust;

        // Racun s jednom naplatom
        NaplataRacuna naplataRacuna = new NaplataRacuna(idNaplate, sredstvoPrveNaplateNaziv, sredstvoPrveNaplateSifra, total, redniBroj, pluginTip);
        // This name refers to the field, since no parameter shares it, so the payment goes into
        // the field's fresh LinkedList.
        naplateRacuna.add(naplataRacuna);
        this.obr = checkIsObr(naplateRacuna);
        this.fiskalniRedniBrojRacuna = fiskalniRedniBrojRacuna;
    }

    /**
     * Returns false for an empty list. It would throw on a null list, which the constructors pass
     * straight through.
     */
    private Boolean checkIsObr(List<NaplataRacuna> naplataRacunaList) {
        return naplataRacunaList.stream().anyMatch(this::isObr);
    }

    public boolean isIrn() {
        return this.naplateRacuna.stream().anyMatch(this::isIrn);
    }

    /** Plugin tipovi 1-3 i 7 se smatraju irn naplatom */
    private boolean isIrn(NaplataRacuna naplataRacuna) {
        int vrstaPlacanjaPluginTip = naplataRacuna.getVrstaPlacanjaPluginTip();

        // Example: plugin types 1, 2, 3 and 7 return true; types 0, 4, 5, 6 and 8 return false.
        return ((vrstaPlacanjaPluginTip >= 1 && vrstaPlacanjaPluginTip <= 3) || vrstaPlacanjaPluginTip == 7);
    }

    private boolean isObr(NaplataRacuna naplataRacuna) {
        return naplataRacuna.isVrstaPlacanjaObr();
    }

    public long getIdRacuna() {
        return idRacuna;
    }

    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    /**
     * Example: bill number 15 with fiscal number 3 gives "15 / 3", and with no fiscal number gives
     * "15". redniBrojRacuna must be non-null or toString throws.
     */
    public String getRedniBrojZaPrikazNaPanelu() {
        if (Objects.isNull(this.fiskalniRedniBrojRacuna)) {
            return this.redniBrojRacuna.toString();
        } else {
            return this.redniBrojRacuna.toString() + " / " + this.fiskalniRedniBrojRacuna;
        }
    }

    public BigDecimal getRacunTotal() {
        return racunTotal;
    }

    public Boolean isRacunMishSyncronized() {
        // Returns true when no sync data is stored, i.e. a null value means the bill counts as
        // synchronized.
        return null == mishSyncPodaci;
    }

    public boolean hasFiskaliziranaNapojnica() {
        // A tip link alone is enough. Otherwise both a tip amount and a tip fiscalization time
        // must be present.
        if (!UtilitiesText.isNullOrEmpty(this.napojnicaVeza)) return true;

        if (UtilitiesText.isNullOrEmpty(this.napojnicaIznos)) return false;

        return !UtilitiesText.isNullOrEmpty(this.vrijemeFiskalizacijeNapojnice);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RacunSNaplatom)) return false;

        RacunSNaplatom that = (RacunSNaplatom) o;

        // Equality uses the bill id, number, total and the first payment's method code.
        // BigDecimal.equals is scale-sensitive, so 10.0 and 10.00 are not equal.
        if (idRacuna != that.idRacuna) return false;
        if (!redniBrojRacuna.equals(that.redniBrojRacuna)) return false;
        if (!racunTotal.equals(that.racunTotal))
            return false;
        // Both payment lists must be non-empty, or get(0) throws IndexOutOfBoundsException.
        return this.naplateRacuna.get(0).getSredstvoPlacanjaSifra().equals(that.naplateRacuna.get(0).getSredstvoPlacanjaSifra());
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does. Payments are left out,
        // which stays consistent with equals because equal objects already share these three
        // fields.
        int result = (int) (idRacuna ^ (idRacuna >>> 32));
        result = 31 * result + redniBrojRacuna.hashCode();
        result = 31 * result + racunTotal.hashCode();
        return result;
    }

    public boolean isFiskaliziran() {
        // The checks run in order of precedence: a protection code decides by jir, then a pre-bill
        // protection code decides by predracunJir. Only when neither is set does pdJir decide.
        if (null != zastitniKod) {
            return null != jir;
        }

        if (null != predracunZki) {
            return null != predracunJir;
        }

        return null != pdJir;
    }

    public boolean isPrepaid() {
        return !UtilitiesText.isNullOrEmpty(prepaidCard);
    }

    public Integer getStol() {
        return stol;
    }

    public String getKonobarPodaci() {
        return konobarPodaci;
    }

    public List<NaplataRacuna> getNaplateRacuna() {
        return naplateRacuna;
    }

    public boolean isObr() {
        return obr;
    }

    public BigDecimal getNapojnicaIznos() {
        return napojnicaIznos;
    }

    public Long getNapojnicaVeza() {
        return napojnicaVeza;
    }

    public BigDecimal getLoyaltyIznosPopust() {
        return loyaltyIznosPopust;
    }

    public boolean containsOperaLoyalty() {
        // compareTo is used so that a discount of 0.00 counts as zero, which equals would not do.
        // A null discount also returns false.
        return Objects.nonNull(loyaltyIznosPopust) && loyaltyIznosPopust.compareTo(BigDecimal.ZERO) != 0;
    }

    public boolean isViseVrstaNaplate() {
        return viseVrstaNaplate;
    }
}
