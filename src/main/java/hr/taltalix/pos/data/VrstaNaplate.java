/*
 * Describes one payment method: its code, name, fiscal code, card issuer, copy count, optional irn
 * and maximum amount, which Gson serializes and StoredFPCall maps under the listed column names.
 * Two plugin-type fields run side by side: setPluginTip writes both, setRealPluginTip writes only
 * the second, and the card, cash and prepaid checks read the second. Three comparisons coexist:
 * equals and hashCode use the code and kasaId, equalsByGasId uses gasId, and compareTo, which
 * drives updateNeeded, covers all data fields. Static factories build synthetic entries for mixed
 * fiscal payments, plugins and Paycard.
 */
package hr.taltalix.pos.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import hr.taltalix.common.data.StoredFPCall;
import hr.taltalix.multitenant.MultitenantResponseValidator;
import hr.taltalix.multitenant.StandardBooleanTypeAdapter;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class VrstaNaplate extends VersionControl implements GasLinkedKasaDependent, MultitenantResponseValidator, ExportOptimizable {
    /**
     * The realPluginTip value that isKarticnaNaplata tests for.
     */
    private static final int KARTICNA_NAPLATA = -1;

    public static final int GOTOVINSKA_NAPLATA = 0;
    public static final int OPERA_IRN_NAPLATA = 7;

    private static final String GAS_ID = "gas_vpla_id";
    private static final String SIFRA = "vpla_sifra";
    private static final String NAZIV = "vpla_naziv";
    private static final String IRN = "ozn_irn";
    private static final String OBR = "ozn_obr";
    private static final String BROJ_KOPIJA = "br_kopija";
    private static final String SIFRA_FISK = "ozn_fiskalizacije";
    private static final String CARD_ISSUER = "card_issuer";
    private static final String OZNAKA_NAPOJNICE = "ozn_napojnice";
    private static final String MAKSIMALNI_IZNOS = "maksimalni_iznos";

    public static final long DUMMY_VN_ID = -1000L;

    public static final String PAYCARD_VP_NAZIV = "Paycard";
    public static final String CARD_ISSUER_OSTALO = "OSTALO";
    public static final String GANTNER_PLUGIN = "123";

    /**
     * Stored as a primitive that starts at -1, so getId never returns null and setId throws
     * NullPointerException when handed a null Long.
     */
    protected long id = -1L;
    protected Long kasaId;
    @Expose @SerializedName("vpla_sifra") @StoredFPCall(parametarName = "vpla_sifra", targetType = Types.VARCHAR) protected String sifra;
    @Expose @SerializedName("vpla_naziv") @StoredFPCall(parametarName = "vpla_naziv", targetType = Types.VARCHAR) protected String naziv;
    @Expose @SerializedName("ozn_irn") @StoredFPCall(parametarName = "ozn_irn", targetType = Types.NUMERIC) protected BigDecimal irn;
    @Expose @SerializedName("maksimalni_iznos") @StoredFPCall(parametarName = "maksimalni_iznos", targetType = Types.NUMERIC) private BigDecimal maksimalniIznos;
    @Expose @SerializedName("ozn_obr") @StoredFPCall(parametarName = "ozn_obr", targetType = Types.BOOLEAN) @JsonAdapter(StandardBooleanTypeAdapter.class) protected boolean obr;
    @Expose @SerializedName("ozn_opod") @StoredFPCall(parametarName = "ozn_opod", targetType = Types.BOOLEAN) @JsonAdapter(StandardBooleanTypeAdapter.class) protected boolean obavezniPodaci;
    @Expose @SerializedName("br_kopija") @StoredFPCall(parametarName = "br_kopija", targetType = Types.NUMERIC) protected int brojKopija;
    protected int pluginTip;
    /**
     * Set together with pluginTip by setPluginTip but alone by setRealPluginTip, so the two can
     * drift apart; isVrstaNaplateUnchanged reports whether they still match.
     */
    private int realPluginTip;
    @Expose @SerializedName("gas_vpla_id") @StoredFPCall(parametarName = "gas_vpla_id", targetType = Types.NUMERIC) private Long gasId;
    /**
     * Starts non-null, so the fiscal checks can call equals on it without a null test, as long as
     * no setter has stored null.
     */
    @Expose @SerializedName("ozn_fiskalizacije") @StoredFPCall(parametarName = "ozn_fiskalizacije", targetType = Types.VARCHAR) private String sifraZaFiskalizaciju = "";
    @Expose @SerializedName("card_issuer") @StoredFPCall(parametarName = "card_issuer", targetType = Types.VARCHAR) private String cardIssuer;
    @Expose @SerializedName("ozn_napojnice") @StoredFPCall(parametarName = "ozn_napojnice", targetType = Types.BOOLEAN) @JsonAdapter(StandardBooleanTypeAdapter.class) private boolean oznakaNapojnice;
    protected int redosljed;
    private boolean preferred;

    public VrstaNaplate() {
    }

    public VrstaNaplate(String sifra, String naziv, int brojKopija) {
        this.sifra = sifra;
        this.naziv = naziv;
        this.brojKopija = brojKopija;
    }

    /**
     * The copy leaves id at -1 and gasId, preferred and obavezniPodaci-independent fields like
     * gasId unset, so isFound is false for it. realPluginTip is taken from the source's pluginTip,
     * so a copy starts with both plugin fields equal even when the source's had diverged.
     */
    public VrstaNaplate(VrstaNaplate vn) {
        this.brojKopija = vn.brojKopija;
        this.irn = vn.irn;
        this.naziv = vn.naziv;
        this.obr = vn.obr;
        this.obavezniPodaci = vn.obavezniPodaci;
        this.pluginTip = vn.pluginTip;
        this.realPluginTip = vn.pluginTip;
        this.sifra = vn.sifra;
        this.kasaId = vn.kasaId;
        this.sifraZaFiskalizaciju = vn.sifraZaFiskalizaciju;
        this.redosljed = vn.redosljed;
        this.cardIssuer = vn.cardIssuer;
        this.maksimalniIznos = vn.maksimalniIznos;
        this.oznakaNapojnice = vn.oznakaNapojnice;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public void setCardIssuer(String cardIssuer) {
        this.cardIssuer = cardIssuer;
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
    public String getSifra() {
        return sifra;
    }

    public BigDecimal getMaksimalniIznos() {
        return maksimalniIznos;
    }

    public void setMaksimalniIznos(BigDecimal maksimalniIznos) {
        this.maksimalniIznos = maksimalniIznos;
    }

    public void setSifra(String sifra) {
        this.sifra = sifra;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public int getBrojKopija() {
        return brojKopija;
    }

    public void setBrojKopija(int brojKopija) {
        this.brojKopija = brojKopija;
    }

    @Override
    public Long getKasaId() {
        return kasaId;
    }

    @Override
    public void setKasaId(Long kasaId) {
        this.kasaId = kasaId;
    }

    public BigDecimal getIrn() {
        return irn;
    }

    /**
     * True whenever irn is set, including zero, so the mixed-payment entry from
     * createViseNaplataFiskalizacija counts as an irn payment.
     */
    public boolean isNaplataIrn() {
        return Objects.nonNull(irn);
    }
    public void setIrn(BigDecimal irn) {
        this.irn = irn;
    }
    public boolean isObr() {
        return obr;
    }
    public void setObr(boolean obr) {
        this.obr = obr;
    }

    public boolean isObavezniPodaci() {
        return obavezniPodaci;
    }

    public void setObavezniPodaci(boolean obavezniPodaci) {
        this.obavezniPodaci = obavezniPodaci;
    }
    public int getPluginTip() {
        return pluginTip;
    }
    public void setPluginTip(int pluginTip) {
        this.pluginTip = pluginTip;
        this.realPluginTip = pluginTip;
    }
    public int getRealPluginTip() {
        return realPluginTip;
    }

    public void setRealPluginTip(int realPluginTip) {
        this.realPluginTip = realPluginTip;
    }

    @Override
    public boolean isAktivno() {
        return true;
    }
    @Override
    public void setAktivno(boolean aktivno) {}

    @Override
    public Long getGasId() {
        return gasId;
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void setGasId(Long gasId) {
        this.gasId = gasId;
    }

    public String getSifraZaFiskalizaciju() {
        return sifraZaFiskalizaciju;
    }

    public void setSifraZaFiskalizaciju(String sifraZaFiskalizaciju) {
        this.sifraZaFiskalizaciju = sifraZaFiskalizaciju;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Integer getRedosljed() {
        return redosljed;
    }

    public void setRedosljed(int redosljed) {
        this.redosljed = redosljed;
    }

    @Override
    public boolean updateNeeded(Object entitet) {
        // Reports an update whenever any field checked by compareTo differs; fields that compareTo
        // skips, such as kasaId, redosljed or preferred, never trigger one.
        return !this.compareTo(entitet);
    }

    public boolean equalsByGasId(VrstaNaplate o) {
        // The argument must be non-null. Two entries with null gasId count as equal.
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    public boolean isZaFiskaliziranje() {
        // Only the four listed codes count, so any other code, including the value a new instance
        // starts with, makes isPrateciDokument return true.
        if(sifraZaFiskalizaciju.equals("G") || sifraZaFiskalizaciju.equals("K") || sifraZaFiskalizaciju.equals("O") || sifraZaFiskalizaciju.equals("C")) {
            return true;
        }
        return false;
    }

    public boolean isGotovinskaIliKarticna() {
        if(sifraZaFiskalizaciju.equals("G") || sifraZaFiskalizaciju.equals("K")) {
            return true;
        }
        return false;
    }

    public Boolean isPrateciDokument() {
        return !isZaFiskaliziranje();
    }

    /**
     * Requires both a fiscal code and no irn. For example, code "G" with irn null gives true, but
     * code "G" with irn 0 gives false.
     */
    public Boolean canBeCombined() { return (isZaFiskaliziranje() && null == irn); }

    public Boolean canBeCombined(final boolean isEftPosActive) {
        // With EFT POS active, a card payment (realPluginTip -1) is never combinable, whatever its
        // codes; otherwise the single-argument rule decides.
        if (isEftPosActive && isKarticnaNaplata()) {
            return false;
        }
        return this.canBeCombined();
    }

    public boolean canUseForPrepaid() {
        // The values -1, 0 and 1 pass, so card and cash entries can be used for prepaid.
        return realPluginTip < 2;
    }

    /**
     * Despite its name, this is a boolean field-by-field match, not Comparable ordering. The exact
     * getClass check makes a subclass instance unequal, and kasaId, id, realPluginTip, redosljed
     * and preferred are not compared.
     */
    public boolean compareTo(Object entitet) {
        if (this == entitet) return true;
        if (entitet == null || getClass() != entitet.getClass()) return false;

        VrstaNaplate that = (VrstaNaplate) entitet;

        if (brojKopija != that.brojKopija) return false;
        if (obr != that.obr) return false;
        if (obavezniPodaci != that.obavezniPodaci) return false;
        if (pluginTip != that.pluginTip) return false;
        if (gasId != null ? !gasId.equals(that.gasId) : that.gasId != null) return false;
        if (!isEqual(irn,that.irn)) return false;
        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null) return false;
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) return false;
        if (sifraZaFiskalizaciju != null ? !sifraZaFiskalizaciju.equals(that.sifraZaFiskalizaciju) : that.sifraZaFiskalizaciju != null) return false;
        if (cardIssuer != null ? !cardIssuer.equals(that.cardIssuer) : that.cardIssuer != null) return false;
        if (!isEqual(maksimalniIznos,that.maksimalniIznos)) return false;
        if (oznakaNapojnice != that.oznakaNapojnice) return false;
        return true;
    }

    /**
     * metoda za ispravnu usporedbu dvije vrijednosti BigDecimal
     */
    private boolean isEqual(BigDecimal thisValue, BigDecimal thatValue) {
        if (Objects.isNull(thisValue)) {
            return Objects.isNull(thatValue);
        }
        return Objects.nonNull(thatValue) && thisValue.compareTo(thatValue) == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VrstaNaplate)) return false;

        VrstaNaplate that = (VrstaNaplate) o;

        if (kasaId != null ? !kasaId.equals(that.kasaId) : that.kasaId != null) return false;
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Returns the name as is, so it can return null.
        return getNaziv();
    }

    public Boolean isVrstaNaplateUnchanged() {
        // Becomes false after setRealPluginTip stores a value different from pluginTip.
        return (realPluginTip == pluginTip);
    }

    public Boolean hasCommonDetails(VrstaNaplate vrstaNaplate) {
        return false;
    }

    public Boolean isCommonFiskalizacija(VrstaNaplate vrstaNaplate) {
       // Plain String equality on the fiscal codes; a null code on this side, or a null argument,
       // throws NullPointerException.
       return this.sifraZaFiskalizaciju.equals(vrstaNaplate.getSifraZaFiskalizaciju());
    }

    public boolean isVanjskiSustavType(){
        // Uses BigDecimal.equals, which is scale-sensitive: an irn of 7 or 8 with scale 0 matches,
        // but 7.0 does not.
        return new BigDecimal(8).equals(this.getIrn()) || new BigDecimal(OPERA_IRN_NAPLATA).equals(this.getIrn());
    }

    @Override
    public Boolean isFound() {
        if (gasId != null) {
            return true;
        }
        return false;
    }

    public static VrstaNaplate createViseNaplataFiskalizacija() {
        VrstaNaplate vrstaNaplate = new VrstaNaplate();
        vrstaNaplate.setSifraZaFiskalizaciju("O");
        vrstaNaplate.setIrn(BigDecimal.ZERO);

        return vrstaNaplate;
    }

    /**
     * The list must be non-empty, or iterator.next throws NoSuchElementException. Each later entry
     * is compared to the first: for codes [G, G] the first entry is returned, while for [G, K] a
     * new mixed entry is returned at the first mismatch.
     */
    public static VrstaNaplate getVrstaNaplateForFiskalizacija(List<VrstaNaplate> vrstaNaplateList) {
        Iterator<VrstaNaplate> iterator = vrstaNaplateList.iterator();
        VrstaNaplate prvaNaplata = iterator.next();
        while(iterator.hasNext()) {
            if(!prvaNaplata.isCommonFiskalizacija(iterator.next())){
                return createViseNaplataFiskalizacija();
            }
        }
        return prvaNaplata;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public Boolean isKarticnaNaplata() {
        return realPluginTip == KARTICNA_NAPLATA;
    }

    public Boolean isGotovinskaNaplata() {
        return realPluginTip == GOTOVINSKA_NAPLATA;
    }

    public boolean isOznakaNapojnice() {
        return oznakaNapojnice;
    }

    public void setOznakaNapojnice(boolean oznakaNapojnice) {
        this.oznakaNapojnice = oznakaNapojnice;
    }

    /**
     * The sifra and fiscal code keep their defaults, so this entry is not fiscal; both plugin
     * fields get the same value, so it reads as unchanged.
     */
    public static VrstaNaplate getDummyVrstaNaplateForPlugin(int pluginTip){
        VrstaNaplate dummyVrstaNaplateForPlugin = new VrstaNaplate();
        dummyVrstaNaplateForPlugin.setPluginTip(pluginTip);
        dummyVrstaNaplateForPlugin.setRealPluginTip(pluginTip);
        dummyVrstaNaplateForPlugin.setNaziv("Gotovina");
        return dummyVrstaNaplateForPlugin;
    }

    public static VrstaNaplate createPostPluginVrstaNaplate(String name){
        // The code is "#" plus the name's first letter in upper case, so "gotovina" gives "#G". An
        // empty name throws StringIndexOutOfBoundsException, and a null name throws
        // NullPointerException. redosljed is set to -1.
        final VrstaNaplate vrstaNaplateForDodatak = new VrstaNaplate("#" + name.substring(0, 1).toUpperCase(), name, 0);
        vrstaNaplateForDodatak.setRedosljed(-1);
        return vrstaNaplateForDodatak;
    }

    public static VrstaNaplate createDummyPaycardNapojnicaVrstaNaplate() {
        // Uses the fixed code "-100" and redosljed -1, with the fiscal code left at its default,
        // so isZaFiskaliziranje is false.
        final VrstaNaplate vrstaNaplate = new VrstaNaplate("-100", PAYCARD_VP_NAZIV, 0);
        vrstaNaplate.setRedosljed(-1);
        return vrstaNaplate;
    }
}
