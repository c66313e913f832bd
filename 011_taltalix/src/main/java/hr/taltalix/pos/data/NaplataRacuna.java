/*
 * Holds one payment of a bill: the bill and payment-type ids, guest count, discount, total,
 * payment means, EFT and external-system data, and a set of named DetaljNaplate entries. The copy
 * constructors deep-copy the details through addDetalj, so each copy owns fresh detail objects
 * that point back at it. Monetary getters round on every read while the fields keep raw values, so
 * anything built from getters, including the constructors and syncronizeNaplata, stores rounded
 * amounts. Equality rests only on racunId and cjenikVrstaNaplateId.
 */
package hr.taltalix.pos.data;

import hr.taltalix.common.model.data.Idable;
import hr.taltalix.pos.calc.DefaultIznosRounder;
import hr.taltalix.pos.calc.IznosRounder;
import hr.taltalix.pos.pms.opera.Subtotals;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class NaplataRacuna extends VersionControl implements RacunDependent, Idable{

    /**
     * Stays -1 until setId assigns a value; no constructor copies it, so every copy starts at -1.
     */
    private long id = -1L;

    private Long racunId = null;
    private Long cjenikVrstaNaplateId = null;
    private int brojGostiju= 1;

    /**
     * A HashSet, so iteration order is unspecified; lookups by name scan it linearly and return
     * whichever match comes first.
     */
    private Set<DetaljNaplate> detalji = new HashSet<DetaljNaplate>();

    //db polja za naplatu
    private String sredstvoPlacanjaNaziv;
    private String sredstvoPlacanjaSifra;
    /**
     * The default empty string makes isZaEftnaplatu false; like stornoEftTransactionId, chekId and
     * subtotals, it is not carried over by the copy constructors.
     */
    private String eftPosNaziv="";
    private String stornoEftTransactionId = "";
    private Long chekId;
    private Integer vrstaPlacanjaPluginTip;
    private Subtotals subtotals;

    public Long getChekId() {
		return chekId;
	}

	public void setChekId(Long chekId) {
		this.chekId = chekId;
	}

	/**
	 * Defaults are a percentage discount type and Stavka.ZERO amounts; the getters round these,
	 * but the fields and toString do not.
	 */
	private PopustTip popustTip = PopustTip.POSTOTAK;
    private BigDecimal stopaPopust = Stavka.ZERO;
    private BigDecimal iznosPopust = Stavka.ZERO;
    private BigDecimal total = Stavka.ZERO;

    private Serializable vanjskiSustavDataObj = null;
    /**
     * Set to true by setVanjskiSustavDataObj; no constructor copies the external-system fields, so
     * copies start with false and null.
     */
    private boolean fromVanjskiSustav = false;
    private String sifraCjenikaZaPromjenu = null;

    private int redniBroj = 1;
    private boolean poslanoVanjskiSustav = false;

    final IznosRounder iznosRounder = new DefaultIznosRounder(2);

    public NaplataRacuna() {
    }

    /**
     * Runs the same deep copy as the single-argument constructor, then sets the plugin type, which
     * that constructor leaves null.
     */
    public NaplataRacuna(NaplataRacuna naplataRacuna, Integer vrstaPlacanjaPluginTip) {
    	this(naplataRacuna);
        this.vrstaPlacanjaPluginTip = vrstaPlacanjaPluginTip;

    }

    public Integer getVrstaPlacanjaPluginTip() {
		return vrstaPlacanjaPluginTip;
	}

	/**
	 * Copies the bill link, payment type, guest count, payment means, discount, total, ordinal and
	 * sent flag, and deep-copies every detail. Amounts come through the rounding getters, so a raw
	 * total is stored rounded in the copy.
	 */
	public NaplataRacuna(NaplataRacuna naplataRacuna) {
        racunId = naplataRacuna.getRacunId();
        cjenikVrstaNaplateId = naplataRacuna.getCjenikVrstaNaplateId();
        total = naplataRacuna.getTotal();

        iznosPopust = naplataRacuna.getIznosPopust();

        brojGostiju = naplataRacuna.getBrojGostiju();

        sredstvoPlacanjaNaziv = naplataRacuna.getSredstvoPlacanjaNaziv();
        sredstvoPlacanjaSifra = naplataRacuna.getSredstvoPlacanjaSifra();

        stopaPopust = naplataRacuna.getStopaPopust();
        popustTip = naplataRacuna.getPopustTip();

        redniBroj = naplataRacuna.getRedniBroj();
        poslanoVanjskiSustav = naplataRacuna.isPoslanoVanjskiSustav();

        for (DetaljNaplate detaljNaplate : naplataRacuna.getDetalji()) {
            addDetalj(new DetaljNaplate(detaljNaplate));
        }
    }

    /**
     * Builds the payment for a storno bill: racunId, total and the discount type, rate and amount
     * come from stornoRacun. Payment type, guest count, payment means, ordinal and details come
     * from the original payment, and poslanoVanjskiSustav stays false.
     */
    public NaplataRacuna(NaplataRacuna naplataRacuna, Racun stornoRacun) {
        racunId = stornoRacun.getId();
        cjenikVrstaNaplateId = naplataRacuna.getCjenikVrstaNaplateId();
        total = stornoRacun.getTotal();

        iznosPopust = stornoRacun.getIznosPopust();

        brojGostiju = naplataRacuna.getBrojGostiju();

        sredstvoPlacanjaNaziv = naplataRacuna.getSredstvoPlacanjaNaziv();
        sredstvoPlacanjaSifra = naplataRacuna.getSredstvoPlacanjaSifra();

        stopaPopust = stornoRacun.getStopaPopust();
        popustTip = stornoRacun.getPopustTip();

        redniBroj = naplataRacuna.getRedniBroj();

        for (DetaljNaplate detaljNaplate : naplataRacuna.getDetalji()) {
            addDetalj(new DetaljNaplate(detaljNaplate));
        }

        // For a numbered storno bill, the copied details must contain REDNI_BROJ_RACUNA. Its value
        // moves to REDNI_BROJ_STORNIRANOG_RACUNA, and the storno bill's own number and year are
        // added. For example, original number "17" and storno number 18 give
        // REDNI_BROJ_STORNIRANOG_RACUNA "17" and REDNI_BROJ_STORNO_RACUNA "18".
        if (null != stornoRacun.getRedniBrojRacuna()) {
            DetaljNaplate redniBrojDetalj = getDetaljById(DetaljiNaplateEnum.REDNI_BROJ_RACUNA.getName());
            removeDetalj(redniBrojDetalj);
            addDetalj(new DetaljNaplate(DetaljiNaplateEnum.REDNI_BROJ_STORNIRANOG_RACUNA.getName(), redniBrojDetalj.getVrijednost()));
            addDetalj(new DetaljNaplate(DetaljiNaplateEnum.REDNI_BROJ_STORNO_RACUNA.getName(), stornoRacun.getRedniBrojRacuna().toString()));
            addDetalj(new DetaljNaplate(DetaljiNaplateEnum.GODINA_STORNIRANOG_RACUNA.getName(), String.valueOf(stornoRacun.getGodina())));
        }
        // For prepaid storno bills the card amount detail is overwritten with the remaining card
        // amount, but only when both details exist.
        if (stornoRacun.isPrepaid()) {
            DetaljNaplate iznosNaKartici = getDetaljById(DetaljiNaplateEnum.IZNOS_NA_KARTICI.getName());
            DetaljNaplate preostaliIznosNaKartici = getDetaljById(DetaljiNaplateEnum.PREOSTALI_IZNOS_NA_KARTICI.getName());
            if (null != iznosNaKartici && null != preostaliIznosNaKartici) {
                iznosNaKartici.setVrijednost(preostaliIznosNaKartici.getVrijednost());
            }
        }
    }

    /**
     * Copies guest count and the rounded discount fields from the original. Then, for each
     * original detail flagged common, it removes the first local detail with that name and adds a
     * fresh name/value copy. Details not flagged common are left as they are.
     */
    public void syncronizeNaplata(NaplataRacuna originalNaplata) {
        brojGostiju = originalNaplata.getBrojGostiju();
        iznosPopust = originalNaplata.getIznosPopust();
        stopaPopust = originalNaplata.getStopaPopust();
        popustTip = originalNaplata.getPopustTip();
        for (DetaljNaplate detaljNaplate : originalNaplata.getDetalji()) {
            if (detaljNaplate.getCommonDetalj()) {
                removeDetalj(detaljNaplate.getNaziv());
                addDetalj(new DetaljNaplate(detaljNaplate.getNaziv(), detaljNaplate.getVrijednost()));
            }
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRacunId() {
        return racunId;
    }

    public void setRacunId(Long racunId) {
        this.racunId = racunId;
    }

    public Long getCjenikVrstaNaplateId() {
        return cjenikVrstaNaplateId;
    }

    public void setCjenikVrstaNaplateId(Long cjenikVrstaNaplateId) {
        this.cjenikVrstaNaplateId = cjenikVrstaNaplateId;
    }

    public int getBrojGostiju() {
        return brojGostiju;
    }

    public void setBrojGostiju(int brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public Set<DetaljNaplate> getDetalji() {
        return detalji;
    }

    public void setDetalji(Set<DetaljNaplate> detalji) {
        this.detalji = detalji;
    }

    /**
     * Sets the back-reference before adding, so every detail in the set points to this payment;
     * whether a duplicate is kept depends on DetaljNaplate's equality.
     */
    public void addDetalj(DetaljNaplate detalj){
        detalj.setNaplataRacuna(this);
        this.detalji.add(detalj);
    }

    public void removeDetalj(DetaljNaplate detalj){
        detalji.remove(detalj);
        detalj.setNaplataRacuna(null);
    }

    /**
     * Removes only the first detail whose name equals naziv, and does nothing when none matches.
     * The nasao flag keeps the last visited detail from being removed when the loop ends without a
     * match. naziv must not be null.
     */
    public void removeDetalj(String naziv){
        DetaljNaplate detaljNaplate = null;
        boolean nasao = false;
        Iterator<DetaljNaplate> it = detalji.iterator();
        while (it.hasNext()) {
            detaljNaplate = it.next();
            if (naziv.equals(detaljNaplate.getNaziv())) {
                nasao = true;
                break;
            }
        }
        if(nasao && null != detaljNaplate){
            detalji.remove(detaljNaplate);
        }
    }

    /**
     * Two payments are equal when both racunId and cjenikVrstaNaplateId match, nulls included,
     * whatever their amounts, details or id. hashCode combines the same two fields (racunId hash
     * times 29 plus the other, 0 for null), so changing either while the object sits in a
     * hash-based collection makes it unfindable there.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NaplataRacuna)) {
            return false;
        }

        final NaplataRacuna naplataRacuna = (NaplataRacuna) o;

        if (cjenikVrstaNaplateId != null ? !cjenikVrstaNaplateId.equals(naplataRacuna.cjenikVrstaNaplateId) : naplataRacuna.cjenikVrstaNaplateId != null) {
            return false;
        }
        if (racunId != null ? !racunId.equals(naplataRacuna.racunId) : naplataRacuna.racunId != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = (racunId != null ? racunId.hashCode() : 0);
        result = 29 * result + (cjenikVrstaNaplateId != null ? cjenikVrstaNaplateId.hashCode() : 0);
        return result;
    }

    /**
     * Returns the first detail whose name equals the argument, or null when none does. A null
     * argument throws IllegalArgumentException, and every stored detail must have a non-null name.
     */
    public DetaljNaplate getDetaljById(String detalj){
        if(null == detalj){
            throw new IllegalArgumentException();
        }
        Iterator<DetaljNaplate> it = detalji.iterator();
        while (it.hasNext()) {
            DetaljNaplate detaljNaplate = it.next();
            if (detaljNaplate.getNaziv().equals(detalj)) {
                return detaljNaplate;
            }
        }
        return null;
    }

    /**
     * Uses the same scan as getDetaljById but returns the value, so a null result cannot tell a
     * missing detail from one whose value is null.
     */
    public String getDetaljVrijednostById(String detalj){
        if(null == detalj){
            throw new IllegalArgumentException();
        }
        Iterator<DetaljNaplate> it = detalji.iterator();
        while (it.hasNext()) {
            DetaljNaplate detaljNaplate = it.next();
            if (detaljNaplate.getNaziv().equals(detalj)) {
                return detaljNaplate.getVrijednost();
            }
        }
        return null;
    }

    @Override
    public boolean updateNeeded(Object dataObject) {
        return true;
    }

    public void setGasId(Long gasId) {
        throw new NotImplementedException();
    }

    public Long getGasId() {
        return id;
    }

    public boolean isAktivno() {
        return true;
    }

    public void setAktivno(boolean aktivno) {
        throw new NotImplementedException();
    }

    public String getSredstvoPlacanjaNaziv() {
        return sredstvoPlacanjaNaziv;
    }

    public void setSredstvoPlacanjaNaziv(String sredstvoPlacanjaNaziv) {
        this.sredstvoPlacanjaNaziv = sredstvoPlacanjaNaziv;
    }

    public String getSredstvoPlacanjaSifra() {
        return sredstvoPlacanjaSifra;
    }

    public void setSredstvoPlacanjaSifra(String sredstvoPlacanjaSifra) {
        this.sredstvoPlacanjaSifra = sredstvoPlacanjaSifra;
    }

    public PopustTip getPopustTip() {
        return popustTip;
    }

    /**
     * Returns the enum constant name, or null when no discount type is set.
     */
    public String getPopustTipString() {
        PopustTip popustTip = getPopustTip();
        return null == popustTip ? null : popustTip.name();
    }

    /**
     * Uses Enum.valueOf, so a name matching no PopustTip constant throws IllegalArgumentException
     * and null throws NullPointerException.
     */
    public void setPopustTipString(String popustTipString) {
        popustTip= PopustTip.valueOf(popustTipString);
    }

    public void setPopustTip(PopustTip popustTip) {
        this.popustTip = popustTip;
    }

    public BigDecimal getStopaPopust() {
        return iznosRounder.round(stopaPopust);
    }

    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    public BigDecimal getIznosPopust() {
        return iznosRounder.round(iznosPopust);
    }

    /**
     * Returns null instead of a zero discount. Zero goes through the same rounder before comparing
     * because BigDecimal.equals also compares scale: a discount of 0 gives null, and 12.5 gives
     * its rounded value.
     */
    public BigDecimal getJasperIznosPopust() {
        BigDecimal result = iznosRounder.round(iznosPopust);
       return result.equals(iznosRounder.round(BigDecimal.ZERO)) ? null : result;
    }


    public void setIznosPopust(BigDecimal iznosPopust) {
        this.iznosPopust = iznosPopust;
    }

    public BigDecimal getTotal() {
        return iznosRounder.round(total);
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public void setEftPosNaziv(String eftPosNaziv) {
        this.eftPosNaziv = eftPosNaziv;
    }

    public String getEftPosNaziv() {
        return eftPosNaziv;
    }
    /**
     * True only when eftPosNaziv is non-null and at least two characters long: the default "" and
     * "A" give false, "AB" gives true.
     */
    public boolean isZaEftnaplatu(){
        if(null!=eftPosNaziv && eftPosNaziv.length()>=2){
            return true;
        }
        else return false;
    }

    public void setStornoEftTransactionId(String stornoEftTransactionId) {
        this.stornoEftTransactionId = stornoEftTransactionId;
    }

    public String getStornoEftTransactionId() {
        return stornoEftTransactionId;
    }

    /**
     * Prints only the number of details and the raw, unrounded amounts; the EFT transaction,
     * plugin type and external-system fields are omitted.
     */
    public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("NaplataRacuna");
		sb.append("{brojGostiju=").append(brojGostiju);
		sb.append(", id=").append(id);
		sb.append(", racunId=").append(racunId);
		sb.append(", cjenikVrstaNaplateId=").append(cjenikVrstaNaplateId);
		sb.append(", detalji=").append(detalji.size());
		sb.append(", sredstvoPlacanjaNaziv='").append(sredstvoPlacanjaNaziv).append('\'');
		sb.append(", sredstvoPlacanjaSifra='").append(sredstvoPlacanjaSifra).append('\'');
		sb.append(", popustTip=").append(popustTip);
		sb.append(", stopaPopust=").append(stopaPopust);
		sb.append(", iznosPopust=").append(iznosPopust);
		sb.append(", total=").append(total);
		sb.append(", eftPosNaziv=").append(eftPosNaziv);
		sb.append('}');
		return sb.toString();
	}

    /**
     * Stores the external data and the price-list code together and marks the payment as external;
     * a later setFromVanjskiSustav(false) clears only the flag.
     */
    public void setVanjskiSustavDataObj(Serializable vanjskiSustavDataObj, String sifraCjenikaZaPromjenu) {
        this.vanjskiSustavDataObj = vanjskiSustavDataObj;
        this.sifraCjenikaZaPromjenu = sifraCjenikaZaPromjenu;
        this.setFromVanjskiSustav(true);
    }

    public Serializable getVanjskiSustavDataObj() {
        return vanjskiSustavDataObj;
    }

    public void setFromVanjskiSustav(boolean isFromVanjskiSustav) {
        this.fromVanjskiSustav = isFromVanjskiSustav;
    }

    public boolean isFromVanjskiSustav() {
        return fromVanjskiSustav;
    }

    public String getSifraCjenikaZapromjenu() {
        return sifraCjenikaZaPromjenu;
    }

    public void setSifraCjenikaZaPromjenu(String sifraCjenikaZaPromjenu) {
        this.sifraCjenikaZaPromjenu = sifraCjenikaZaPromjenu;
    }

    public int getRedniBroj() {
        return redniBroj;
    }

    public void setRedniBroj(int redniBroj) {
        this.redniBroj = redniBroj;
    }

    public boolean isPoslanoVanjskiSustav() {
        return poslanoVanjskiSustav;
    }

    public void setPoslanoVanjskiSustav(boolean poslanoVanjskiSustav) {
        this.poslanoVanjskiSustav = poslanoVanjskiSustav;
    }

    public void setSubtotals(Subtotals subtotals) {
        this.subtotals = subtotals;
    }

    public Subtotals getSubtotals() {
        return subtotals;
    }
}
