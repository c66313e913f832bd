/*
 * Bundles one bill's identifying, fiscal and table fields with its list of NaplataRacuna payments,
 * and RacunService returns collections of it from its ...SNaplatom queries. Four constructors fill
 * it: from a Racun plus a payment list, from loose values plus a list, from loose values without
 * the fiscal codes, and from loose values describing a single first payment. Each constructor also
 * sets izmjenjivaVrstaNaplate once. There are no setters, so nothing changes the fields after
 * construction. Equality and hashing rest on id, number and total, and equals also compares the
 * first payment's code.
 */
package hr.taltalix.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class RacunSNaplatom implements Serializable {

    private long idRacuna;
    private Integer redniBrojRacuna;
    private BigDecimal racunTotal;
    private String zastitniKod;
    private String jir;
    private String pdZki;
    private String pdJir;
    private Integer stol;
    private Integer stolica;
    private String konobarPodaci;
    private String mishSyncPodaci;
    /**
     * Starts as an empty LinkedList. The first three constructors replace it with the caller's
     * list reference, not a copy; the single-payment constructor appends to this initial list
     * instead.
     */
    private List<NaplataRacuna> naplateRacuna = new LinkedList<NaplataRacuna>();
    /**
     * True only when every payment's plugin type is 0. It is set once by the constructors and read
     * through isIzmjenjivaVrstaNaplate.
     */
    private boolean izmjenjivaVrstaNaplate = false;

    /**
     * Copies the scalar values out of racun, so later reassignments on racun do not show here. The
     * payment flag is computed from the given list, which must be non-null because
     * checkIzmjenjivaNaplata iterates it.
     */
    public RacunSNaplatom(Racun racun, List<NaplataRacuna> naplateRacuna) {
        this.idRacuna = racun.getId();
        this.redniBrojRacuna = racun.getRedniBrojRacuna();
        this.racunTotal = racun.getTotal();
        this.zastitniKod = racun.getZastitniKod();
        this.jir = racun.getJir();
        this.pdZki = racun.getPdZKI();
        this.pdJir = racun.getPdJIR();
        this.stol = racun.getStol();
        this.stolica = racun.getStolica();
        this.konobarPodaci = racun.getKonobarPodaci();
        this.mishSyncPodaci = racun.getMishSyncPodaci();
        this.naplateRacuna = naplateRacuna;
        this.izmjenjivaVrstaNaplate = checkIzmjenjivaNaplata(naplateRacuna);
    }

    /**
     * Same result as the Racun-based constructor, but each value is passed directly; naplateRacuna
     * must again be non-null.
     */
    public RacunSNaplatom(long idRacuna, Integer redniBrojRacuna, BigDecimal racunTotal,
                          String zastitniKod, String jir,
                          String pdZki, String pdJir,
                          Integer stol, Integer stolica,
                          String konobarPodaci,
                          String mishSyncPodaci,
                          List<NaplataRacuna> naplateRacuna) {
        this.idRacuna = idRacuna;
        this.redniBrojRacuna = redniBrojRacuna;
        this.racunTotal = racunTotal;
        this.zastitniKod = zastitniKod;
        this.jir = jir;
        this.pdZki = pdZki;
        this.pdJir = pdJir;
        this.stol = stol;
        this.stolica = stolica;
        this.konobarPodaci = konobarPodaci;
        this.mishSyncPodaci = mishSyncPodaci;
        this.naplateRacuna = naplateRacuna;
        this.izmjenjivaVrstaNaplate = checkIzmjenjivaNaplata(naplateRacuna);
    }

    /**
     * Leaves zastitniKod, pdZki and pdJir null and sets the flag to false without looking at the
     * payments. With zastitniKod null, isFiskaliziran depends only on pdJir and so returns false.
     */
    public RacunSNaplatom(long idRacuna, Integer redniBrojRacuna, BigDecimal racunTotal,
                          String jir,
                          Integer stol, Integer stolica,
                          String konobarPodaci,
                          String mishSyncPodaci,
                          List<NaplataRacuna> naplateRacuna,
                          Integer pluginTip) {
        this.idRacuna = idRacuna;
        this.redniBrojRacuna = redniBrojRacuna;
        this.racunTotal = racunTotal;
        this.jir = jir;
        this.stol = stol;
        this.stolica = stolica;
        this.konobarPodaci = konobarPodaci;
        this.mishSyncPodaci = mishSyncPodaci;
        this.naplateRacuna = naplateRacuna;
        this.izmjenjivaVrstaNaplate = false;
    }

    /**
     * Builds the payment list from one payment described by the sredstvo, redniBroj, total and
     * idNaplate arguments. Here redniBroj is that payment's number, separate from redniBrojRacuna.
     */
    public RacunSNaplatom(long idRacuna, Integer redniBrojRacuna, BigDecimal racunTotal,
                          String zastitniKod, String jir,
                          String pdZki, String pdJir,
                          Integer stol, Integer stolica,
                          String konobarPodaci,
                          String sredstvoPrveNaplateSifra, String sredstvoPrveNaplateNaziv,
                          String mishSyncPodaci,
                          int redniBroj, BigDecimal total,
                          long idNaplate,
                          int pluginTip) {
        this.idRacuna = idRacuna;
        this.redniBrojRacuna = redniBrojRacuna;
        this.racunTotal = racunTotal;
        this.zastitniKod = zastitniKod;
        this.jir = jir;
        this.pdZki = pdZki;
        this.pdJir = pdJir;
        this.stol = stol;
        this.stolica = stolica;
        this.konobarPodaci = konobarPodaci;
        this.mishSyncPodaci = mishSyncPodaci;
        NaplataRacuna naplataRacuna = new NaplataRacuna();
        naplataRacuna.setSredstvoPlacanjaSifra(sredstvoPrveNaplateSifra);
        naplataRacuna.setSredstvoPlacanjaNaziv(sredstvoPrveNaplateNaziv);
        naplataRacuna.setRedniBroj(redniBroj);
        naplataRacuna.setTotal(total);
        naplataRacuna.setId(idNaplate);
        naplateRacuna.add(naplataRacuna);
        // The flag comes from the pluginTip argument, not from the payment: pluginTip 0 gives
        // true, and 3 gives false.
        this.izmjenjivaVrstaNaplate = 0 == pluginTip;
    }

    /**
     * Returns false at the first payment whose plugin type is not 0 and true otherwise, so an
     * empty list yields true. Each plugin type must be non-null because equals is called on it.
     * The Boolean result is unboxed into the boolean field.
     */
    private Boolean checkIzmjenjivaNaplata(List<NaplataRacuna> naplataRacunaList) {
        for(NaplataRacuna naplataRacuna : naplataRacunaList) {
            if(!naplataRacuna.getVrstaPlacanjaPluginTip().equals(0))
                return false;
        }

        return true;
    }

    public long getIdRacuna() {
        return idRacuna;
    }
    
    public Integer getRedniBrojRacuna() {
        return redniBrojRacuna;
    }

    public BigDecimal getRacunTotal() {
        return racunTotal;
    }
    
    /**
     * Returns true when mishSyncPodaci is null and false when it holds any value.
     */
    public Boolean isRacunMishSyncronized() {
        return null == mishSyncPodaci;
    }

    /**
     * Both objects need a non-null redniBrojRacuna and racunTotal and at least one payment,
     * because element 0 of each list is read. BigDecimal.equals also compares scale, so 10.0 and
     * 10.00 are not equal here.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RacunSNaplatom)) {
            return false;
        }

        final RacunSNaplatom that = (RacunSNaplatom) o;

        if (this.idRacuna != that.idRacuna) {
            return false;
        }
        if (!this.redniBrojRacuna.equals(that.redniBrojRacuna)) {
            return false;
        }
        if (!this.racunTotal.equals(that.racunTotal)) {
            return false;
        }
        if (!this.naplateRacuna.get(0).getSredstvoPlacanjaSifra().equals(that.naplateRacuna.get(0).getSredstvoPlacanjaSifra())) {
            return false;
        }

        return true;
    }

    /**
     * Folds id (xor of its two 32-bit halves), number and total with the usual multiplier 31.
     * Objects that are equal under equals therefore always share a hash; leaving out the payment
     * code is allowed.
     */
    public int hashCode() {
        int result;
        result = (int) (idRacuna ^ (idRacuna >>> 32));
        result = 31 * result + redniBrojRacuna.hashCode();
        result = 31 * result + racunTotal.hashCode();
        return result;
    }

    /**
     * With a zastitniKod, the bill counts as fiscalised once jir is set; without one, pdJir alone
     * decides.
     */
    public boolean isFiskaliziran() {
        if (null != zastitniKod) {
            return null != jir;
        } else {
            return null != pdJir;
        }
    }

    public Integer getStol() {
        return stol;
    }

    public String getKonobarPodaci(){
        return konobarPodaci;
    }

    /**
     * Treats -1 as "none": stol 5 with stolica 2 gives "5.2", stol 5 with stolica -1 gives "5",
     * and stol -1 gives "" whatever stolica is. Both values are unboxed, so stol, and stolica
     * whenever stol is not -1, must be non-null.
     */
    public String getStolIStolica() {
        if (stol == -1) {
            return "";
        } else if (stolica != -1) {
            return stol + "." + stolica;
        } else {
            return String.valueOf(stol);
        }
    }

    public List<NaplataRacuna> getNaplateRacuna() { return naplateRacuna; }

    public boolean isIzmjenjivaVrstaNaplate() { return this.izmjenjivaVrstaNaplate; }
}
