/*
 * Models a payment type tied to a till through kasaId and to an external record through gasId,
 * with fields mapped both to Gson JSON keys and to StoredFPCall parameters. The fiscal code in
 * sifraZaFiskalizaciju decides whether a payment is fiscalized or only an accompanying document,
 * and a static helper folds a list of payment types into one for fiscalization, using a synthetic
 * combined entry when their codes differ. Two plugin-type fields are kept: setPluginTip resets
 * both, while the card and cash checks read only realPluginTip. Identity for equals and hashCode
 * rests on sifra and kasaId, whereas compareTo and updateNeeded compare the content fields.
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
     * These two values are matched against realPluginTip, not pluginTip, by isKarticnaNaplata and
     * isGotovinskaNaplata; any other value makes both checks false.
     */
    private static final int KARTICNA_NAPLATA = -1;
    private static final int GOTOVINSKA_NAPLATA = 0;
    /**
     * Each name constant below serves as both the Gson JSON key and the StoredFPCall parameterName
     * of its field, so changing one renames the field in both mappings.
     */
    private static final String GAS_ID = "gas_vpla_id";
    private static final String SIFRA = "vpla_sifra";
    private static final String NAZIV = "vpla_naziv";
    private static final String IRN = "ozn_irn";
    private static final String OBR = "ozn_obr";
    private static final String BROJ_KOPIJA = "br_kopija";
    private static final String OBAVEZNI_PODACI = "ozn_opod";
    private static final String SIFRA_FISK = "ozn_fiskalizacije";
    private static final String CARD_ISSUER = "card_issuer";

    /**
     * Stays -1 until setId is called; because the field is a primitive long, getId never returns
     * null and setId(null) throws NullPointerException on unboxing.
     */
    protected long id = -1L;

    protected Long kasaId;

    @Expose
    @SerializedName(SIFRA)
    @StoredFPCall(parametarName = SIFRA, targetType = Types.VARCHAR)
    protected String sifra;

    @Expose
    @SerializedName(NAZIV)
    @StoredFPCall(parametarName = NAZIV, targetType = Types.VARCHAR)
    protected String naziv;

    @Expose
    @SerializedName(IRN)
    @StoredFPCall(parametarName = IRN, targetType = Types.NUMERIC)
    protected BigDecimal irn;

    @Expose
    @SerializedName(OBR)
    @StoredFPCall(parametarName = OBR, targetType = Types.BOOLEAN)
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    protected boolean obr;

    @Expose
    @JsonAdapter(StandardBooleanTypeAdapter.class)
    @SerializedName(OBAVEZNI_PODACI)
    @StoredFPCall(parametarName = OBAVEZNI_PODACI, targetType = Types.BOOLEAN)
    protected boolean obavezniPodaci;

    @Expose
    @SerializedName(BROJ_KOPIJA)
    @StoredFPCall(parametarName = BROJ_KOPIJA, targetType = Types.NUMERIC)
    protected int brojKopija;

    /**
     * setPluginTip writes both pluginTip and realPluginTip, setRealPluginTip writes only the
     * latter, so to make them differ setRealPluginTip must come after setPluginTip; compareTo
     * looks only at pluginTip.
     */
    protected int pluginTip;

    private int realPluginTip;

    @Expose
    @SerializedName(GAS_ID)
    @StoredFPCall(parametarName = GAS_ID, targetType = Types.NUMERIC)
    private Long gasId;

    /**
     * The "" default lets isZaFiskaliziranje and isCommonFiskalizacija call equals on a fresh
     * instance; setting null here makes both throw NullPointerException.
     */
    @Expose
    @SerializedName(SIFRA_FISK)
    @StoredFPCall(parametarName = SIFRA_FISK, targetType = Types.VARCHAR)
    private String sifraZaFiskalizaciju = "";

    @Expose
    @SerializedName(CARD_ISSUER)
    @StoredFPCall(parametarName = CARD_ISSUER, targetType = Types.VARCHAR)
    private String cardIssuer;
    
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
     * Copies the descriptive fields but leaves id at -1 and gasId and preferred unset;
     * realPluginTip is taken from the source's pluginTip, so a source with pluginTip 2 and
     * realPluginTip -1 yields a copy with both at 2, where isKarticnaNaplata is false.
     */
    public VrstaNaplate(VrstaNaplate vrstaNaplate) {
        this.brojKopija = vrstaNaplate.brojKopija;
        this.irn = vrstaNaplate.irn;
        this.naziv = vrstaNaplate.naziv;
        this.obavezniPodaci = vrstaNaplate.obavezniPodaci;
        this.obr = vrstaNaplate.obr;
        this.pluginTip = vrstaNaplate.pluginTip;
        this.realPluginTip = vrstaNaplate.pluginTip;
        this.sifra = vrstaNaplate.sifra;
        this.kasaId = vrstaNaplate.kasaId;
        this.sifraZaFiskalizaciju = vrstaNaplate.sifraZaFiskalizaciju;
        this.redosljed = vrstaNaplate.redosljed;
        this.cardIssuer = vrstaNaplate.cardIssuer;
    }

    public String getCardIssuer() {
        return cardIssuer;
    }

    public void setCardIssuer(final String cardIssuer) {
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

    public boolean isNaplataIrn(){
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

    /**
     * Always reports active; setAktivno and deactivate below leave every field unchanged.
     */
    @Override
    public boolean isAktivno() {
        return true;
    }

    @Override
    public void setAktivno(boolean aktivno) {

    }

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
     * Returns the boxed primitive, so the result is never null.
     */
    public Integer getRedosljed() {
        return redosljed;
    }

    public void setRedosljed(int redosljed) {
        this.redosljed = redosljed;
    }

    /**
     * True whenever compareTo finds any compared field different, or o is null or of another
     * class.
     */
    @Override
    public boolean updateNeeded(Object o) {
        return !compareTo(o);
    }

    /**
     * o must be non-null; two null gasIds count as equal.
     */
    public boolean equalsByGasId(VrstaNaplate o) {
        return gasId != null ? gasId.equals(o.gasId) : o.gasId == null;
    }

    /**
     * True only for the codes G, K, O and C; the default "" gives false, so a fresh instance
     * counts as a prateci dokument.
     */
    public boolean isZaFiskaliziranje() {
        if (!sifraZaFiskalizaciju.equals("G") 
                && !sifraZaFiskalizaciju.equals("K")
                && !sifraZaFiskalizaciju.equals("O")
                && !sifraZaFiskalizaciju.equals("C")) {
            return false;
        }
        return true;
    }
    
     public Boolean isPrateciDokument() {
        return !isZaFiskaliziranje();
    }
    
    /**
     * Needs a fiscal code and no irn; the combined entry from createViseNaplataFiskalizacija has
     * code "O" but irn ZERO, so it returns false.
     */
    public Boolean canBeCombined() {
        return isZaFiskaliziranje() && null==irn;
    }

    /**
     * Requires the exact same class, so subclass instances never match, and ignores id, kasaId,
     * redosljed, realPluginTip and preferred; two objects can therefore be equal by equals yet
     * differ here, or the reverse.
     */
    public boolean compareTo(Object o1) {
        if (this == o1) {
            return true;
        }
        if (o1 == null || getClass() != o1.getClass()) {
            return false;
        }
        VrstaNaplate that = (VrstaNaplate) o1;
        if (brojKopija != that.brojKopija) {
            return false;
        }
        if (obavezniPodaci != that.obavezniPodaci) {
            return false;
        }
        if (obr != that.obr) {
            return false;
        }
        if (pluginTip != that.pluginTip) {
            return false;
        }
        if (gasId != null ? !gasId.equals(that.gasId) : that.gasId != null) {
            return false;
        }
        if (irn != null ? !irn.equals(that.irn) : that.irn != null) {
            return false;
        }
        if (naziv != null ? !naziv.equals(that.naziv) : that.naziv != null) {
            return false;
        }
        if (sifra != null ? !sifra.equals(that.sifra) : that.sifra != null) {
            return false;
        }
        if (sifraZaFiskalizaciju != null ? !sifraZaFiskalizaciju.equals(that.sifraZaFiskalizaciju) : that.sifraZaFiskalizaciju != null) {
            return false;
        }
        if (cardIssuer != null ? !cardIssuer.equals(that.cardIssuer) : that.cardIssuer != null) {
            return false;
        }

        return true;
    }

    /**
     * Uses instanceof, unlike compareTo, so a subclass instance with the same kasaId and sifra is
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VrstaNaplate)) {
            return false;
        }

        VrstaNaplate vrstaNaplate = (VrstaNaplate) o;

        if (kasaId != null ? !kasaId.equals(vrstaNaplate.kasaId) : vrstaNaplate.kasaId != null) {
            return false;
        }
        return sifra != null ? sifra.equals(vrstaNaplate.sifra) : vrstaNaplate.sifra == null;

    }

    /**
     * Hashes the same two fields equals compares; with sifra and kasaId both null the result is 0.
     */
    @Override
    public int hashCode() {
        int result = sifra != null ? sifra.hashCode() : 0;
        result = 29 * result + (kasaId != null ? kasaId.hashCode() : 0);
        return result;
    }

    /**
     * Returns null when naziv was never set.
     */
    @Override
    public String toString() {
        return getNaziv();
    }

    public Boolean isVrstaNaplateUnchanged() {
        return realPluginTip == pluginTip;
    }

    /**
     * Always false, whatever the argument.
     */
    public Boolean hasCommonDetails(VrstaNaplate vrstaNaplate) {
        return false;
    }

    /**
     * Both this code and the argument must be non-null; the comparison is exact and
     * case-sensitive.
     */
    public Boolean isCommonFiskalizacija(VrstaNaplate vrstaNaplate) {
        return sifraZaFiskalizaciju.equals(vrstaNaplate.getSifraZaFiskalizaciju());
    }

    /**
     * BigDecimal.equals is scale-sensitive: an irn of 8 matches, but 8.0 or 8.00 does not.
     */
    public boolean isVanjskiSustavType() {
        return new BigDecimal(8).equals(this.getIrn()) || new BigDecimal(7).equals(this.getIrn());
    }

    /**
     * True exactly when gasId is non-null.
     */
    @Override
    public Boolean isFound() {
        if (gasId!= null) {
            return true;
        }
        return false;
    }
    
    /**
     * The fresh instance has code "O" and irn ZERO, so isZaFiskaliziranje and isNaplataIrn are
     * true and canBeCombined is false; id is -1 and gasId is null.
     */
    public static VrstaNaplate createViseNaplataFiskalizacija(){
        VrstaNaplate vrstaNaplate = new VrstaNaplate();
        vrstaNaplate.setSifraZaFiskalizaciju("O");
        vrstaNaplate.setIrn(BigDecimal.ZERO);
        return vrstaNaplate;
    }

    // Returns the first payment type, or a combined one if the list mixes fiscalization codes
    public static VrstaNaplate getVrstaNaplateForFiskalizacija(List<VrstaNaplate> vrstaNaplateList) {
        // An empty list makes next() throw NoSuchElementException.
        Iterator<VrstaNaplate> iterator = vrstaNaplateList.iterator();
        VrstaNaplate prvaNaplata = iterator.next();
        while (iterator.hasNext()) {
            // Each later entry is compared only with the first; since string equality is
            // transitive, this finds any mix of codes, e.g. G, G, K returns a new combined entry
            // on reaching K.
            if (!prvaNaplata.isCommonFiskalizacija(iterator.next())) {
                return createViseNaplataFiskalizacija();
            }
        }
        // Returns the list's own first element, not a copy; a one-element list returns it without
        // any comparison.
        return prvaNaplata;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    /**
     * Boxes the comparison with realPluginTip -1; the cash check below does the same with 0.
     */
    public Boolean isKarticnaNaplata() {
        return realPluginTip == KARTICNA_NAPLATA;
    }

    public Boolean isGotovinskaNaplata() {
        return realPluginTip == GOTOVINSKA_NAPLATA;
    }

    /**
     * setPluginTip already sets both fields, so the result has isVrstaNaplateUnchanged true; every
     * other field keeps its default, e.g. code "" makes isPrateciDokument true.
     */
    public static VrstaNaplate getDummyVrstaNaplateForPlugin(int pluginTip) {
        VrstaNaplate vrstaNaplate = new VrstaNaplate();
        vrstaNaplate.setPluginTip(pluginTip);
        vrstaNaplate.setRealPluginTip(pluginTip);
        return vrstaNaplate;
    }
}
