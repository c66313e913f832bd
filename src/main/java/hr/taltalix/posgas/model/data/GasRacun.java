/*
 * Holds one bill as a mutable record: its identifying and reference fields, payment amounts for up
 * to two payment types, its line items and several paragon parts. Most members are plain
 * accessors. A few setters reshape input before storing it: the date goes through a date helper,
 * the description is capped at 80 characters, and the time is kept as an hours-minutes string. Two
 * prepare methods rewrite fields in place: the paragon is derived from its parts, and the stored
 * date is normalized again. toString dumps most scalar fields for logging.
 */
package hr.taltalix.posgas.model.data;

import hr.taltalix.common.utilities.StringUtilities;
import hr.taltalix.common.utilities.TextFormatter;
import hr.taltalix.common.utilities.UtilitiesDate;
import hr.taltalix.common.utilities.UtilitiesText;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class GasRacun {
    private String godina;
    private Long kasaId = null;
    private String rbr;
    private Date datum;
    private Long konobarId = null;
    private Long nacinPotrosnjeId = null;
    private Long vrstaPlacanjaId = null;
    /**
     * Starts at zero rather than null, so a bill with no discount set still reads a number. The
     * setter accepts null and will replace it.
     */
    private BigDecimal stopaPopust = BigDecimal.ZERO;
    private String opis;
    private String vrijeme;
    private Long organizacijskaJedinicaId;
    private Long smjestajnaJedinicaId;
    private Long agencijaId;
    private Long adresaId;
    /**
     * Defaults to one guest. It is a primitive int, so it can never be null, unlike the Long ids
     * around it.
     */
    private int brojGostiju = 1;
    private Long porezniDogadjajId;
    private String stornoRbr = null;
    private String stornoGodina = null;
    /**
     * Being a HashSet, duplicate items are decided by GasStavka's equals and hashCode. It starts
     * empty, so getStavke returns a set rather than null unless setGasStavke is given null.
     */
    private HashSet<GasStavka> gasStavke = new HashSet<GasStavka>();
    private String jir = null;
    private String zastitniKod = null;
    private String paragonRbr = null;
    /**
     * No default, so the amount is null until set. It pairs with vrstaPlacanjaId, just as the two
     * fields below pair with each other for a second payment type.
     */
    private BigDecimal iznosPlacanja;
    private Long vrstaPlacanja2Id = null;
    private BigDecimal iznosPlacanja2;
    /**
     * Written either directly by setParagon or derived by prepareParagonForOpera; whichever runs
     * last decides the value.
     */
    private String paragon = null;
    private String paragonSI = null;
    /**
     * paragonSet and paragonSerija are stored and returned only by their accessors.
     * prepareParagonForOpera and toString do not read them.
     */
    private String paragonSet = null;
    private String paragonSerija = null;
    private String paragonDodatak = null;
    private String loyaltyBroj = null;
    private String nacinPotrosnjeCard = null;
    private Integer stol;

    public GasRacun() {
    }

    public String getGodina() {
        return godina;
    }

    public void setGodina(String godina) {
        this.godina = godina;
    }

    public Long getKasaId() {
        return kasaId;
    }

    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public String getRbr() {
        return rbr;
    }

    public void setRbr(String rbr) {
        this.rbr = rbr;
    }

    public Date getDatum() {
        return datum;
    }

    public void setDatum(Date datum) {
        // The incoming value is passed through UtilitiesDate.getDate before storing, so datum
        // holds the helper's result, not the caller's object.
        this.datum = UtilitiesDate.getDate(datum);
    }

    public Long getKonobarId() {
        return konobarId;
    }

    public void setKonobarId(Long konobarId) {
        this.konobarId = konobarId;
    }

    public Long getNacinPotrosnjeId() {
        return nacinPotrosnjeId;
    }

    public void setNacinPotrosnjeId(Long nacinPotrosnjeId) {
        this.nacinPotrosnjeId = nacinPotrosnjeId;
    }

    public Long getVrstaPlacanjaId() {
        return vrstaPlacanjaId;
    }

    public void setVrstaPlacanjaId(Long vrstaPlacanjaId) {
        this.vrstaPlacanjaId = vrstaPlacanjaId;
    }

    public BigDecimal getStopaPopust() {
        return stopaPopust;
    }

    public void setStopaPopust(BigDecimal stopaPopust) {
        this.stopaPopust = stopaPopust;
    }

    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        // The description is capped at 80 characters by the helper. For example, a 100-character
        // text is kept as its first 80 characters.
        this.opis = UtilitiesText.truncate(opis, 80);
    }

    public String getVrijeme() {
        return vrijeme;
    }

    /**
     * Takes a Date but stores a String of 24-hour hours and minutes, with seconds dropped. For
     * example, 09:07:30 becomes "0907" and 21:45 becomes "2145". A fresh SimpleDateFormat per call
     * avoids sharing that class, which is not thread-safe, and it formats in the JVM's default
     * time zone.
     */
    public void setVrijeme(Date vrijeme) {
        this.vrijeme = TextFormatter.getDateTime(vrijeme, new SimpleDateFormat("HHmm"));
    }

    public Long getOrganizacijskaJedinicaId() {
        return organizacijskaJedinicaId;
    }

    public void setOrganizacijskaJedinicaId(Long organizacijskaJedinicaId) {
        this.organizacijskaJedinicaId = organizacijskaJedinicaId;
    }

    public Long getSmjestajnaJedinicaId() {
        return smjestajnaJedinicaId;
    }

    public void setSmjestajnaJedinicaId(Long smjestajnaJedinicaId) {
        this.smjestajnaJedinicaId = smjestajnaJedinicaId;
    }

    public Long getAgencijaId() {
        return agencijaId;
    }

    public void setAgencijaId(Long agencijaId) {
        this.agencijaId = agencijaId;
    }

    public Long getAdresaId() {
        return adresaId;
    }

    public void setAdresaId(Long adresaId) {
        this.adresaId = adresaId;
    }

    public int getBrojGostiju() {
        return brojGostiju;
    }

    public void setBrojGostiju(int brojGostiju) {
        this.brojGostiju = brojGostiju;
    }

    public Long getPorezniDogadjajId() {
        return porezniDogadjajId;
    }

    public void setPorezniDogadjajId(Long porezniDogadjajId) {
        this.porezniDogadjajId = porezniDogadjajId;
    }

    /**
     * Returns the live set, not a copy, so items a caller adds or removes change this bill
     * directly.
     */
    public Set<GasStavka> getStavke() {
        return gasStavke;
    }

    /**
     * Replaces the whole set with the one passed in and keeps that reference, so later changes the
     * caller makes to it show up here.
     */
    public void setGasStavke(HashSet<GasStavka> gasStavke) {
        this.gasStavke = gasStavke;
    }
    public String getStornoGodina() {
        return stornoGodina;
    }

    public void setStornoGodina(String stornoGodina) {
        this.stornoGodina = stornoGodina;
    }

    public String getStornoRbr() {
        return stornoRbr;
    }

    public void setStornoRbr(String stornoRbr) {
        this.stornoRbr = stornoRbr;
    }

    public String getJir() {
        return jir;
    }

    public void setJir(String jir) {
        this.jir = jir;
    }

    public String getZastitniKod() {
        return zastitniKod;
    }

    public void setZastitniKod(String zastitniKod) {
        this.zastitniKod = zastitniKod;
    }

    public void setParagonRbr(String paragonRbr) {
        this.paragonRbr = paragonRbr;
    }

    public String getParagonRbr() {
        return paragonRbr;
    }

    public BigDecimal getIznosPlacanja() {
        return iznosPlacanja;
    }

    public void setIznosPlacanja(BigDecimal iznosPlacanja) {
        this.iznosPlacanja = iznosPlacanja;
    }

    public Long getVrstaPlacanja2Id() {
        return vrstaPlacanja2Id;
    }

    public void setVrstaPlacanja2Id(Long vrstaPlacanja2Id) {
        this.vrstaPlacanja2Id = vrstaPlacanja2Id;
    }

    public BigDecimal getIznosPlacanja2() {
        return iznosPlacanja2;
    }

    public void setIznosPlacanja2(BigDecimal iznosPlacanja2) {
        this.iznosPlacanja2 = iznosPlacanja2;
    }

    public String getParagon() {
        return paragon;
    }

    public void setParagon(String paragon) {
        this.paragon = paragon;
    }

    public String getParagonSI() {
        return paragonSI;
    }

    public void setParagonSI(String paragonSI) {
        this.paragonSI = paragonSI;
    }

    public String getParagonSet() {
        return paragonSet;
    }

    public void setParagonSet(String paragonSet) {
        this.paragonSet = paragonSet;
    }

    public String getParagonSerija() {
        return paragonSerija;
    }

    public void setParagonSerija(String paragonSerija) {
        this.paragonSerija = paragonSerija;
    }

    public String getParagonDodatak() {
        return paragonDodatak;
    }

    public void setParagonDodatak(String paragonDodatak) {
        this.paragonDodatak = paragonDodatak;
    }

    public String getLoyaltyBroj() {
        return loyaltyBroj;
    }

    public void setLoyaltyBroj(String loyaltyBroj) {
        this.loyaltyBroj = loyaltyBroj;
    }

    public String getNacinPotrosnjeCard() {
        return nacinPotrosnjeCard;
    }

    public void setNacinPotrosnjeCard(String nacinPotrosnjeCard) {
        this.nacinPotrosnjeCard = nacinPotrosnjeCard;
    }

    public Integer getStol() {
        return stol;
    }

    public void setStol(Integer stol) {
        this.stol = stol;
    }

    /**
     * Builds the paragon sent on (to Opera) from its non-empty parts - paragon number, SI and the
     * payment's Opera addition - once all of them are set; with no part the paragon is null.
     */
    public void prepareParagonForOpera() {
        // The parts are joined with a single space, in the order number, SI, addition. For
        // example, "15", an empty SI and "X" give "15 X".
        String concatenated = StringUtilities.concatNotEmptyWithDelimiter(" ", paragonRbr, paragonSI, paragonDodatak);
        // An empty join is stored as null rather than "", so a bill with no paragon parts reads as
        // having no paragon. This overwrites any value set earlier with setParagon.
        this.paragon = concatenated.isEmpty() ? null : concatenated;
    }

    /**
     * The GAS takes the bill's day without the time of day (the time goes in vrijeme).
     */
    public void prepareDatum() {
        // Applies the same helper that setDatum already used to the stored value. Calling it twice
        // therefore feeds the helper its own output.
        this.datum = UtilitiesDate.getDate(datum);
    }

    @Override
    public String toString() {
        // Lists the scalar fields only. The item set, paragonSI, paragonSet, paragonSerija,
        // paragonDodatak, loyaltyBroj and nacinPotrosnjeCard are left out, so items never appear
        // in logs. String fields are wrapped in quotes, so a null string prints as 'null'.
        return "GasRacun{" +
                "godina='" + godina + '\'' +
                ", kasaId=" + kasaId +
                ", rbr='" + rbr + '\'' +
                ", datum=" + datum +
                ", konobarId=" + konobarId +
                ", nacinPotrosnjeId=" + nacinPotrosnjeId +
                ", vrstaPlacanjaId=" + vrstaPlacanjaId +
                ", stopaPopust=" + stopaPopust +
                ", opis='" + opis + '\'' +
                ", vrijeme='" + vrijeme + '\'' +
                ", organizacijskaJedinicaId=" + organizacijskaJedinicaId +
                ", smjestajnaJedinicaId=" + smjestajnaJedinicaId +
                ", agencijaId=" + agencijaId +
                ", adresaId=" + adresaId +
                ", brojGostiju=" + brojGostiju +
                ", porezniDogadjajId=" + porezniDogadjajId +
                ", stornoRbr='" + stornoRbr + '\'' +
                ", stornoGodina='" + stornoGodina + '\'' +
                ", jir='" + jir + '\'' +
                ", zastitniKod='" + zastitniKod + '\'' +
                ", paragonRbr='" + paragonRbr + '\'' +
                ", paragon='" + paragon + '\'' +
                ", iznosPlacanja=" + iznosPlacanja +
                ", vrstaPlacanja2Id=" + vrstaPlacanja2Id +
                ", iznosPlacanja2=" + iznosPlacanja2 +
                ", stol=" + stol +
                '}';
    }
}
